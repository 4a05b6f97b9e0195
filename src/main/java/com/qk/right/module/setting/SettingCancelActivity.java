/*
 * Runs the account deletion flow. The next button logs an event and shows a BaseDialog
 * confirmation. Confirming logs another event and runs an ActivityTask that calls
 * UserService.isPhoneBound in the background. A true result opens the success page; any other
 * result shows a failure toast.
 */
package com.qk.right.module.setting;

import android.os.Bundle;
import android.view.View;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ActivityTask;
import unnamed.BaseDialog;
import unnamed.EventTracker;
import unnamed.ToastUtil;
import unnamed.UserService;

/**
 * 个人 - 设置-安全设置-注销账号
 */
public class SettingCancelActivity extends MyActivity {

    @Override
    public void onInitViews() {
        super.onInitViews();
        showMessage("注销账号");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_setting_cancel);
    }

    /**
     * 点击返回
     */
    @Override
    public void onBackClick(boolean bConsumed) {
        // The event is recorded before super.onBackClick, so it is logged even if the base
        // handling finishes the activity.
        EventTracker.recordEvent("click_my_setting_remove_account_return");

        super.onBackClick(bConsumed);
    }

    /**
     * 下一步
     */
    public void onClickNext(View v) {
        EventTracker.recordEvent("click_my_setting_remove_account_next");

        //弹出注销确认框
        new BaseDialog(this, true, R.layout.dialog_cancel_account, true, 0, "重要提醒",
                "注销账号会清空所有信息和数据，您真的要注销吗？", null,
                false, "再想想", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.recordEvent("click_my_setting_remove_account_pop_cancel");
            }
        },
                "确认注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_my_setting_remove_account_pop_sure");

                //请求注销账号，成功后进入注销成功页面
                new ActivityTask(self, false) {
                    @Override
                    public Object doInBackground() {
                        return UserService.getInstance().isPhoneBound();
                    }

                    @Override
                    public void onSuccess(View v, Object result) {
                        // The result is unboxed directly, so the background call must return a
                        // non-null Boolean for either branch to run.
                        if ((Boolean) result) {
                            startActivityPage(SettingCancelSuccessActivity.class);
                        } else {
                            ToastUtil.show("注销失败!");
                        }
                    }

                };
            }
        }, true).show();
    }
}
