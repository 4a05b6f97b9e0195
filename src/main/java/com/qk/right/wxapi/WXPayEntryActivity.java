/*
 * Receives WeChat payment results and reports them to the static payCallback: a pay response (type
 * 5) with errCode 0 reports 1, and any other code reports 0. onCreate and onNewIntent pass the
 * intent to WeChatConfig.api, which calls onResp. The activity finishes after every non-null
 * response, and onRelease clears the callback.
 */
package com.qk.right.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.qk.right.base.MyActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import unnamed.LogUtil2;
import unnamed.PayCallback;
import unnamed.WeChatConfig;

public class WXPayEntryActivity extends MyActivity implements IWXAPIEventHandler {
    /**
     * Set before payment starts; unlike the share listener it is not cleared after use, only in
     * onRelease.
     */
    public static PayCallback payCallback;

    @Override
    public void onRelease() {
        LogUtil2.info(tag, "clean");
        payCallback = null;
    }

    /**
     * 初始化操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(false);

        if (WeChatConfig.api != null) {
            WeChatConfig.api.handleIntent(this.getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil2.info(tag, "onNewIntent");
        this.setIntent(intent);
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
        // A null response returns without finishing, which leaves the activity open.
        if (baseResp == null) {
            return;
        }
        int type = baseResp.getType();
        LogUtil2.info(tag, "baseResp type : " + type + " errCode:" + baseResp.errCode);
        if (type == 5) {// pay
            switch (baseResp.errCode) {
            case 0: {
                if (payCallback != null) {
                    payCallback.onResult(1);
                }
            }
                break;
            case -1:
            // Failure, cancellation and every other code all report 0, so a cancel cannot be told
            // apart from an error.
            case -2:
            default:
                if (payCallback != null) {
                    payCallback.onResult(0);
                }
            }
        }
        WXPayEntryActivity.this.finish();
    }
}
