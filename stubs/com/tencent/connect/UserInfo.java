// Stand-in for the QQ open SDK's user info request (com.tencent.connect.UserInfo).
// The profile comes from QQ's open API, which this stand-in does not reach: the listener gets an
// error on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    /** The SDK's error code for a failed open API request. */
    public static final int ERROR_IO = -2;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final boolean valid = token != null && token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_IO, valid ? "网络不可用" : "未登录",
                        valid ? "QQ open API is not reachable" : "QQ token is not valid"));
            }
        });
    }
}
