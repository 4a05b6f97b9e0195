package unnamed;

/**
 * Reports the end of a share: a platform code (WXEntryActivity 1 or 2, Weibo 3, QQ 4) and the
 * platform's result code.
 */
public interface ShareCallback {
    void onResult(int platform, int result);
}
