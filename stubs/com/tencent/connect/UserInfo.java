// Stand-in for the QQ open SDK's user info request (com.tencent.connect.UserInfo).
// For a token QQ issued (Tencent.issuedTo) it answers, on the main thread, the profile of the phone's
// QQ user: nickname and gender. Its picture lives on QQ's own hosts, which this stand-in does not
// serve, so figureurl_qq_2 is empty. Another token gets an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    /** The open API's error code for a token it does not know. */
    public static final int ERROR_TOKEN = 100016;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final boolean known = token != null && token.isSessionValid() && Tencent.issuedTo(token.getAccessToken(), token.getOpenId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!known) {
                    listener.onError(new UiError(ERROR_TOKEN, "access token 无效", "QQ did not issue this token"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("nickname", Tencent.NICKNAME)
                            .put("figureurl_qq_2", "").put("gender", Tencent.GENDER));
                } catch (Exception e) {
                    listener.onError(new UiError(-4, "返回数据错误", String.valueOf(e)));
                }
            }
        });
    }
}
