// Stand-in for the QQ open SDK's entry (com.tencent.tauth.Tencent; com.tencent.tauth:qqopensdk is not on Maven Central).
// This phone's QQ has one user, who approves: login and share go, as with the SDK, to an activity
// started for a result (AssistActivity, the stand-in of QQ's screens), whose answer the app hands to
// onActivityResultData. Login issues an access token of the user for the app (kept here, so that
// UserInfo answers only tokens QQ issued); the open id is the user's id for this app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_API = 10100;
    public static final int REQUEST_OLD_SHARE = 10102;
    /** Extras of the request to QQ (app id; share params, absent for a login) and of its answer. */
    public static final String EXTRA_APP_ID = "app_id", EXTRA_PARAMS = "params", EXTRA_RESPONSE = "response";
    /** The QQ user of this phone: number, nickname and gender. */
    public static final String QQ_NUMBER = "10001", NICKNAME = "QQ用户" + QQ_NUMBER, GENDER = "男";
    /** Access tokens QQ issued, with the open id they are for. */
    static final Map<String, String> issued = new ConcurrentHashMap<>();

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
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra(EXTRA_APP_ID, qqToken.getAppId()), REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra(EXTRA_APP_ID, qqToken.getAppId()).putExtra(EXTRA_PARAMS, params), REQUEST_QQ_SHARE);
    }

    /** QQ's answer to a login: the user's open id for the app and a new access token (90 days). */
    public static JSONObject approveLogin(String appId) throws Exception {
        String openId = openId(appId), token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        issued.put(token, openId);
        return new JSONObject().put("ret", 0).put("openid", openId).put("access_token", token).put("expires_in", "7776000");
    }

    /** The user's id for one app: the hex MD5 of app id and QQ number. */
    static String openId(String appId) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((appId + ":" + QQ_NUMBER).getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, md5));
    }

    /** Whether QQ issued this token for this open id. */
    public static boolean issuedTo(String accessToken, String openId) {
        return accessToken != null && openId != null && openId.equals(issued.get(accessToken));
    }

    /**
     * Routes QQ's answer to one of the SDK's requests to the listener: ret 0 completes with the
     * answer, another ret is an error, no answer a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE && requestCode != REQUEST_API && requestCode != REQUEST_OLD_SHARE)) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("ret", -1) == 0) {
                listener.onComplete(json);
            } else {
                listener.onError(new UiError(json.optInt("ret"), json.optString("msg"), json.optString("msg")));
            }
        } catch (Exception e) {
            listener.onError(new UiError(-4, "返回数据错误", String.valueOf(e)));
        }
        return true;
    }
}
