/*
 * Signs the user in with a phone number and a one-time code. It also offers entries for password
 * and third-party login, a debug panel for switching servers and mock mode, and a two-press back
 * exit. The code countdown is stored under "LOGIN_CODE_TIME", so it survives recreation. Message 1
 * ticks it once a second through onHandleMessage. onInitData uses the stored last login type to
 * prefill the account or show one of three hints.
 */
package com.qk.right.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.MainActivity;
import com.qk.right.third.qq.TencentLoginActivity;
import com.qk.right.third.sina.SinaLoginActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.ActivityTask;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppConfigManager;
import unnamed.AppRouter;
import unnamed.BaseActivityManager;
import unnamed.DebugFlags;
import unnamed.DebugOverlay;
import unnamed.DensityUtils2;
import unnamed.DownloadHelper;
import unnamed.HttpManager;
import unnamed.InputDialog;
import unnamed.ItemClickListener;
import unnamed.ListDialogFactory;
import unnamed.LoginManager;
import unnamed.PhoneUtils;
import unnamed.PreferenceStore;
import unnamed.PromptDialog;
import unnamed.TextInputCallback;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.UserPrefs;
import unnamed.WechatLogin;

/**
 * Class to manage login activity
 */

public class LoginActivity extends MyActivity
{
	/**
	 * Being static, it can be set before this activity exists. onResume shows it at most once and
	 * then clears it.
	 */
	public static String pendingMessage; // message to show
	// Login Service
	public LoginManager loginService = LoginManager.getInstance();

	// Intents
	public String reloginMessage;

	// Views
	public LinearLayout formLayout;
	public EditText accountInput;
	public View clearAccountButton;
	public EditText codeInput;
	public View clearCodeButton;
	public TextView loginButton;
	public TextView getCodeButton;
	/**
	 * These three hints start hidden in onInitViews; onInitData shows at most one of them, chosen
	 * by the stored login type.
	 */
	public View typeOneHint;
	public View typeThreeHint;
	public View typeTwoHint;
	
	// Last back button press time
	public long lastBackPressTime = 0;

	@Override
	public void playExitAnimation() {
		// The screen leaves by sliding down while the next one holds in place.
		overridePendingTransition(R.anim.hold, R.anim.to_bottom);
	}

