/*
 * Receives WeChat SDK callbacks for login authorization and sharing, and routes each response by
 * the static reqType that the caller sets before launching the request. onCreate and onNewIntent
 * hand the intent to the shared WeChatConfig.api, which calls back onResp. onResp reads reqType
 * and then resets it to 0, so a later callback is not treated as the same request. For
 * authorization, a background task exchanges the returned code for openid, access token and
 * unionid, logs in through LoginManager, and then completes the login, opens the phone-binding
 * screen, or reports the error. For sharing, the outcome goes to resultCallback, which is then
 * cleared.
 */
package com.qk.right.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.qk.right.base.MyActivity;
import com.qk.right.module.login.ThirdBindMobileActivity;
import com.qk.right.module.login.VistitorLoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppPaths;
import unnamed.EventTracker;
import unnamed.HttpClientUtil;
import unnamed.LogUtil2;
import unnamed.LoginManager;
import unnamed.OneKeyLoginHelper;
import unnamed.SessionManager;
import unnamed.ShareCallback;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.WeChatConfig;

public class WXEntryActivity extends MyActivity implements IWXAPIEventHandler {
    /**
     * Pending request kind, read once by onResp: 1 is authorization, 2 is sharing, and anything
     * else only closes the activity; it is reset to 0 on each response and in onRelease.
     */
    public static int reqType = 0;
    /**
     * Chooses the first argument that notifyResult passes to the listener: 2 when true, 1
     * otherwise.
     */
    public static boolean isShareRequest = false;
    /**
     * One-shot listener for the share outcome; notifyResult nulls it after the first call, so it
     * fires at most once per registration.
     */
    public static ShareCallback resultCallback;
    public static int defaultRequestType = -1;
    /** WeChat's open API host. */
    public static String apiUrl = "https://api.weixin.qq.com/";

    /**
     * Forwards resultType (onResp passes 1 for success, 2 for cancelled, 0 for failure) and then
     * drops the listener; does nothing when none is registered.
     */
    public final void notifyResult(int resultType) {
        if (resultCallback != null) {
            resultCallback.onResult(isShareRequest ? 2 : 1, resultType);
            resultCallback = null;
        }
    }

    @Override
    public void onRelease() {
        cancelLoading();
        // With both statics cleared, a later onResp that has no fresh request falls to the default
        // branch and only finishes.
        resultCallback = null;
        reqType = 0;
    }

