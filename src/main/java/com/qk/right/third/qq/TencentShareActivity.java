/*
 * Shares a Bundle of QQ share parameters through the Tencent SDK from an activity with no layout.
 * The caller puts the parameters under the "params" extra and sets the static shareListener before
 * onInitData reads it. The listener is wrapped in a QqShareListener, which gets the SDK result
 * through onActivityResult, and onRelease clears the static field.
 */
package com.qk.right.third.qq;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.qk.right.base.MyActivity;
import com.tencent.tauth.Tencent;

import unnamed.LogUtil2;
import unnamed.QqShare;
import unnamed.QqShareListener;
import unnamed.ShareCallback;

public class TencentShareActivity extends MyActivity {
    /**
     * Because this field is static, it is shared across instances and must be assigned before the
     * activity starts. onRelease resets it to null.
     */
    public static ShareCallback shareListener;
    public Bundle shareParams;
    public QqShareListener uiListener;

    @Override
    public boolean checkIntent(Intent data) {
        // A missing extra leaves shareParams null, and the intent is accepted either way.
        shareParams = data.getBundleExtra("params");
        return true;
    }

    @Override
    public void onRelease() {
        shareListener = null;
    }

    @Override
    public void onInitData() {
        uiListener = new QqShareListener(shareListener,this);
        QqShare.getTencent(this).shareToQQ(this,shareParams,uiListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.info(tag, "onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only request codes 10103 and 10102 are passed to the SDK, which sends the outcome to
        // uiListener.
        if (requestCode == 10103 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setTitleBarVisible(false);
        setStatusBarColor(Color.TRANSPARENT);
        // No layout: runs checkIntent and onInitData, which share.
        initLayout(false);
    }
}
