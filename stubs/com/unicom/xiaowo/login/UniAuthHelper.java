// Stand-in for the China Unicom Xiaowo login SDK's helper (com.unicom.xiaowo.login.UniAuthHelper).
package com.unicom.xiaowo.login;

import android.content.Context;

public class UniAuthHelper {
    private static UniAuthHelper instance;
    public final Context context;

    private UniAuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }
}
