// Stand-in for the Sina Weibo SDK 4.x SSO handler (com.sina.weibo.sdk.auth.sso.SsoHandler).
// The phone's Weibo user approves: authorize() answers onSuccess on the main thread with a token of
// that user, "<uid>.<nonce>" (Weibo's 2/users/show.json takes it for that uid), valid 30 days.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** The Weibo user of this phone. */
    public static final String WEIBO_UID = "5000000001";

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Oauth2AccessToken token = new Oauth2AccessToken(WEIBO_UID + "." + UUID.randomUUID().toString().replace("-", ""), "2592000");
        token.setUid(WEIBO_UID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** The authorization answers without an SSO activity, so no result of one comes here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
