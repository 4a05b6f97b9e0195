// Stand-in for the Sina Weibo SDK 4.x share handler (com.sina.weibo.sdk.share.WbShareHandler).
// registerApp looks the Weibo client up in the package manager; doResultIntent reads the result
// code Weibo puts into its answer (0 success, 1 cancel, 2 fail), which only Weibo sends.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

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
