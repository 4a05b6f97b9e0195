package unnamed;

/**
 * In-memory data kept for the logged-in account. init runs right after a login saved the new uid,
 * so counters of the previous account are not shown for this one.
 */
public class AccountCache {

    public static void init() {
        FollowManager.getInstance().clean();
        LogUtil2.info("AccountCache", "init");
    }
}
