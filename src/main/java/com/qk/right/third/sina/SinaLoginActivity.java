/*
 * Signs a user in with Weibo. onCreate starts the SDK's single sign-on authorization, and
 * onActivityResult hands the returned result back to the same SsoHandler so its listener fires. On
 * a valid token, the uid and access token go to LoginManager on a background task. Depending on
 * the result code, the activity either reports login success, fetches the Weibo profile and opens
 * the mobile-binding screen, or records the error. Each listener path shown ends in finish(), and
 * outcomes are logged through EventTracker under event names chosen by loginType.
 */
package com.qk.right.third.sina;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.right.base.MyActivity;
import com.qk.right.module.login.ThirdBindMobileActivity;
import com.qk.right.module.login.VistitorLoginActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.json.JSONObject;

import unnamed.AppPaths;
import unnamed.ApiResponse;
import unnamed.EventTracker;
import unnamed.HttpClientUtil;
import unnamed.LoginManager;
import unnamed.LogUtil2;
import unnamed.OneKeyLoginHelper;
import unnamed.SessionManager;
import unnamed.ShareHelper;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

public class SinaLoginActivity extends MyActivity {

    /**
     * Created in onCreate and null before that, which is why onActivityResult checks it before
     * forwarding.
     */
    public SsoHandler ssoHandler;
    /**
     * Read from the "type" extra, and -1 when the extra is absent. Only the value 1 switches
     * events to the "register_others" names; any other value, including -1, uses the plain names.
     */
    public int loginType;
    /** Weibo's open API host. */
    public static String apiUrl = "https://api.weibo.com/";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // Forwarding the result here lets the SDK finish the authorization started in onCreate
            // and call one of the listener methods below.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLayout(false);
        loginType = getIntent().getIntExtra("type", -1);
        ShareHelper.initWeiboSdk(this);
        ssoHandler = new SsoHandler(this);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                try {
                    // A null or expired token is handled like a refused authorization: the failure
                    // event is logged, a retry toast is shown, and the activity closes without
                    // contacting the server.
                    if (token == null || !token.isSessionValid()) {
                        if (loginType == 1) {
                            EventTracker.trackEvent("response_register_others_sina_empower", "code", "false");
                        } else {
                            EventTracker.trackEvent("response_register_sina_empower", "code", "false");
                        }
                        ToastUtil.show("授权失效，请重试");
                        finish();
                        return;
                    }
                    if (loginType == 1) {
                        EventTracker.trackEvent("response_register_others_sina_empower", "code", "true");
                    } else {
                        EventTracker.trackEvent("response_register_sina_empower", "code", "true");
                    }

                    LogUtil2.info("SinaWeibo", "login info:" + token.getUid());
                    final String uid = token.getUid();
                    final String accessToken = token.getToken();
                    // The message stays up until onDestroy calls cancelLoading.
                    showLoadingMessage("正在获取信息...");
                    // Both the server login and the profile request are network calls, so they run
                    // on TaskExecutor instead of inside the listener.
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The result code in resp selects the path: 1 finishes and reports
                                // success, 2 continues to account binding, and any other value
                                // records the error.
                                ApiResponse resp = LoginManager.getInstance().loginByType(3, uid, accessToken, null);
                                int rc = resp.getRC();
                                switch (rc) {
                                    case 1:
                                        if (loginType == 1) {
                                            EventTracker.trackEvent("response_register_others_sina", "code", "true");
                                        } else {
                                            EventTracker.trackEvent("response_register_sina", "code", "true");
                                        }
                                        // finish and the success notifications are posted to the
                                        // main thread, because this code is running on the
                                        // background task.
                                        AppPaths.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();

                                                // The one-key login page is closed before
                                                // SessionManager is told that login succeeded.
                                                OneKeyLoginHelper.getInstance(self).quitLoginPage();
                                                SessionManager.getInstance().onLoginSuccess();

                                            }
                                        });
                                        break;
                                    case 2:
                                        // No linked account yet: fetch the Weibo profile and continue to binding
                                        String url = apiUrl + "2/users/show.json?access_token=" + accessToken + "&uid=" + uid;
                                        // The request goes to the users/show endpoint on apiUrl
                                        // with the token and uid as query parameters. The body is
                                        // parsed as a JSON object, so a non-JSON reply throws and
                                        // ends in the catch below.
                                        String userInfo = HttpClientUtil.doGet(url, "", 0);
                                        LogUtil2.info(SinaLoginActivity.this.tag, "login userInfo:" + userInfo);
                                        JSONObject obj = new JSONObject(userInfo);
                                        String nickName = obj.optString("screen_name");
                                        String head = obj.optString("avatar_hd");
                                        // Falls back from avatar_hd to avatar_large, then to
                                        // profile_image_url. optString returns "" for a missing
                                        // key, so head stays empty only when all three are absent.
                                        if (TextUtils.isEmpty(head)) {
                                            head = obj.optString("avatar_large");
                                        }
                                        if (TextUtils.isEmpty(head)) {
                                            head = obj.optString("profile_image_url");
                                        }
                                        String gender = obj.optString("gender");
                                        // Maps gender to sex: "m" gives 1, "f" gives 2, and
                                        // anything else, including a missing key read as "", gives
                                        // 0.
                                        int sex = 0;
                                        if (gender.equals("m")) {
                                            sex = 1;
                                        } else if (gender.equals("f")) {
                                            sex = 2;
                                        }

                                        // Passes the Weibo identity on to the binding screen. Its
                                        // type extra 3 is the same type that was passed to
                                        // loginByType.
                                        Intent intent = new Intent(self, ThirdBindMobileActivity.class);
                                        intent.putExtra("type", 3);
                                        intent.putExtra("name", nickName);
                                        intent.putExtra("head", head);
                                        intent.putExtra("sex", sex);
                                        intent.putExtra("account", uid);
                                        intent.putExtra("accessToken", accessToken);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:
                                        if (loginType == 1) {
                                            // For loginType 1 the error is stored in
                                            // VistitorLoginActivity.pendingError; for any other
                                            // type it goes to OneKeyLoginHelper.onLoginFailed
                                            // instead.
                                            VistitorLoginActivity.pendingError = resp.getError();
                                            EventTracker.trackEvent("response_register_others_sina", "code", "false");
                                        } else {
                                            EventTracker.trackEvent("response_register_sina", "code", "false");
                                            OneKeyLoginHelper.onLoginFailed(resp.getError());
                                        }
                                        finish();
                                        break;
                                }
                            } catch (Exception e) {
                                // An exception in the background task, such as a failed request or
                                // unparsable JSON, shows the toast ending in 1. The toast ending
                                // in 2 below marks failures raised in the listener itself.
                                e.printStackTrace();
                                ToastUtil.show("登陆失败 获取数据错误 1");
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("登陆失败 获取数据错误 2");
                    finish();
                }
            }

            @Override
            public void cancel() {
                ToastUtil.show("取消授权");
                if (loginType == 1) {
                    EventTracker.trackEvent("response_register_others_sina_empower", "code", "false");
                } else {
                    EventTracker.trackEvent("response_register_sina_empower", "code", "false");
                }
                finish();
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                ToastUtil.show("授权失败 " + errorMessage.getErrorMessage());
                if (loginType == 1) {
                    EventTracker.trackEvent("response_register_others_sina_empower", "code", "false");
                } else {
                    EventTracker.trackEvent("response_register_sina_empower", "code", "false");
                }
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading message shown before the background login so that it does not
        // outlive the activity.
        cancelLoading();
        super.onDestroy();
    }
}
