/*
 * Shares content to Weibo through the SDK's WbShareHandler. The title, description, thumbnail,
 * image path and webpage URL come from static fields, which onCreate reads and so must be set
 * before the activity is created. A non-empty shareImagePath selects image sharing; otherwise
 * plain sharing is used. The SDK's result arrives through onNewIntent and is routed to this
 * activity's success, fail or cancel method.
 */
package com.qk.right.third.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.right.base.MyActivity;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import unnamed.ShareCallback;
import unnamed.ShareHelper;
import unnamed.ToastUtil;

public class SinaShareActivity extends MyActivity implements WbShareCallback {

    public WbShareHandler shareHandler;

    /**
     * These are static so that they can be filled in before launch. onRelease resets all six to
     * null.
     */
    public static ShareCallback shareCallback;
    public static String shareTitle;
    public static Bitmap shareThumb;
    public static String shareDescription;
    public static String shareImagePath;
    public static String shareWebpageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLayout(false);
        ShareHelper.initWeiboSdk(this);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffffff00);
        if (!TextUtils.isEmpty(shareImagePath)) {
            ShareHelper.shareWithImage(this, shareHandler, shareTitle, shareDescription, shareThumb, shareImagePath, shareWebpageUrl);
        } else {
            ShareHelper.share(this, shareHandler, shareTitle, shareDescription, shareThumb);
        }
    }

    @Override
    public void onRelease() {
        shareCallback = null;
        shareTitle = null;
        shareThumb = null;
        shareDescription = null;
        shareImagePath = null;
        shareWebpageUrl = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because this activity is passed as the WbShareCallback, the handler reports the outcome
        // to one of the three onWbShare methods below.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Calls the callback with 3 and the status (1 success, 0 fail, 2 cancel), then clears it, so
     * the result is delivered at most once.
     */
    public final void notifyShareResult(int status) {
        if (shareCallback != null) {
            shareCallback.onResult(3, status);
            shareCallback = null;
        }
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtil.show("分享成功");
        notifyShareResult(1);
        finish();
    }

    @Override
    public void onWbShareFail() {
        ToastUtil.show("分享失败");
        notifyShareResult(0);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ToastUtil.show("取消分享");
        notifyShareResult(2);
        finish();
    }

}
