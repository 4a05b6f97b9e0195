// Stand-in for the Sina Weibo SDK 4.x share handler (com.sina.weibo.sdk.share.WbShareHandler).
// registerApp looks the Weibo client up in the package manager. shareMessage hands the message to
// Weibo, whose user posts it: Weibo answers by starting the sharing activity again (brought to the
// front, so it gets the answer in onNewIntent) with its result code, 0 success for a message with
// text or an image file, 2 fail for an empty one; doResultIntent reads that code (0 success,
// 1 cancel, 2 fail).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;

public class WbShareHandler {
    public static final String KEY_RESP_ERRCODE = "_weibo_resp_errcode";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        try {
            registered = activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            registered = false;
        }
        return registered;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean text = message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        boolean image = message.imageObject != null && message.imageObject.imagePath != null
                && new File(message.imageObject.imagePath).isFile();
        activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(KEY_RESP_ERRCODE, registered && (text || image) ? 0 : 2));
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null || !extras.containsKey(KEY_RESP_ERRCODE)) {
            return;
        }
        switch (extras.getInt(KEY_RESP_ERRCODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