    /**
     * 初始化操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(false);
        // Without an initialized API nothing can dispatch the intent, so the activity closes at
        // once.
        if (WeChatConfig.api != null) {
            WeChatConfig.api.handleIntent(this.getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleIntent reads the new response rather than the
        // one that created the activity.
        setIntent(intent);
        if (WeChatConfig.api != null) {
            WeChatConfig.api.handleIntent(this.getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil2.info(tag, "mReqType:" + reqType + " baseResp:" + baseResp.errCode);
        // The value is copied into a local before the static is reset, so the background task
        // below still sees the original request type.
        int reqType = WXEntryActivity.reqType;
        WXEntryActivity.reqType = 0;

        switch (reqType) {
            case 1:// 授权
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        if (reqType == 1) {
                            EventTracker.reportEventWithParam("response_register_others_wecha_empowert","code","true");
                        }else{
                            EventTracker.reportEventWithParam("response_register_wechat_empower","code","true");
                        }
                        // The cast assumes that a reqType of 1 always accompanies an auth request;
                        // any other response type would throw ClassCastException here.
                        final SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                        showLoadingMessage("正在获取信息...");
                        // The token exchange and the login are network calls, so they run in this
                        // task rather than on the UI thread.
                        TaskExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url = apiUrl + "sns/oauth2/access_token?appid=" + WeChatConfig.getAppId()
                                            + "&secret=" + WeChatConfig.getAppSecret() + "&code=" + authResp.code + "&grant_type=authorization_code";
                                    String rs = HttpClientUtil.doGet(url, "", 0);
                                    // getString throws if openid, access_token or unionid is
                                    // missing, as in an error reply; the catch below then shows
                                    // the failure toast and finishes.
                                    JSONObject obj = new JSONObject(rs);
                                    String openid = obj.getString("openid");
                                    String access_token = obj.getString("access_token");
                                    String unionid = obj.getString("unionid");
                                    // In the switch below, RC 1 means logged in, 2 means a phone
                                    // number must be bound first, and any other value is a failure
                                    // carrying an error message.
                                    ApiResponse apiResponse =LoginManager.getInstance().loginByType(1, openid, access_token, unionid);
                                    switch (apiResponse.getRC()){
                                        case 1:
                                            if (reqType == 1) {
                                                EventTracker.reportEventWithParam("response_register_others_wechat","code","true");
                                            }else if(reqType == 0){
                                                EventTracker.reportEventWithParam("response_register_wechat","code","true");
                                            }
                                            // Finishing, closing the one-key login page and
                                            // marking the session logged in are posted through
                                            // AppPaths.post instead of running on this worker.
                                            AppPaths.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                    OneKeyLoginHelper.authHelper.quitLoginPage();
                                                    SessionManager.getInstance().onLoginSuccess();
                                                }
                                            });
                                            break;
                                        case 2 :// 需要绑定手机号
                                            // Uses the token just obtained to fetch nickname,
                                            // avatar URL and sex, so the bind screen receives the
                                            // profile along with the credentials.
                                            String rs_user = HttpClientUtil.doGet(apiUrl + "sns/userinfo?access_token=" + access_token + "&openid=" + openid, "", 0);
                                            LogUtil2.info(tag, "login userInfo:" + rs_user);
                                            JSONObject obj_user = new JSONObject(rs_user);
                                            String name = obj_user.getString("nickname");
                                            String head = obj_user.getString("headimgurl");
                                            int sex = obj_user.getInt("sex");
                                            // Carries the profile fields plus openid (as
                                            // "account"), the access token and unionid on to the
                                            // bind screen, with the same type 1 used for the login
                                            // above.
                                            Intent intent = new Intent(WXEntryActivity.getActivity(WXEntryActivity.this), ThirdBindMobileActivity.class);
                                            intent.putExtra("type", 1);
                                            intent.putExtra("name", name);
                                            intent.putExtra("head", head);
                                            intent.putExtra("sex", sex);
                                            intent.putExtra("account", openid);
                                            intent.putExtra("accessToken", access_token);
                                            intent.putExtra("unionid", unionid);
                                            startActivity(intent);
                                            finish();
                                            break;
                                        default:
                                            if (reqType == 1) {
                                                EventTracker.reportEventWithParam("response_register_others_wechat","code","false");
                                                // Stores the message for VistitorLoginActivity to
                                                // pick up, instead of showing it here as the other
                                                // branch does.
                                                VistitorLoginActivity.pendingError = apiResponse.getError();
                                            } else if (reqType == 0) {
                                                EventTracker.reportEventWithParam("response_register_wechat","code","false");
                                                OneKeyLoginHelper.showToast(apiResponse.getError());
                                            }
                                            finish();
                                            break;
                                    }
                                } catch (Exception e) {
                                    // Any network or parse failure ends the flow with a toast and
                                    // closes the activity.
                                    e.printStackTrace();
                                    ToastUtil.show("登陆失败 获取数据错误");
                                    finish();
                                }
                            }
                        });
                    }
                    break;
                    // Cancellation and every other error code both show a toast, log a false event
                    // and finish; only the toast text differs.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消 用户拒绝
                        ToastUtil.show("已取消授权");
                        if (reqType == 1) {
                            EventTracker.reportEventWithParam("response_register_others_wecha_empowert","code","false");
                        }else{
                            EventTracker.reportEventWithParam("response_register_wechat_empower","code","false");
                        }
                        finish();
                        break;
                    default:
                        ToastUtil.show("授权失败");
                        if (reqType == 1) {
                            EventTracker.reportEventWithParam("response_register_others_wecha_empowert","code","false");
                        }else{
                            EventTracker.reportEventWithParam("response_register_wechat_empower","code","false");
                        }
                        finish();
                        break;
                }
                break;
            // Each share outcome is toasted and forwarded through notifyResult, and the activity
            // finishes afterwards whatever the result.
            case 2: {// 分享
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtil.show("分享成功");
                        notifyResult(1);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtil.show("取消分享");
                        notifyResult(2);
                        break;
                    default:
                        ToastUtil.show("分享失败");
                        notifyResult(0);
                        break;
                }
                finish();
                break;
            }
            // Responses with no pending request, such as when reqType was already reset to 0, only
            // close the activity.
            default:
                finish();
                break;
        }
    }

    public static String getLogTag(WXEntryActivity that) {
        return that.tag;
    }

    /**
     * Static accessor for self, used above to supply the Intent context from inside the anonymous
     * Runnable.
     */
    public static MyActivity getActivity(WXEntryActivity that) {
        return that.self;
    }
}