	/**
	 * Initialize views
	 */
	@Override
	public void onInitViews()
	{
		//测试阶段可设置服务器地址
		if(DebugFlags.debugEnabled) {
			// The whole debug group is shown only when debugEnabled is set; otherwise it is
			// removed from layout.
			findViewById(R.id.avl_debug_group).setVisibility(View.VISIBLE);
			// On API 23 and above, the group is pushed down by the status bar height so it is not
			// drawn under it.
			if(Build.VERSION.SDK_INT>=23)
				((RelativeLayout.LayoutParams)findViewById(R.id.avl_debug_group).getLayoutParams()).topMargin = DensityUtils2.statusBarHeight;
			findViewById(R.id.aldb_mock_switch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm dialog shows the current base URL. Confirming opens a list whose
					// first entry is manual input and whose other entries are preset addresses.
					new PromptDialog(self, R.layout.dialog_prompt_confirm, true,
							"线下接口地址切换", "当前地址: "+HttpManager.getBaseUrl()+"\n是否切换接口地址？",
							"否", "是", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final List<String> items = new ArrayList<String>();
									items.add("手动输入地址");
									items.add("https://dev-app.api-host.example:31001/");
									items.add("https://test-app.api-host.example:31002/");
									items.add("https://apppre.api-host.example");
									items.add("http://192.168.20.143/");
									items.add("http://192.168.20.131/");
									items.add("http://192.168.20.132/");
									items.add("http://192.168.20.133/");
									items.add("http://192.168.20.134/");
									items.add("http://192.168.20.135/");
									items.add("http://192.168.20.136/");
									items.add("http://192.168.20.137/");
									items.add("http://192.168.20.128/");
									ListDialogFactory.showListDialog(self, true, 0, items, new ItemClickListener() {
										@Override
										public void onItemClick(int code, int which) {
											// Index 0 opens a text dialog; any other index caches
											// the listed address as is.
											if(which==0) {
												InputDialog dialog = new InputDialog(self, true, 0, false,
														"测试地址", null, "取消", true,
														"确定", true);
												dialog.setInput("192.168.20.", null, "地址不能为空", new TextInputCallback() {
													@Override
													public void onInput(String input) {
														// Input ending in "." is treated as incomplete, such
														// as the untouched prefilled prefix, and is rejected
														// without caching.
														if(input.endsWith("."))
														{
															ToastUtil.showToast("请输入有效地址");
															return;
														}
														//添加http头部
														if(!input.contains("://"))
															input = "http://" + input;
														HttpManager.cacheUrl(input.endsWith("/")? input: input + '/');
													}
												},true);
												dialog.show();
											}
											else
												HttpManager.cacheUrl(items.get(which));
										}
									}).show();
								}
							}, true).show();
				}
			});
			findViewById(R.id.aldb_server_switch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConfig.setSwitchVisible(self, true);
				}
			});
			findViewById(R.id.aldb_constant_switch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConfig.setSwitchVisible(self, false);
				}
			});
			findViewById(R.id.aldb_app_switch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadHelper.openAppSettings(self, "com.qk.right");
				}
			});
			findViewById(R.id.aldb_debug_switch2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PromptDialog(self, R.layout.dialog_prompt_confirm, true,
							"mock开关", HttpManager.mockEnabled? "当前mock已开启，是否关闭？": "当前mock已关闭，是否开启？",
							"取消", null, "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flipped value is applied in memory and saved through UserPrefs,
							// so the two stay in step.
							HttpManager.mockEnabled = !HttpManager.mockEnabled;
							UserPrefs.setHttpXxMock(HttpManager.mockEnabled);
						}
					}, true).show();
				}
			});
			((CheckBox)findViewById(R.id.aldb_flow_switch)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box shows the overlay and turns its text red; unchecking hides
					// the overlay and restores white.
					if(isChecked) {
						buttonView.setTextColor(Color.RED);
						DebugOverlay.show(getApplicationContext());
					}else{
						buttonView.setTextColor(Color.WHITE);
						DebugOverlay.hide();
					}
				}
			});
			findViewById(R.id.aldb_test_switch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			findViewById(R.id.avl_debug_group).setVisibility(View.GONE);
		}
		//标题栏高度适配
		((RelativeLayout.LayoutParams)findViewById(R.id.avl_layout_top).getLayoutParams()).topMargin = DensityUtils2.statusBarHeight+ DensityUtils2.dpToPx(15F);
		try {
			// A failure here is only logged, so the rest of the view setup still runs.
			findViewById(R.id.avl_debug_switch).setVisibility(AppConfig.showDebugEntry? View.VISIBLE: View.INVISIBLE);
		}catch (Exception e){
			e.printStackTrace();
		}

        accountInput = (EditText)findViewById(R.id.avl_account_input);
		// This watcher reads clearAccountButton, loginButton and getCodeButton, which are assigned
		// further down, so it relies on no text change firing before this method finishes.
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

			@Override
            public void afterTextChanged(Editable s){
				clearAccountButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// Login is enabled only when both the account and the code have text.
				loginButton.setEnabled((s.length() > 0) && (codeInput.getText().toString().length() > 0));
				// During a countdown the tick owns the button's enabled state. Otherwise 10 digits
				// leaves it disabled and 11 enables it.
				if (getCodeRemainingSeconds() == 0)
					getCodeButton.setEnabled(s.length() == 11);
			}
        });
		
		codeInput = (EditText)findViewById(R.id.mirvf_code_input);
        codeInput.addTextChangedListener(new TextWatcher() {
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

			@Override
            public void afterTextChanged(Editable s){
				clearCodeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				loginButton.setEnabled((s.length() > 0) && (accountInput.getText().toString().length() > 0));
			}
        });
		
		clearAccountButton = findViewById(R.id.avl_tel_show);
		// Both clear buttons start hidden; the watchers show them once a field has text.
		clearAccountButton.setVisibility(View.GONE);
		clearCodeButton = findViewById(R.id.mirvf_code_clear);
		clearCodeButton.setVisibility(View.GONE);
		// Initialize login button
        loginButton = (TextView)findViewById(R.id.avl_loginajax);
        // Stays disabled until both watchers see text in the two fields.
        loginButton.setEnabled(false);
		typeOneHint = findViewById(R.id.one_last);
		typeOneHint.setVisibility(View.GONE);
		typeThreeHint = findViewById(R.id.three_last);
		typeThreeHint.setVisibility(View.GONE);
		typeTwoHint = findViewById(R.id.two_last);
		typeTwoHint.setVisibility(View.GONE);
        getCodeButton = (TextView)findViewById(R.id.mirvf_get_code_button);
		formLayout = (LinearLayout)findViewById(R.id.avl_layoutajaxtel);
		// The form is already visible here, so the show flag fetched in onInitData can only keep
		// it visible, never hide it.
		formLayout.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Initialize data
	 */
	@Override
	public void onInitData(){
		new ActivityTask(self, false) {
			@Override
			public Object doInBackground(){
				// The flag is fetched off the main thread; onSuccess casts it to Boolean.
				return loginService.fetchShowFlag();
			}

			@Override
			public void onSuccess(View view, Object result){
				boolean show = (Boolean)result;
				if(show)
					formLayout.setVisibility(View.VISIBLE);
			}
		};
		// Hides the WeChat, Weibo, QQ and password login entries as a group.
		if (AppConfig.hideLoginOptions) {
			findViewById(R.id.avl_wechat).setVisibility(View.GONE);
			findViewById(R.id.avl_weibo).setVisibility(View.GONE);
			findViewById(R.id.avl_qq).setVisibility(View.GONE);
			findViewById(R.id.avl_pwdlogin).setVisibility(View.GONE);
		}
        String str = UserPrefs.getLoginAccount();
		// Show the hint for the last used login type
		switch (UserPrefs.getLoginType()) {
			case 7:
                if (PhoneUtils.isValidPhone(
                        str,false))
                    accountInput.setText(str);
				break;
			case 3:
				typeThreeHint.setVisibility(View.VISIBLE);
				break;
			case 2:
				typeTwoHint.setVisibility(View.VISIBLE);
				break;
			case 1:
				typeOneHint.setVisibility(View.VISIBLE);
				break;
		}
    }

	@Override
	/**
	 * Show hint
	 */
	public void onResume() {
		super.onResume();
		// Show hint
		if (reloginMessage != null) {
			if (reloginMessage.length() > 0)
				new PromptDialog(LoginActivity.this, R.layout.dialog_prompt_confirm, true,
						null, reloginMessage, "我知道了").show();
		} else if(!TextUtils.isEmpty(pendingMessage))
			new PromptDialog(LoginActivity.this, R.layout.dialog_prompt_confirm, true,null,pendingMessage, "确定").show();
		// Reset
		reloginMessage = null;
		pendingMessage = null;
	}
	
	/**
	 * Cancel loading dialog on pause
	 */
	@Override
	public void onPause(){
		// The loading dialog is cancelled before the pause is handled.
		cancelLoading();
		super.onPause();
	}
	
	/**
	 * Get remaining code seconds
	 */
	public final int getCodeRemainingSeconds(){
		long sentTime = PreferenceStore.getLong2("LOGIN_CODE_TIME", 0L);
		long currentTime = System.currentTimeMillis();
		// Same 60-second formula as the reset screen, but under its own key, so the two countdowns
		// run independently.
		int second = 60 - (int)((currentTime - sentTime) / 1000);
		if (second < 0)
			second = 0;
		return second;
	}
	
	/**
	 * Record code sent time
	 */
	public final void recordCodeSentTime(){
		PreferenceStore.putLong2("LOGIN_CODE_TIME", System.currentTimeMillis());
	}
	
	/**
	 * Click tel clean
	 */
	public void onClickClean(View view){
		// Clearing triggers the watcher, which hides this button and disables login. Focus and the
		// keyboard then return to the field.
		accountInput.setText("");
		accountInput.requestFocus();
		KeyboardUtils.showKeyboard(accountInput);
	}
	
	/**
	 * Click code clean
	 */
	public void onClickCleanCode(View view){
		codeInput.setText("");
		codeInput.requestFocus();
		KeyboardUtils.showKeyboard(codeInput);
	}
	
	/**
	 * Click getcode
	 */
	public void onClickGetCode(View view){
		final String account = accountInput.getText().toString();
		// An invalid number returns without disabling the button or sending anything.
		if (!PhoneUtils.isValidPhone(account))
			return;
		// Disabled first so repeated taps cannot send a second request while this one runs.
		getCodeButton.setEnabled(false);
        new ActivityTask(LoginActivity.this) {
            @Override
            public Object doInBackground() {
                return AppConfigManager.getInstance().request(account, 1, false);
            }

            @Override
            public void onSuccess(View v, Object result) {
                ApiResponse apiRes = (ApiResponse) result;
                // On success the send time is recorded and the tick starts. On failure the server
                // error is shown and the button is re-enabled at once, since no countdown was
                // started.
                if (apiRes.isOK()) {
                    ToastUtil.showToast("验证码已发送");
                    recordCodeSentTime();
                    LoginActivity.this.handler.sendEmptyMessage(1);
                } else {
                    new PromptDialog(LoginActivity.this.self, R.layout.dialog_prompt_confirm,
							true, "提示", apiRes.getError(), "确认").show();
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onEmpty(View v) {
            }
        };
	}
	
	@Override
	/**
	 * Show seconds
	 */
	public void onHandleMessage(Message msg) {
		// Timer
		if (msg.what == 1) {
			int seconds = (getCodeRemainingSeconds());
			if (seconds > 0) {
				// For example, 45 seconds left shows "45s".
				getCodeButton.setText(seconds + "s");
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				String text = getCodeButton.getText().toString();
                // After a countdown the label reads "Ns", which lacks "获取", so it becomes the
                // resend text.
                getCodeButton.setText(text.contains("获取") ? "获取验证码" : "重发验证码");
				getCodeButton.setEnabled(true);
			}
		} 
	}
	
	/**
	 * Click login
	 */
	public void onClickLogin(View view){
		KeyboardUtils.hideKeyboard(self);
		final String account = accountInput.getText().toString();
		final String code = codeInput.getText().toString();
		// Both fields must have text; the first empty one stops the login with its own toast.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast("请输入登录账号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast("请输入验证码");
			return;
		}
		new ActivityTask(self, "正在登录，请稍候...", false) {
			@Override
			public Object doInBackground(){
				return LoginManager.getInstance().loginByType(7, account, code, null);
			}

			@Override
			public void onSuccess(View view, Object result) {
				ApiResponse response = (ApiResponse)result;
				// -1002 shows a frequency dialog using the server error, or a default text if that
				// is empty. 1 goes to the main screen. 2 opens RegisterInfoActivity with the
				// account, type 7 and the code under "pwd". Any other code shows the server error.
				switch (response.getRC()) {
					case -1002: // Login abnormal
						new PromptDialog(LoginActivity.this.self, R.layout.dialog_prompt_confirm, true,
								"登录异常", TextUtils.isEmpty(response.getError()) ? "登录太过频繁，请稍后再试" : response.getError(),
								"确定").show();
						break;
					case 1: // Jump directly to main interface
						BaseActivityManager.startActivity(MainActivity.class, false, true);
						break;
					case 2: // Jump to info page
						Intent intent=new Intent(LoginActivity.this.self, RegisterInfoActivity.class);
						intent.putExtra("account", account);
						intent.putExtra("type", 7);
						intent.putExtra("pwd",code);
						startActivity(intent);
						break;
					default: // Show hint
						new PromptDialog(LoginActivity.this.self, R.layout.dialog_prompt_confirm,
								true, "提示", response.getError(), "确定").show();
						break;
				}
			}
		};
	}
	
	/**
	 * Click phone
	 */
	public void onClickPhone(View view){
		startActivityPage(RegisterActivity.class);
	}
	
	/**
	 * Click pwdlogin
	 */
	public void onClickPwdLogin(View view){
		startActivityPage(LoginPwdActivity.class);
	}
	
	/**
	 * Click QQ
	 */
	public void onClickQQ(View view){
        startActivityPage(TencentLoginActivity.class);
	}

	/**
	 * Click user protocol
	 */
	public void onClickUserProtocol(View view) {
		// The protocol page path is resolved through HttpManager, so it follows the currently
		// selected server.
		AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/user_protocol.html"), "用户协议");
	}
	
	/**
	 * Click Wechat
	 */
	public void onClickWechat(View view){
        WechatLogin.loginWechat(self);
	}
	
	/**
	 * Click weibo
	 */
	public void onClickWeibo(View view){
        startActivityPage(SinaLoginActivity.class);
	}
	
	/**
	 * Initialize with arguments
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Activity preparation and theming run before initLayout inflates the layout.
		ActivityHelper.prepareActivity(this);
		ActivityHelper.applyTheme(this);
		setWindowFlag(false);
		initLayout(R.layout.activity_login);
		System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses 1.5 s apart exit; presses 2.5 s apart only show the toast again and restart
			// the window.
			if(System.currentTimeMillis() - lastBackPressTime > 2000){
				ToastUtil.showToast("再按一次返回键退出");
				lastBackPressTime = System.currentTimeMillis();
			}else{
				// The second press clears the activity stack rather than only finishing this
				// screen.
				BaseActivityManager.clearActivities();
			}
			// Returning true consumes every back press, so the default back handling never runs
			// here.
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean checkIntent(Intent intent) {
		// The extra is read from getIntent() rather than the parameter. Returning true always
		// accepts the intent.
		reloginMessage = getIntent().getStringExtra("relogin");
		return true;
	}

}
