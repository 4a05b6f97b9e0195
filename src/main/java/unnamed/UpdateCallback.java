package unnamed;

/**
 * End of the update check; dialogShown tells whether an update dialog was shown.
 */
public interface UpdateCallback {
    void onFinish(boolean dialogShown);
}
