/*
 * One screen either sets a first password or changes the current one, chosen in onInitViews from
 * UserPrefs.isLoginSetPwd and kept in settingNewPwd. That flag also picks the title, hides the
 * old-password row when setting, and sets the page code 1 or 2 sent with the enter and exit
 * reports. onClickSubmit checks the input on the calling thread, then runs changePassword through
 * TaskExecutor and logs the user out if it succeeds. When setting, the stored login token is sent
 * in the old-password slot.
 */
package com.qk.right.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ActionStats;
import unnamed.AppActions;
import unnamed.KeyboardUtils;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UserPrefs;
import unnamed.UserService;

/**
 * 设置和修改密码
 */
public class SettingPwdActivity extends MyActivity {

    /**
     * Bound only when changing a password; it stays null when settingNewPwd is true.
     */
    public EditText oldPwdInput;

    public EditText newPwdInput;

    /**
     * True when the account has no password yet.
     */
    public boolean settingNewPwd;

    public SettingPwdActivity() {
        super();
        UserPrefs.getLoginType();
    }

    @Override
    public void onInitViews() {

        if (!UserPrefs.isLoginSetPwd()) {
            settingNewPwd = true;
            showMessage("设置密码");
        } else {
            settingNewPwd = false;
            showMessage("修改密码");
        }
        // In setting mode oldPwdInput is left unbound; later code reads it only when settingNewPwd
        // is false.
        if (!settingNewPwd) {
            oldPwdInput = (EditText) findViewById(R.id.old_pwd_input);
        } else {
            findViewById(R.id.old_pwd_label).setVisibility(View.GONE);
            findViewById(R.id.old_pwd_layout).setVisibility(View.GONE);
        }
        newPwdInput = (EditText) findViewById(R.id.new_pwd_input);
    }

    @Override
    public void reportPageEnter() {
        // Page code 1 means setting a password and 2 means changing one.
        ActionStats.report("浏览", "进入页面", SettingPwdActivity.class.getSimpleName(),
                settingNewPwd ? 1 : 2, null);
    }

    @Override
    public void reportPageExit() {
        ActionStats.report("浏览", "退出页面", SettingPwdActivity.class.getSimpleName(),
                settingNewPwd ? 1 : 2, null);
    }

    public void onClickSubmit(View v) {

        KeyboardUtils.hideKeyboard(self);

        final String loginToken, newPwd;
        if (!settingNewPwd) {
            loginToken = oldPwdInput.getText().toString();
        } else {
            // In setting mode the stored token fills the old-credential slot and skips the empty
            // check below.
            loginToken = UserPrefs.getLoginToken();
        }
        newPwd = newPwdInput.getText().toString();
        if (!settingNewPwd && TextUtils.isEmpty(loginToken)) {
            ToastUtil.show("请输入原密码");
            return;
        }
        // Only the length is checked: 5 characters is refused, 6 passes.
        if (newPwd == null || newPwd.length() < 6) {
            ToastUtil.show("密码为至少6位数字或字母");
            return;
        }
        // This also runs in setting mode, comparing the new password with the stored token.
        if (loginToken.equals(newPwd)) {
            ToastUtil.show("新密码不能和原密码相同");
            return;
        }

        showLoadingMessage("正在提交，请稍候...");

        // The service call runs through TaskExecutor; loginToken and newPwd are final so the
        // Runnable can capture them.
        TaskExecutor.executeTimed(new Runnable() {

            @Override
            public void run() {

                boolean success = UserService.getInstance().changePassword(UserPrefs.getLoginType(), loginToken, newPwd);

                // On success the loading view is cancelled and the user is logged out; on failure
                // it is only dismissed after a delay.
                if (success) {
                    cancelLoading();
                    AppActions.logoutAndNotify(self);
                } else {
                    dismissLoadingDelayed();
                }

            }
        });

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_setting_pwd);
    }

}
