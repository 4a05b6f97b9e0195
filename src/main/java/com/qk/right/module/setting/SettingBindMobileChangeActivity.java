/*
 * Binds or changes the phone number using an SMS code. The time of the last code request is stored
 * in PreferenceStore. getRemainingSeconds derives a 60-second cooldown from that time. A handler
 * message with what 1 re-posts itself every second to show the countdown on the get-code button
 * until it reaches zero. Text watchers keep submit enabled only for an 11-character number plus a
 * code. The type extra defaults to 1 and is used here only in the page enter and exit statistics.
 */
package com.qk.right.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.account.MyInfo;

import unnamed.ActionStats;
import unnamed.ActivityTask;
import unnamed.ApiResponse;
import unnamed.AppConfigManager;
import unnamed.KeyboardUtils;
import unnamed.PhoneUtils;
import unnamed.PreferenceStore;
import unnamed.ToastUtil;
import unnamed.UserService;

/**
 * 个人 - 设置-绑定/更改 手机号
 * type 1绑定    2更改手机号
 */
public class SettingBindMobileChangeActivity extends MyActivity {

	public EditText mEtMobile, mEditCode;
	public TextView mTvSubmit, mGetCode;
	public int type;

	public UserService accountManager = UserService.getInstance();

	/**
	 * 更新提交按钮的状态
	 */
	public void updateSubmitButton() {
		// Both conditions must hold. A 10-digit number with a code, or an 11-digit number with an
		// empty code field, leaves the button disabled.
		if (mEtMobile.length() == 11 && mEditCode.length() > 0) {
			mTvSubmit.setEnabled(true);
		} else {
			mTvSubmit.setEnabled(false);
		}
	}

	@Override
	public void onInitViews() {
		showMessage("绑定手机号");

		mEtMobile = (EditText) findViewById(R.id.phone);
		mEtMobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				final int remainSec = getRemainingSeconds();
				// While a cooldown runs, the get-code button is left to the countdown loop. Only
				// after it ends does typing enable the button, and only at exactly 11 characters.
				if (remainSec == 0) {
					mGetCode.setEnabled(s.length() == 11);
				}
			}
		});

		mGetCode = (TextView) findViewById(R.id.button_get_code);
		mEditCode = (EditText) findViewById(R.id.code);
		mEditCode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The request time is stored rather than kept in a field, so reopening the page during a
		// cooldown resumes the countdown here.
		final int remainSec = getRemainingSeconds();
		if (remainSec > 0) {
			handler.sendEmptyMessage(1);
		}

		mTvSubmit = (TextView) findViewById(R.id.btn_submit);
	}

	@Override
	public void reportPageEnter() {
		ActionStats.recordSimple("浏览", "进入页面",
				SettingBindMobileChangeActivity.class.getSimpleName(),
				String.valueOf(type), null);
	}

	@Override
	public void reportPageExit() {
		ActionStats.recordSimple("浏览", "退出页面",
				SettingBindMobileChangeActivity.class.getSimpleName(),
				String.valueOf(type), null);
	}

	@Override
	public boolean checkIntent(Intent it) {
		type = it.getIntExtra("type", 1);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.activity_setting_bind_mobile_change);
	}

	/**
	 * 上次发送验证码的时间（本地记录）
	 */
	private static final String PREF_KEY_BIND_PHONE_CODE_TIME = "BIND_PHONE_CODE_TIME";

	/**
	 * 获取距离上次发送验证码剩下的“冷却”多长时间
	 */
	public final int getRemainingSeconds() {
		final long lastRequestTime = PreferenceStore
				.getLong2(PREF_KEY_BIND_PHONE_CODE_TIME, 0L);
		// Elapsed seconds are truncated: a request made 45.8 s ago gives 60 - 45 = 15. With no
		// stored time, the default 0 makes the elapsed value huge, so the result is clamped to 0.
		final int remainSec = 60 - (int) ((System.currentTimeMillis() - lastRequestTime) / 1000);
		return remainSec < 0 ? 0 : remainSec;
	}

	/**
	 * 开始发送验证码60秒倒计时
	 */
	public final void startCodeTimer() {
		// Writing the current time starts the cooldown. The visible countdown starts only when
		// message 1 is sent afterwards.
		PreferenceStore.putLong2(PREF_KEY_BIND_PHONE_CODE_TIME, System.currentTimeMillis());
	}

	/**
	 * 更改绑定手机号-获取验证码
	 */
	public void onClickChangeBindMobile(View v) {
		// Clicks during the cooldown are ignored. The button is disabled before the request so it
		// cannot be pressed again while the request runs.
		if (getRemainingSeconds() == 0) {
			mGetCode.setEnabled(false);
			new ActivityTask(self, "正在获取验证码...") {
				@Override
				public Object doInBackground() {
					String phone = mEtMobile.getText().toString();
					return AppConfigManager.getInstance().request(phone, 4, true);
				}

				@Override
				public void onSuccess(View v, Object result) {
					ApiResponse r = (ApiResponse) result;
					if (r.isOK()) {
						ToastUtil.show("验证码已发送");
						// The time is stored before message 1 is sent, so the first tick already
						// sees about 60 seconds left.
						startCodeTimer();
						handler.sendEmptyMessage(1);
					} else {
						// A failed request stores no time, so the button is enabled again at once
						// if the number still has 11 characters.
						mGetCode.setEnabled(mEtMobile.length() == 11);
					}
				}
			};
		}
	}

	/**
	 * 更改手机号-提交
	 */
	public void onClickSubmit(View v) {

		KeyboardUtils.hideKeyboard(self);

		final String mobile = mEtMobile.getText().toString();
		final String code = mEditCode.getText().toString();

		// 电话号码有效性检查
		if (!PhoneUtils.isValidPhone(mobile)) {
			return;
		}
		// 验证码非空检查
		else if (TextUtils.isEmpty(code)) {
			ToastUtil.show("请输入验证码");
			return;
		}

		new ActivityTask(self, "正在校验，请稍候...") {
			@Override
			public Object doInBackground() {
				return accountManager.bindPhone(MyInfo.getUid(),mobile, code);
			}

			@Override
			public void onSuccess(View v, Object result) {
				// Only a true result closes the page. On false the page stays open with its inputs
				// unchanged.
				if ((Boolean) result) {
					ToastUtil.show("绑定成功");
					finish();
				}
			}

		};
	}

	/**
	 * 获取验证码倒计时
	 */
	@Override
	public void onHandleMessage(Message msg) {
		if (msg.what == 1) {
			final int remainSec = getRemainingSeconds();
			// Each tick recomputes the remainder from the stored time instead of decrementing a
			// counter, so late message delivery does not make the shown value drift.
			if (remainSec > 0) {
				mGetCode.setText("重发验证码" + remainSec);
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				// A label that still holds the get-code wording keeps it. Any other label, such as
				// the countdown text, becomes the resend wording without a number.
				mGetCode.setText(mGetCode.getText().toString().contains("获取") ?
						"获取验证码" : "重发验证码");
				mGetCode.setEnabled(true);
			}
		}
	}
}
