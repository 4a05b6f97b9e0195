package com.qk.right.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.DeviceInfo;
import unnamed.AppRouter;
import unnamed.DebugFlags;
import unnamed.HttpManager;
import unnamed.KeyboardUtils;
import unnamed.ToastUtil;

public class SettingAboutActivity extends MyActivity {

    /**
     * Set when the activity object is constructed, so the three-second unlock window starts before
     * onCreate, not at the first click.
     */
    public long startTime = System.currentTimeMillis();
    public int clickCount;
    public boolean debugUnlocked;

    @Override
    public void onInitViews() {
        showMessage("关于");

        ((TextView) findViewById(R.id.tv_title)).setText("V" + DeviceInfo.versionName);
        TextView text1 = findViewById(R.id.tv_text1);
        TextView text2 = findViewById(R.id.tv_text2);
        TextView text3 = findViewById(R.id.tv_text3);
        text1.setText("举报电话：0571-86133087");
        text2.setText("举报中心：http://www.hangzhoujubao.com/");
        text3.setText("Copyright © 2020EXAMPLE.All Rights Reserved.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_about);
    }

    /**
     * 点击了隐私政策
     */
    public void onClickPrivacyPolicy(View v) {
        // With a connection the page is loaded from the server resource path; without one the copy
        // packaged under android_asset is shown, so the page still opens offline.
        if (KeyboardUtils.isNetworkAvailable(this, false)) {
            AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/privacy_policy.html"), "隐私政策");
        } else {
            AppRouter.getInstance().openTitledUrl(self, "file:///android_asset/privacy_policy.html", "隐私政策");
        }
    }

    /**
     * 点击了用户协议
     */
    public void onClickAgreement(View v) {
        // Uses the same online or offline choice as onClickPrivacyPolicy, with the user agreement
        // files.
        if (KeyboardUtils.isNetworkAvailable(this, false)) {
            AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/user_protocol.html"), "用户协议");
        } else {
            AppRouter.getInstance().openTitledUrl(self, "file:///android_asset/user_protocol.html", "用户协议");
        }
    }

    /**
     * 点击了内容规则条例
     */
    public void onClickContentRule(View v) {
        // Unlike the two handlers above, this page and the ones below have no offline copy and
        // always use the server URL.
        AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/content_regulation.html"), "内容规范条例及投诉细则");
    }

    /**
     * 点击了版权说明
     */
    public void onClickCopyright(View v) {
        AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/copyright_statement.html"), "版权说明");
    }

    /**
     * 点击了文明公约
     */
    public void onClickConvention(View v) {
        AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/convention.html"), "文明公约");
    }

    /**
     * 页面打开3秒内点击满10次后，每次点击显示版本调试信息
     */
    public void onClickSnail(View v) {
        clickCount++;
        // The test uses == 10, so only the tenth click can unlock. Ten clicks ending at 2.4 s
        // unlock it. If the tenth click lands at 3.1 s, the count moves past 10 and no later click
        // can unlock in this activity instance.
        if (clickCount == 10 && System.currentTimeMillis() - startTime < 3000) {
            debugUnlocked = true;
        }
        // Once set, the flag is never cleared, so the 11th, 12th and every later click show the
        // toast no matter how much time has passed.
        if (debugUnlocked) {
            ToastUtil.show(DeviceInfo.versionCode + " " + DeviceInfo.versionName + " " + DebugFlags.getDebugInfo());
        }
    }
}
