/*
 * Runs the second step of password reset: a resend button with a 60-second countdown, and a submit
 * that sends the entered text and code for verification. The countdown is stored as a timestamp
 * under "FPWD_CODE_TIME", so it survives leaving and reopening the screen. onInitViews,
 * onClickCode and onHandleMessage all read it through getRemainingCodeSeconds. Message 1 drives
 * the countdown by reposting itself every second until the remaining time reaches zero.
 */
package com.qk.right.module.login;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ApiResponse;
import unnamed.AppConfigManager;
import unnamed.EventTracker;
import unnamed.KeyboardUtils;
import unnamed.LoginManager;
import unnamed.PreferenceStore;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * Activity to verify and reset forgot password
 */

public class FpwdGetActivity extends MyActivity{
	// Intents
	public String phone;
	// Views
	public EditText phoneDisplay;
    public Button getCodeButton;
    public EditText codeInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.activity_fpwdget);
		// The number from the previous screen is passed as the first argument of the verification
		// call in onClickSubmit.
		phone = getIntent().getStringExtra("phone");
    }
	
	/**
	 * Get remaining code seconds
	 */
	public static int getRemainingCodeSeconds(){
		long sentTime = PreferenceStore.getLong2("FPWD_CODE_TIME", 0L);
		long currentTime = System.currentTimeMillis();
		// A code sent 15 000 ms ago gives 60 - 15 = 45. With no stored time, the default 0 makes
		// the elapsed value very large, and the result is clamped to 0.
		int second = 60 - (int)((currentTime - sentTime) / 1000);
		if (second < 0)
			second = 0;
		return second;
	}
	
	/**
	 * Record code sent time
	 */
	public static void recordCodeSentTime(){
		PreferenceStore.putLong2("FPWD_CODE_TIME", System.currentTimeMillis());
	}
	
	/**
	 * Initialize views
	 */
	@Override
	public void onInitViews(){
		phoneDisplay = (EditText)findViewById(R.id.mirvf_code_input);
		getCodeButton = (Button)findViewById(R.id.mivfg_get_code);
        codeInput = (EditText)findViewById(R.id.mivfg_code_input);

        int seconds = getRemainingCodeSeconds();
		if (seconds > 0) {
			getCodeButton.setEnabled(false);
			// Restarts the tick loop when the screen opens in the middle of a countdown.
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Click back
	 */
	public void onClickBack(View view){
		EventTracker.recordEvent("click_register_forget_code_return");
		finish();
	}
	
	/**
	 * Click get code
	 */
	public void onClickCode(View view){
		EventTracker.recordEvent("click_register_forget_code_send_code");
		getCodeButton.setEnabled(false);
		TaskExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				ApiResponse apiRes = AppConfigManager.getInstance().request(phone, 3, true);
				if(apiRes.isOK()){
					ToastUtil.showToast("验证码已发送");
					FpwdGetActivity.recordCodeSentTime();
					// Both branches post message 1. After a failure no new time is recorded, so
					// the tick uses whatever remains from the earlier send and re-enables the
					// button once that reaches 0.
					handler.sendEmptyMessage(1);
				}else {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	public void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);

		// Timer
		if (msg.what == 1) {
			int seconds = getRemainingCodeSeconds();
			if (seconds > 0) {
				getCodeButton.setText("重发验证码 " + seconds);
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				String text = getCodeButton.getText().toString();
				// While counting down, the label reads "重发验证码 N", which does not contain "获取", so
				// after any countdown it settles on the resend text. Only a label still holding
				// the "get" text keeps it.
				getCodeButton.setText(text.contains("获取") ? "获取验证码" : "重发验证码");
				getCodeButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Click submit
	 */
	public void onClickSubmit(View view){
		EventTracker.recordEvent("click_register_forget_code_finish");
		KeyboardUtils.hideKeyboard(self);
		// This local shadows the field. The background call passes the field (from the intent) and
		// this value (read from the view) as separate arguments.
		final String phone = phoneDisplay.getText().toString();
        final String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入验证码");
            return;
        }
		// The code must have at least 6 characters; shorter input stops here with a toast and no
		// request.
		if (code == null || code.length() < 6) {
			ToastUtil.showToast("密码为至少6位数字或字母");
			return;
		}

		showLoadingMessage("正在提交，请稍候...");
        TaskExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				if (LoginManager.getInstance().checkVcodeSimple(FpwdGetActivity.this.phone, phone, code)){
					cancelLoading();
					ToastUtil.showToast("新密码已生效");
					finish();
				}else {
					dismissLoadingDelayed();
				}
			}
		});
	}

}
