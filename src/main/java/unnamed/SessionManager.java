package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.qk.lib.common.BaseApplication;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.main.MainActivity;
import com.qk.right.module.login.VistitorLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The login gate. checkLogin/requireLogin run the action at once when the user is logged in;
 * otherwise they keep it and open the login screen. When the login screens are left (onLoginSuccess
 * after a third-party login, logout when the login page closes after its own login) the login
 * pages are closed and the kept action runs if the user is now logged in; after a third-party login
 * that leaves no page open, the main screen opens. release drops it.
 */
public class SessionManager {

    public static final String TAG = "SessionManager";
    public static SessionManager instance;

    /**
     * The action waiting for a login, or null.
     */
    public LoginCallback pendingCallback;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return AppActions.isLoggedIn();
    }

    public void checkLogin(Activity activity, LoginCallback callback) {
        if (isLoggedIn()) {
            if (callback != null) {
                callback.onLoggedIn();
            }
            return;
        }
        synchronized (this) {
            pendingCallback = callback;
        }
        LogUtil2.info(TAG, "not logged in, open login");
        Intent intent = new Intent(activity, VistitorLoginActivity.class);
        activity.startActivity(intent);
    }

    public void requireLogin(Activity activity, LoginCallback callback) {
        checkLogin(activity, callback);
    }

    /**
     * A login finished on a login page or through a third-party login. When closing the login pages
     * leaves no page open (a login from the first start's login screen), the main screen opens.
     */
    public void onLoginSuccess() {
        leaveLogin();
        AppPaths.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivityManager.activities != null) {
                    for (BaseActivity activity : new ArrayList<>(BaseActivityManager.activities)) {
                        if (activity != null && !activity.isFinishing()) return;
                    }
                }
                BaseApplication.appContext.startActivity(new Intent(BaseApplication.appContext, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * The login page is left after its own login.
     */
    public void logout() {
        leaveLogin();
    }

    /**
     * Closes the login pages, then runs the kept action on the main thread when logged in; the
     * action is dropped either way.
     */
    public final void leaveLogin() {
        final LoginCallback callback;
        synchronized (this) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        final boolean loggedIn = isLoggedIn();
        AppPaths.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finishLoginPages();
                if (loggedIn && callback != null) {
                    try {
                        callback.onLoggedIn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Drops the kept action when the last login page closes without a login.
     */
    public void release() {
        if (!isLoggedIn() && !hasLoginPage()) {
            synchronized (this) {
                pendingCallback = null;
            }
        }
    }

    public static boolean hasLoginPage() {
        return !openLoginPages().isEmpty();
    }

    public static void finishLoginPages() {
        for (BaseActivity activity : openLoginPages()) {
            activity.finish();
        }
    }

    /**
     * The open (not finishing) pages of the login package.
     */
    private static List<BaseActivity> openLoginPages() {
        List<BaseActivity> pages = new ArrayList<>();
        if (BaseActivityManager.activities == null) return pages;
        String loginPackage = VistitorLoginActivity.class.getPackage().getName();
        for (BaseActivity activity : new ArrayList<>(BaseActivityManager.activities)) {
            if (activity != null && !activity.isFinishing()
                    && activity.getClass().getName().startsWith(loginPackage + ".")) {
                pages.add(activity);
            }
        }
        return pages;
    }
}
