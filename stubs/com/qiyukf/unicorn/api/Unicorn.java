// Stand-in for the Qiyu (NetEase) customer-service SDK entry point (com.qiyukf.unicorn.api.Unicorn,
// vendor repository only). This device has no Qiyu service: the user profile cannot be submitted
// (the callback gets onFailed), and no service page opens.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Unicorn {
    private static final String TAG = "Unicorn";
    /** Qiyu's code for "the SDK is not initialized / the service can't be reached". */
    public static final int CODE_NOT_AVAILABLE = 408;

    public static void logout() {
        Log.i(TAG, "logout: no Qiyu session");
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i(TAG, "openServiceActivity " + title + ": Qiyu customer service is not available");
    }

    /** Answers like the SDK does, on the main thread, with a failure: the service can't be reached. */
    public static boolean setUserInfo(YSFUserInfo userInfo, final RequestCallback<Void> callback) {
        Log.i(TAG, "setUserInfo: Qiyu customer service is not available");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(CODE_NOT_AVAILABLE);
                }
            });
        }
        return false;
    }
}
