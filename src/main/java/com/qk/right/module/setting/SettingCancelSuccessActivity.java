/*
 * Final page after account deletion. Its one button, through a Runnable passed to
 * AppPaths.runOnMainThread, clears the session, closes the TCP connection, cancels notifications
 * and restarts the app from LauncherTransparent.
 */
package com.qk.right.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.R;
import com.qk.right.main.LauncherTransparent;

import unnamed.AppPaths;
import unnamed.BaseActivityManager;
import unnamed.HttpManager;
import unnamed.LogUtil2;
import unnamed.NotificationHelper;
import unnamed.TcpManager;

/**
 * 注销-成功页面
 */
public class SettingCancelSuccessActivity extends BaseActivity {

    @Override
    public void onInitViews() {
        super.onInitViews();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_setting_cancel_success);
    }

    /**
     * 我知道了
     */
    public void onClickKnow(View v) {
        AppPaths.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The session id, TCP connection and notifications are all cleared before any
                // activity is finished.
                HttpManager.setSessionId("");
                LogUtil2.info("Tcp", "close by relogin");
                TcpManager.close(7);
                NotificationHelper.cancelNotifications();
                // The activity at index 0 is captured before finishAllExceptRoot runs. That keeps
                // a reference to start the launcher from and to finish last, and it needs the list
                // to be non-empty.
                Activity oldTop = BaseActivityManager.activities.get(0);
                BaseActivityManager.finishAllExceptRoot();
                oldTop.startActivity(new Intent(oldTop, LauncherTransparent.class));
                oldTop.finish();
            }
        });
    }
}
