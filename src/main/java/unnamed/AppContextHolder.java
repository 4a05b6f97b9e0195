package unnamed;

import android.content.Context;

import com.qk.lib.common.BaseApplication;

/**
 * The application context and the current user for code outside the app's pages.
 */
public class AppContextHolder {

    public static UserProvider userProvider;

    public static void setUserProvider(UserProvider provider) {
        userProvider = provider;
    }

    /**
     * The current user's uid, 0 when no provider is registered or nobody is logged in.
     */
    public static long get() {
        return userProvider == null ? 0 : userProvider.getUid();
    }

    public static Context getContext() {
        return BaseApplication.appContext;
    }
}
