package unnamed;

/**
 * Runs an action once the user is logged in.
 */
public interface LoginCallback {
    void onLoggedIn();
}
