/*
 * Builds the settings screen. When views are initialized, the switch backgrounds and the password
 * and phone labels are set from PushSettings and UserPrefs. Each click handler records an
 * EventTracker event, then navigates, toggles a preference, asks for confirmation through a
 * PromptDialog, or runs work through TaskExecutor. Chat clearing and the update check show a
 * loading message before queuing their runnable, and that runnable closes it.
 */
package com.qk.right.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppActions;
import unnamed.AppConfig;
import unnamed.CommonHttpManager;
import unnamed.EventTracker;
import unnamed.HttpManager;
import unnamed.NavigationHelper;
import unnamed.PromptDialog;
import unnamed.PushSettings;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UserPrefs;
import unnamed.UserService;

/**
 * 个人 - 设置
 */
public class SettingActivity extends MyActivity {

    /**
     * Nothing else in this class updates the password or phone labels, so they show the values
     * read here.
     */
    @Override
    public void onInitViews() {
        showMessage("设置");

        //消息 提示音
        findViewById(R.id.tv_set_ring).setBackgroundResource(PushSettings.isMsgRingOn() ? R.drawable.switch_on : R.drawable.switch_off);

        //消息 震动
        findViewById(R.id.tv_set_vibration).setBackgroundResource(PushSettings.isVibrationOn() ? R.drawable.switch_on : R.drawable.switch_off);

        //安全设置，是否设置密码，设置过，提示修改密码；没设置过，提示设置密码
        if (!UserPrefs.isLoginSetPwd()) {
            ((TextView) findViewById(R.id.tv_pwd)).setText("设置密码");

        } else {
            ((TextView) findViewById(R.id.tv_pwd)).setText("修改密码");
        }

        //绑定/更改-手机号
        if (UserPrefs.isBindPhone()) {
            ((TextView) findViewById(R.id.tv_bind_mobile)).setText("更改手机号");
        } else {
            ((TextView) findViewById(R.id.tv_bind_mobile)).setText("绑定手机号");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.activity_setting);

    }

    /**
     * 绑定手机号
     */
    public void onClickBindMobile(View v) {
        NavigationHelper.toBindMobile(self);
    }

    /**
     * 安全设置-修改/设置 密码
     */
    public void onClickPwd(View v) {
        // Both branches log the same event name; only the type parameter tells whether the user
        // was setting a first password or changing one. Both then open the same password page.
        if (!UserPrefs.isLoginSetPwd()) {
            EventTracker.recordEventWithParam("click_my_setting_account_set_password", "type", "设置密码");

        } else {
            EventTracker.recordEventWithParam("click_my_setting_account_set_password", "type", "修改密码");
        }
        startActivityPage(SettingPwdActivity.class);
    }

    /**
     * 安全设置-黑名单
     */
    public void onClickBlack(View v) {
        EventTracker.recordEvent("click_my_setting_account_black_list");
        startActivityPage(SettingBlackActivity.class);
    }

    /**
     * 安全设置-注销账号
     */
    public void onClickCancel(View v) {
        EventTracker.recordEvent("click_my_setting_account_remove_account");
        startActivityPage(SettingCancelActivity.class);
    }

    /**
     * 安全设置-清空聊天
     */
    public void onClickClean(View v) {
        EventTracker.recordEvent("click_my_setting_account_clear_chat");

        // The dialog has separate cancel and confirm listeners. Each logs its own event, and only
        // the confirm path clears data.
        new PromptDialog(self, R.layout.dialog_setting_logout, true, null, "是否清空聊天消息？", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_my_setting_account_clear_chat_pop_cancel");
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_my_setting_account_clear_chat_pop_sure");
                // The loading message is shown before the work is queued. The runnable closes it
                // with dismissLoadingDelayed after the cache is cleared and the toast is shown.
                showLoadingMessage("请稍候...");
                TaskExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        //清空聊天数据
                        UserService.getInstance().clearCache();
                        ToastUtil.show("已清空聊天消息");
                        dismissLoadingDelayed();
                    }
                });
            }
        }, true).show();
    }

    /**
     * 退出登录
     */
    public void onClickExit(View v) {
        EventTracker.recordEvent("click_my_setting_withdraw_account");
        AppActions.logoutAndNotify(self);

    }

    /**
     * 消息-提示音 开关
     */
    public void onClickRing(View v) {
        EventTracker.recordEvent("click_my_setting_message_voice_switch");
        // The stored value is read fresh on every click, so the drawable and the preference flip
        // together: on becomes the off drawable and false, off becomes the on drawable and true.
        if (PushSettings.isMsgRingOn()) {
            v.setBackgroundResource(R.drawable.switch_off);
            PushSettings.setMsgRingOn(false);
        } else {
            v.setBackgroundResource(R.drawable.switch_on);
            PushSettings.setMsgRingOn(true);
        }
    }

    /**
     * 消息-震动 开关
     */
    public void onClickVibration(View v) {
        EventTracker.recordEvent("click_my_setting_message_shake_switch");
        // Uses the same toggle pattern as onClickRing, applied to vibration and its own stored
        // flag.
        if (PushSettings.isVibrationOn()) {
            v.setBackgroundResource(R.drawable.switch_off);
            PushSettings.setVibrationOn(false);
        } else {
            v.setBackgroundResource(R.drawable.switch_on);
            PushSettings.setVibrationOn(true);
        }
    }

    /**
     * 关于
     */
    public void onClickAbout(View v) {
        EventTracker.recordEvent("click_my_setting_other_clear_about");
        startActivityPage(SettingAboutActivity.class);
    }

    /**
     * 检查新版本
     */
    public void onClickUpdate(View v) {
        showLoadingMessage("正在检查更新...");
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                String resp = ApiRequests.getUpdateInfo();
                // JSON is parsed only when the result check passes. On failure the loading message
                // is dismissed with a delay instead of cancelled, and no toast is shown here.
                if (CommonHttpManager.checkResultSimple(resp, false)) {
                    cancelLoading();
                    // org.json optInt returns 0 when the update key is missing or not numeric, so
                    // such a response falls into the up-to-date branch. Only an exact value of 1
                    // opens the update dialog.
                    JSONObject json = HttpManager.parseJsonObject(resp);

                    //表示有更新
                    if (json.optInt("update") == 1) {
                        AppConfig.showUpdateDialog(self, null);
                    }
                    //没更新
                    else {
                        ToastUtil.show("当前已是最新版本");
                    }
                } else {
                    dismissLoadingDelayed();
                }
            }
        });
    }
}
