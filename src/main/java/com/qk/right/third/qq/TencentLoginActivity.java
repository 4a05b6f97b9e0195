/*
 * Runs QQ login through the Tencent SDK and passes the result to the app's own login backend.
 * onCreate reads the "type" extra and calls tencent.login, and the SDK answer reaches
 * loginListener through onActivityResult. On a complete response, the token and openid are stored
 * on the Tencent object, and loginByType runs as a background task. Result code 1 completes login,
 * code 2 fetches the QQ profile and opens ThirdBindMobileActivity, and any other code reports the
 * error. Each listener outcome ends in finish(), and loginType only changes the analytics event
 * names and where a backend error is shown.
 */
package com.qk.right.third.qq;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.right.base.MyActivity;
import com.qk.right.module.login.ThirdBindMobileActivity;
import com.qk.right.module.login.VistitorLoginActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppPaths;
import unnamed.EventTracker;
import unnamed.LogUtil2;
import unnamed.LoginManager;
import unnamed.OneKeyLoginHelper;
import unnamed.QqShare;
import unnamed.SessionManager;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

public class TencentLoginActivity extends MyActivity {
    /**
     * This comes from the "type" extra, or -1 when the extra is absent. The value 1 selects the
     * "others" event names, and on a backend error it stores the message in
     * VistitorLoginActivity.pendingError instead of showing a toast.
     */
    public int loginType;
    public Tencent tencent;
    /**
     * The same listener is given to tencent.login and to Tencent.onActivityResultData, so it
     * receives the authorisation result.
     */
    public IUiListener loginListener =    new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The result is cast to JSONObject. Both null and an empty object count as failure
            // before any field is read.
            if (o == null) {
                ToastUtil.show("登陆失败 null");
                finish();
                return;
            }
            JSONObject response = (JSONObject) o;
            if (null != response && response.length() == 0) {
                ToastUtil.show("登陆失败 null");
                finish();
                return;
            }
            // The authorisation event is reported as true before the token fields are validated.
            if(loginType == 1){
                EventTracker.reportEventWithParam("response_register_others_qq_empower", "code", "true");
            }else{
                EventTracker.reportEventWithParam("response_register_qq_empower", "code", "true");
            }

