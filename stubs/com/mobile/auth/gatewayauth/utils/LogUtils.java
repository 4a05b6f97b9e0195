// Stand-in for the Aliyun number-auth SDK's log helper (com.mobile.auth.gatewayauth.utils.LogUtils).
package com.mobile.auth.gatewayauth.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "AuthSDK";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
