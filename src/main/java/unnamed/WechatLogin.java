/*
 * Starts a WeChat authorization login with a SendAuth request using the snsapi_userinfo scope.
 * Static fields are set on WXEntryActivity before the request goes out through WeChatConfig.api.
 */
package unnamed;

import android.app.Activity;

import com.qk.right.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WechatLogin {
    /**
     * Sends the request only when WeChatConfig.checkApi passes. If checkInstalled fails, it
     * returns false with no toast here; otherwise it shows a failure toast and returns false.
     */
    public static boolean loginWechat(Activity activity) {
        if (WeChatConfig.checkApi(activity)) {
            WXEntryActivity.reqType = 1;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            WeChatConfig.api.sendReq(req);
            return true;
        } else if (!WeChatConfig.checkInstalled(activity, true)) {
            return false;
        } else {
            ToastUtil.show("微信注册失败");
            return false;
        }
    }
    /**
     * Same flow as the one-argument form, but it also stores i in
     * WXEntryActivity.defaultRequestType before sending.
     */
    public static boolean loginWechat(Activity activity, int i) {
        if (WeChatConfig.checkApi(activity)) {
            WXEntryActivity.reqType = 1;
            WXEntryActivity.defaultRequestType = i;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            WeChatConfig.api.sendReq(req);
            return true;
        } else if (!WeChatConfig.checkInstalled(activity, true)) {
            return false;
        } else {
            ToastUtil.show("微信注册失败");
            return false;


        }
    }
}