            try {
                // getString throws on a missing key, which ends in the outer catch with error 3.
                // Keys that are present but empty go to the else branch instead.
                final String accessToken = response.getString("access_token");
                final String expires = response.getString("expires_in");
                final String openId = response.getString("openid");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    // Storing the token and openid on the shared Tencent instance is what lets
                    // isSessionValid and getQQToken work in the code-2 branch.
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openId);
                    showLoadingMessage("正在获取信息...");
                    // loginByType returns its ApiResponse directly, so the call runs on
                    // TaskExecutor rather than on the main thread.
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getRC selects the branch. 1 means logged in, 2 means no phone is
                                // bound yet, and any other value means failure.
                                ApiResponse apiResponse = LoginManager.getInstance().loginByType(2, openId, accessToken, null);
                                int rc = apiResponse.getRC();
                                switch (rc) {
                                    case 1:
                                        if(loginType ==1){
                                            EventTracker.reportEventWithParam("response_register_others_qq", "code", "true");
                                        }else{
                                            EventTracker.reportEventWithParam("response_register_qq", "code", "true");
                                        }
                                        // Finishing, closing the one-key login page and the
                                        // session success notice are posted to the main thread and
                                        // run in that order.
                                        AppPaths.postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                                OneKeyLoginHelper.getInstance(activity).quitLoginPage();
                                                SessionManager.getInstance().onLoginSuccess();
                                            }
                                        });
                                        break;
                                    case 2:
                                        // 未绑定手机号，获取 QQ 用户信息后跳转绑定页
                                        if (tencent.isSessionValid()) {
                                            QQToken qqToken = tencent.getQQToken();
                                            UserInfo info = new UserInfo(activity, qqToken);
                                            info.getUserInfo(new IUiListener() {
                                                @Override
                                                public void onComplete(Object o) {
                                                    try {
                                                        JSONObject jsonObject = (JSONObject) o;
                                                        LogUtil2.info(tag, "login userInfo:" + jsonObject.toString());
                                                        // optString returns an empty string for absent
                                                        // fields, so the name or avatar may be empty. Gender
                                                        // "男" maps to 1, "女" maps to 2, and anything else,
                                                        // including empty, stays 0.
                                                        String nickname = jsonObject.optString("nickname");
                                                        String figureurl = jsonObject.optString("figureurl_qq_2");
                                                        String gender = jsonObject.optString("gender");
                                                        int sex = 0;  //默认的值
                                                        if (gender.equals("男")) {
                                                            sex = 1;
                                                        }else if (gender.equals("女")){
                                                            sex = 2;
                                                        }
                                                        // The bind screen receives type 2, the QQ profile,
                                                        // the openid and the access token. This activity
                                                        // finishes right after starting it.
                                                        Intent intent = new Intent(activity, ThirdBindMobileActivity.class);
                                                        intent.putExtra("type", 2);
                                                        intent.putExtra("name", nickname);
                                                        intent.putExtra("head", figureurl);
                                                        intent.putExtra("sex", sex);
                                                        intent.putExtra("account", openId);
                                                        intent.putExtra("accessToken", accessToken);
                                                        startActivity(intent);
                                                        finish();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.show("登陆失败 获取数据错误 1");
                                                        finish();
                                                    }
                                                }
                                                @Override
                                                public void onError(UiError uiError) {
                                                    ToastUtil.show("授权失败 " + uiError.errorMessage);
                                                    finish();
                                                }
                                                @Override
                                                public void onCancel() {
                                                    ToastUtil.show("取消授权");
                                                    finish();
                                                }
                                            });


                                        } else {
                                            ToastUtil.show("登陆异常 请稍候重试");
                                            finish();
                                        }
                                        break;
                                    default:
                                        if(loginType ==1){
                                            // For type 1 the error is left in a static field for
                                            // VistitorLoginActivity rather than shown here. Other
                                            // types show it through OneKeyLoginHelper.
                                            VistitorLoginActivity.pendingError = apiResponse.getError();
                                            EventTracker.reportEventWithParam("response_register_others_qq", "code", "false");
                                        }else{
                                            EventTracker.reportEventWithParam("response_register_qq", "code", "false");
                                            OneKeyLoginHelper.showToast(apiResponse.getError());
                                        }
                                        finish();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show("登陆失败 获取数据错误 2");
                                finish();
                            }
                        }
                    });

                } else {
                    ToastUtil.show("登陆失败 获取数据失败");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("登陆失败 获取数据错误 3");
                finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Failure and cancel both report the authorisation event as false under the same
            // loginType split, then close the activity.
            ToastUtil.show("授权失败 " + uiError.errorDetail);
            if(loginType ==1){
                EventTracker.reportEventWithParam("response_register_others_qq_empower", "code", "false");
            }else{
                EventTracker.reportEventWithParam("response_register_qq_empower", "code", "false");
            }
            finish();
        }

        @Override
        public void onCancel() {
            ToastUtil.show("取消授权");
            if(loginType ==1){
                EventTracker.reportEventWithParam("response_register_others_qq_empower", "code", "false");
            }else{
                EventTracker.reportEventWithParam("response_register_qq_empower", "code", "false");
            }
            finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.info(tag, "onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only request codes 11101 and 10102 are forwarded to the SDK, which parses the data and
        // calls loginListener. Any other result reaches only the superclass.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setTitleBarVisible(false);
        // The type must be read before login starts, because the listener's event names depend on
        // it.
        loginType = this.getIntent().getIntExtra("type", -1);//获取从上个Activity中传入的值
        tencent = QqShare.getTencent(this);

        // The "all" scope is passed as it is. The outcome is delivered to loginListener, here
        // through onActivityResult.
        tencent.login(this, "all", loginListener);

    }

    @Override
    public void onDestroy() {
        // No branch above calls cancelLoading, so the loading message shown before the backend
        // call is dismissed here.
        cancelLoading();
        super.onDestroy();
    }
}
