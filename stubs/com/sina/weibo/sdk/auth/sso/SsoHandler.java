// Stand-in for the Sina Weibo SDK 4.x SSO handler (com.sina.weibo.sdk.auth.sso.SsoHandler).
// This device has no Weibo client and the stand-in opens no web authorization, so authorize()
// answers cancel() on the main thread, as the SDK does when the user closes the authorization.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    /** The request code of the SDK's SSO activity. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        this.listener = listener;
        Log.i("WBAgent", "authorize: Weibo is not installed, authorization cancelled");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.cancel();
            }
        });
    }

    /** Routes the SSO activity's result; no Weibo can have answered, so it is a cancel or an error. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else {
            listener.onFailure(new WbConnectErrorMessage("-1", "未安装微博"));
        }
    }
}
