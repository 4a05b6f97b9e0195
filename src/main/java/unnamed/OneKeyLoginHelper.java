package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Keeps the page that hosts a login flow (one-key or third-party login) so the flow can close it
 * once the login is done or has failed. The page is the activity last handed to getInstance.
 */
public class OneKeyLoginHelper {

    /** The helper of the current login flow (holding no page before one started). */
    public static OneKeyLoginHelper instance = new OneKeyLoginHelper();
    /** Same object as {@link #instance}. */
    public static OneKeyLoginHelper authHelper = instance;

    private WeakReference<Activity> loginPage;

    /**
     * The helper, now holding this activity as the login page.
     */
    public static synchronized OneKeyLoginHelper getInstance(Activity activity) {
        instance.loginPage = activity == null ? null : new WeakReference<>(activity);
        return instance;
    }

    /**
     * Closes the login page unless it is closing already, and forgets it.
     */
    public void quitLoginPage() {
        Activity page = loginPage == null ? null : loginPage.get();
        loginPage = null;
        if (page != null && !page.isFinishing()) {
            page.finish();
        }
    }

    /**
     * The server's error text, or a general one when it sent none.
     */
    public static void showToast(String error) {
        ToastUtil.show(TextUtils.isEmpty(error) ? "登录失败，请重试" : error);
    }

    /**
     * A failed login: the error is shown and the login page closed.
     */
    public static void onLoginFailed(String error) {
        showToast(error);
        if (instance != null) {
            instance.quitLoginPage();
        }
    }
}
