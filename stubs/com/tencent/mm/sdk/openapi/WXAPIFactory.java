// Stand-in for the legacy WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// The API it makes looks up the WeChat app (com.tencent.mm) in the package manager; with WeChat
// there, registerApp succeeds and sendReq hands the request to WeChat, whose user approves: WeChat
// answers by starting the app's <package>.wxapi.WXEntryActivity with its response, which
// handleIntent reads back. An auth request gets ERR_OK, a code for the phone's WeChat user
// ("<user>.<nonce>", redeemed once at WeChat's sns/oauth2/access_token) and the request's state; a
// message with a media object gets ERR_OK, one without ERR_COMM. WeChat takes no other request here
// (sendReq answers false), so nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    /** The WeChat user of this phone. */
    public static final String WECHAT_USER = "7001";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    static final class WXApiImpl implements IWXAPI {
        private static final String TAG = "MicroMsg.SDK";
        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        /** Extras of WeChat's response. */
        private static final String TYPE = "wx_resp_type", ERR = "wx_resp_errcode", TRANSACTION = "wx_resp_transaction",
                CODE = "wx_resp_code", STATE = "wx_resp_state";
        private final Context context;
        private String appId;

        WXApiImpl(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.i(TAG, "registerApp " + appId + (isWXAppInstalled() ? "" : ": WeChat is not installed"));
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Reads WeChat's response from the intent it started and hands it to the handler. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra(TYPE, 0);
            BaseResp resp;
            if (type == SendAuth.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                auth.state = intent.getStringExtra(STATE);
                resp = auth;
            } else if (type == SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                Log.i(TAG, "handleIntent: no WeChat response in " + intent);
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            Intent resp = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(TYPE, req.getType()).putExtra(TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                resp.putExtra(ERR, BaseResp.ErrCode.ERR_OK).putExtra(STATE, ((SendAuth.Req) req).state)
                        .putExtra(CODE, WECHAT_USER + "." + UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req message = (SendMessageToWX.Req) req;
                boolean complete = message.message != null && message.message.mediaObject != null;
                resp.putExtra(ERR, complete ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
            } else {
                Log.i(TAG, "sendReq type " + req.getType() + ": not taken by WeChat");
                return false;
            }
            context.startActivity(resp);
            return true;
        }
    }
}
