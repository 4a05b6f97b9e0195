// Stand-in for the legacy Alipay SDK's auth activity (com.alipay.sdk.auth.AuthActivity; the served
// com.alipay.sdk:alipaysdk-android has no com.alipay.sdk.auth package). Only the two static accessors
// the app calls: a() marks the auth as answered, c() gives the redirect URI the result goes to.
package com.alipay.sdk.auth;

import android.app.Activity;

public class AuthActivity extends Activity {
    public static final String EXTRA_REDIRECT_URI = "redirectUri";

    private boolean answered;

    public static boolean a(Activity activity, boolean answered) {
        if (activity instanceof AuthActivity) {
            ((AuthActivity) activity).answered = answered;
        }
        return answered;
    }

    public static String c(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        return activity.getIntent().getStringExtra(EXTRA_REDIRECT_URI);
    }
}
