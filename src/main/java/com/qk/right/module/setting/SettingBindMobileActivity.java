/*
 * Shows the bound phone number received in the number extra, which checkIntent stores in mNumber
 * and onInitViews writes into the label. Its one button moves on to the change page.
 */
package com.qk.right.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

/**
 * 个人 - 设置-绑定手机号（已绑定状态）
 */
public class SettingBindMobileActivity extends MyActivity {

    public TextView tvPhone;
    public String mNumber;

    @Override
    public boolean checkIntent(Intent intent) {
        Intent it = getIntent();
        // A missing extra leaves mNumber null, and string concatenation then ends the label with
        // the text null.
        mNumber = it.getStringExtra("number");
        return true;
    }

    @Override
    public void onInitViews() {
        showMessage("绑定手机号");

        tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setText("绑定手机号：" + mNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.activity_setting_bind_mobile);
    }

    /**
     * 更改手机号
     */
    public void onClickChangeMobile(View v) {
        // Opens the change page with type 2 and finishes this page, so going back from the change
        // page does not return here.
        startActivity(new Intent(self, SettingBindMobileChangeActivity.class).putExtra("type", 2));
        finish();
    }
}
