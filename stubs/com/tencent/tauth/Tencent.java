// Stand-in for the QQ open SDK's entry (com.tencent.tauth.Tencent; com.tencent.tauth:qqopensdk is not on Maven Central).
// This device has no QQ: login and share answer the listener, on the main thread, with an error
// "未安装QQ" (QQ not installed), as the SDK does when no QQ client can take the request. The token
// set by the app is kept and checked for real.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private static final String TAG = "Tencent";
    /** The SDK's error code for "no QQ client". */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_API = 10100;
    public static final int REQUEST_OLD_SHARE = 10102;

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "login: QQ is not installed");
        postNotInstalled(listener);
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQQ: QQ is not installed");
        postNotInstalled(listener);
    }

    /**
     * Routes an activity result of the SDK's request codes to the listener. No QQ activity can
     * have answered here, so a cancelled result is a cancel and anything else an error.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE && requestCode != REQUEST_API && requestCode != REQUEST_OLD_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(notInstalledError());
        }
        return true;
    }

    public static UiError notInstalledError() {
        return new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", "未安装QQ");
    }

    static void postNotInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(notInstalledError());
            }
        });
    }
}
