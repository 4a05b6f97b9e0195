// Stand-in for the legacy WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// The API it makes looks up the WeChat app (com.tencent.mm) in the package manager; requests can't
// reach WeChat from this stand-in, so registerApp and sendReq answer false as the SDK does without
// WeChat, and no response is ever delivered to an event handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    static final class WXApiImpl implements IWXAPI {
        private static final String TAG = "MicroMsg.SDK";
        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private final Context context;
        private String appId;

        WXApiImpl(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            if (!isWXAppInstalled()) {
                Log.i(TAG, "registerApp " + appId + ": WeChat is not installed");
                return false;
            }
            Log.i(TAG, "registerApp " + appId + ": WeChat can't be reached from this stand-in");
            return false;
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

        /** Only WeChat sends the responses this reads; none can come here, so nothing is handled. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Log.i(TAG, "handleIntent: no WeChat response in " + intent);
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq type " + (req == null ? -1 : req.getType()) + " for " + appId
                    + (isWXAppInstalled() ? ": WeChat can't be reached from this stand-in" : ": WeChat is not installed"));
            return false;
        }
    }
}
