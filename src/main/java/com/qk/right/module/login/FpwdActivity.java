/*
 * Collects a phone number and asks the server, in a background task, to send a password-reset
 * code. On success it records the send time and opens FpwdGetActivity with the number as the
 * "phone" extra. That recorded time drives the 60-second resend countdown that FpwdGetActivity
 * reads back.
 */
package com.qk.right.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ApiResponse;
import unnamed.AppConfigManager;
import unnamed.EventTracker;
import unnamed.KeyboardUtils;
import unnamed.PhoneUtils;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * Activity to request forgot password verification code
 */

public class FpwdActivity extends MyActivity{
	// Views
	public EditText etTel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.activity_fpwd);
	}
	
	/**
	 * Initialize views
	 */
	@Override
	public void onInitViews(){
		etTel = (EditText)findViewById(R.id.mivf_tel);
	}
	
	/**
	 * Click back
	 */
	public void onClickBack(View view) {
		EventTracker.recordEvent("click_register_forget_phone_return");
		finish();
	}
	
	/**
	 * Click submit
	 */
	public void onClickSubmit(View view){
		EventTracker.recordEvent("click_register_forget_phone_next");
		// Check value
		KeyboardUtils.hideKeyboard(self);
		final String tel = etTel.getText().toString();
		// An invalid number returns here, before any loading message is shown, so there is nothing
		// to cancel.
		if (!PhoneUtils.isValidPhone(tel))
			return;
		showLoadingMessage("正在查询...");
		TaskExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				ApiResponse apiRes = AppConfigManager.getInstance().request(tel, 3, true);
				if(apiRes.isOK()){
					cancelLoading();
					// Recorded before the next screen starts, so its onInitViews sees a running
					// countdown and disables the resend button straight away.
					FpwdGetActivity.recordCodeSentTime();
					ToastUtil.showMessage("验证码已发送");
					startActivity(new Intent(self,
							FpwdGetActivity.class).putExtra("phone", tel));
					// Finishing here means going back from the reset screen skips this one.
					finish();
				}else {
					dismissLoadingDelayed();
				}
			}
		});
	}

}
