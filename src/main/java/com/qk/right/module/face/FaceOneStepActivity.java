/*
 * Runs the first step of real-name verification: the user enters an 11-digit phone number,
 * requests an SMS code and submits it for checking. The time of the last successful code request
 * is stored in PreferenceStore, so the 60-second resend countdown survives leaving and reopening
 * the screen. Handler message 1 redraws that countdown once a second. Text watchers keep the send
 * and submit buttons enabled only for input of valid length. A passed check opens
 * FaceTwoStepActivity with request code 1002, and the code it returns is handed back to this
 * screen's caller.
 */
package com.qk.right.module.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ActivityTask;
import unnamed.ApiResponse;
import unnamed.AppConfigManager;
import unnamed.LoginManager;
import unnamed.KeyboardUtils;
import unnamed.PhoneUtils;
import unnamed.PreferenceStore;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/** 实名认证第一步。**/
public class FaceOneStepActivity extends MyActivity {
	public LoginManager	faceRepository	= LoginManager.getInstance();

	private static final String	BIND_PHONE_CODE_TIME	= "BIND_PHONE_CODE_TIME";
	public EditText			phoneEdit;
	public TextView			sendCodeButton;
	public EditText			codeEdit;

	public TextView			submitButton;

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final int countdownTime = getCountdownSeconds();
			// While time remains, each message reposts itself after one second. At zero the
			// get-code label is kept only if the button still shows it; otherwise the countdown
			// text becomes the resend label.
			if (countdownTime > 0) {
				sendCodeButton.setText("重发验证码" + countdownTime);
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				sendCodeButton.setText(sendCodeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
				sendCodeButton.setEnabled(true);
			}
			break;
		}
	}

	@Override
	public void onInitViews() {
		phoneEdit = (EditText) findViewById(R.id.edt_login_phone);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// During a countdown the send button's state is left to the countdown handler.
				if (getCountdownSeconds() == 0) {
					sendCodeButton.setEnabled(s.length() == 11);
				}
			}
		});

		sendCodeButton = (TextView) findViewById(R.id.tv_get_code);

		codeEdit = (EditText) findViewById(R.id.edt_login_code);
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Resumes the countdown from a code that was sent during an earlier visit.
		if (getCountdownSeconds() > 0) {
			handler.sendEmptyMessage(1);
		}
		submitButton = (TextView) findViewById(R.id.tv_login_done);
	}

	public void updateSubmitState() {
		if (phoneEdit.length() == 11 && codeEdit.length() > 0) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	public final int getCountdownSeconds() {
		final long previousTime = PreferenceStore.getLong2(BIND_PHONE_CODE_TIME, 0L);
		// Counts the seconds left of 60 since the stored send time. For example, a code sent 15.4
		// s ago gives 60 - 15 = 45. With no stored time, the default 0 makes the elapsed time
		// large, and the negative result is clamped to 0.
		final int countdownSeconds = 60 - (int) ((System.currentTimeMillis() - previousTime) / 1000L);
		if (countdownSeconds < 0) {
			return 0;
		}
		return countdownSeconds;
	}

	public final void markCodeSent() {
		PreferenceStore.putLong2(BIND_PHONE_CODE_TIME, System.currentTimeMillis());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.at_bind_phone);
		showMessage("实名认证");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1002:
			if (data != null) {
				// Step two's code is forwarded unchanged (-1 if absent) and this step finishes.
				// Backing out of step two returns code 0, so it also closes this screen.
				int code = data.getIntExtra("code", -1);

				Intent intent = new Intent();
				intent.putExtra("code", code);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	/**
	 * 请求发送验证码并开始倒计时
	 */
	public void onClickChangeBindMobile(View view) {
		// A click during the countdown does nothing.
		final int countdownTime = getCountdownSeconds();
		if (countdownTime == 0) {
			// The button is disabled before the request so it cannot be sent twice. A non-OK
			// response enables it again for a valid number.
			sendCodeButton.setEnabled(false);
			new ActivityTask(self, "正在获取验证码...") {
				@Override
				public Object doInBackground() {
					return AppConfigManager.getInstance().request(phoneEdit.getText().toString(), 5, true);
				}

				@Override
				public void onSuccess(View view, Object result) {
					ApiResponse response = (ApiResponse) result;
					if (response.isOK()) {
						ToastUtil.show("验证码已发送");
						markCodeSent();
						// Starts the one-second countdown loop in onHandleMessage.
						handler.sendEmptyMessage(1);
					} else {
						sendCodeButton.setEnabled(phoneEdit.length() == 11);
					}
				}
			};

		}
	}

	/**
	 * 校验验证码，通过后进入第二步。
	 */
	public void onClickSubmit(View view) {
		KeyboardUtils.hideKeyboard(self);
		final String phone = phoneEdit.getText().toString();
		final String code = codeEdit.getText().toString();

		// An invalid phone number returns without any message, unlike an empty code.
		if (!PhoneUtils.isValidPhone(phone)) {
			return;
		} else if (TextUtils.isEmpty(code)) {
			ToastUtil.show("请输入验证码");
			return;
		}
		showLoadingMessage("正在校验，请稍候...");

		TaskExecutor.executeTimed(new Runnable() {

			@Override
			public void run() {
				boolean success = faceRepository.checkPairWithType(phone, code, 5);
				if (success) {
					cancelLoading(); // 校验成功，取消"稍候。。。"弹框，
					// Request code 1002 is the one onActivityResult handles, and the phone is
					// passed on for step two's server request.
					startActivityForResult(new Intent(FaceOneStepActivity.this,FaceTwoStepActivity.class).putExtra("phone",phone), 1002);
				} else {
					dismissLoadingDelayed();
				}
			}
		});
	}
}
