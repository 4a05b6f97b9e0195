/*
 * Runs a visitor login screen with two tabs, phone plus SMS code and account plus password, along
 * with QQ, WeChat and Weibo launchers and links to the user protocol and privacy policy.
 * smsLoginMode records which tab is active, and the tab listener and the shared text watcher both
 * read it to decide which pair of fields must be non-empty before the login button is enabled. A
 * login click hides the keyboard, checks the active pair and calls LoginManager.loginByType in an
 * ActivityTask, then branches on the response code. The SMS countdown keeps its last send time in
 * PreferenceStore and ticks through handler message 1, so the remaining time is recomputed from
 * the clock on each tick. The static pendingError is shown once in onResume and then cleared.
 */
package com.qk.right.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.MainActivity;
import com.qk.right.third.qq.TencentLoginActivity;
import com.qk.right.third.sina.SinaLoginActivity;

import unnamed.ActivityTask;
import unnamed.PhoneUtils;
import unnamed.AppActions;
import unnamed.WechatLogin;
import unnamed.PromptDialog;
import unnamed.AppConfigManager;
import unnamed.AppRouter;
import unnamed.ActionStats;
import unnamed.EventTracker;
import unnamed.PreferenceStore;
import unnamed.LoginManager;
import unnamed.SessionManager;
import unnamed.BaseDialog;
import unnamed.OneKeyLoginHelper;
import unnamed.ApiResponse;
import unnamed.HttpManager;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.UserPrefs;

public class VistitorLoginActivity extends MyActivity {

    /**
     * Static, so other code can leave a message here for this screen to show in a dialog on its
     * next onResume; the social login clicks clear it before launching so an older message is not
     * shown.
     */
    public static String pendingError;

    public EditText accountEdit;
    public View clearAccountButton;
    public EditText passwordEdit;
    public View clearPasswordButton;
    public EditText phoneEdit;
    public View clearPhoneButton;
    public EditText codeEdit;
    public View clearCodeButton;
    public TextView getCodeButton;
    public TextView loginButton;
    public RadioGroup tabGroup;
    public View phoneTabIndicator;
    public View passwordTabIndicator;
    public View passwordPanel;
    public View phonePanel;
    /**
     * Set only when a login attempt returns code 1; playExitAnimation then uses the no-alpha fade
     * for both transitions instead of the base exit animation.
     */
    public boolean leaveWithoutAnim;
    /**
     * True while the SMS tab is selected. It picks loginWithSms or loginWithPassword in
     * onClickLogin and picks which fields gate the login button.
     */
    public boolean smsLoginMode;

    @Override
    public void playExitAnimation() {
        if (leaveWithoutAnim) {
            overridePendingTransition(R.anim.fade_in_no_alpha, R.anim.fade_in_no_alpha);
        } else {
            super.playExitAnimation();
        }
    }

    /**
     * Always accepts the intent; the relogin extra is read and its value is not kept.
     */
    @Override
    public boolean checkIntent(Intent intent) {
        getIntent().getStringExtra("relogin");
        return true;
    }

    /**
     * setupDefaultState runs before bindListeners, so its tabGroup.check happens while no change
     * listener is attached and records no tab-click event. The domain spinner only gets a listener
     * when HttpManager.isRelease is true, and is hidden otherwise.
     */
    @Override
    public void onInitViews() {
        showMessage("");
        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.pwd_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        clearAccountButton = findViewById(R.id.clean_btn);
        clearPasswordButton = findViewById(R.id.clean_pwd);
        clearPhoneButton = findViewById(R.id.clean_phone);
        clearCodeButton = findViewById(R.id.clean_code);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        loginButton = (TextView) findViewById(R.id.login_btn);
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        phoneTabIndicator = findViewById(R.id.tab_line_a);
        passwordTabIndicator = findViewById(R.id.tab_line_b);
        passwordPanel = findViewById(R.id.pwd_view);
        phonePanel = findViewById(R.id.phone_view);
        findViewById(R.id.protocol);
        findViewById(R.id.privacy_protocol);
        setupDefaultState();
        bindListeners();
        if (HttpManager.isRelease) {
            Spinner spinner = (Spinner) findViewById(R.id.domain_select);
            getResources().getStringArray(R.array.url_groups);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            findViewById(R.id.domain_select).setVisibility(View.INVISIBLE);
        }
        // An already logged-in user is sent straight on to MainActivity.
        if (AppActions.isLoggedIn()) {
            startActivity(new Intent(self, MainActivity.class));
        }
    }

    @Override
    public void reportPageEnter() {
        ActionStats.recordDetailed("浏览", "进入页面", VistitorLoginActivity.class.getSimpleName(), pageStartTime, null, null);
    }

    @Override
    public void reportPageExit() {
        ActionStats.recordDetailed("浏览", "退出页面", VistitorLoginActivity.class.getSimpleName(), pageStartTime, null, null);
    }

    public final void bindListeners() {
        // Each branch shows one panel, hides the other, flips smsLoginMode and re-evaluates the
        // login button from the newly visible fields, because the text watcher only runs when text
        // changes.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == group.getChildAt(0).getId()) {
                    EventTracker.recordEvent("click_register_others_verification_code");
                    phonePanel.setVisibility(View.VISIBLE);
                    passwordPanel.setVisibility(View.GONE);
                    smsLoginMode = true;
                    int phoneLength = phoneEdit.getText().toString().length();
                    int codeLength = codeEdit.getText().toString().length();
                    loginButton.setEnabled(phoneLength > 0 && codeLength > 0);
                    showTab(0);
                } else if (checkedId == group.getChildAt(1).getId()) {
                    EventTracker.recordEvent("click_register_others_password");
                    passwordPanel.setVisibility(View.VISIBLE);
                    phonePanel.setVisibility(View.GONE);
                    smsLoginMode = false;
                    int accountLength = accountEdit.getText().toString().length();
                    int passwordLength = passwordEdit.getText().toString().length();
                    loginButton.setEnabled(accountLength > 0 && passwordLength > 0);
                    showTab(1);
                }
            }
        });

        // One watcher instance serves all four fields, since it recomputes every clear button and
        // the login button state from scratch on each change.
        LoginInputWatcher watcher = new LoginInputWatcher();
        accountEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);

        // Pressing Done on the keyboard in the password or code field submits like the login
        // button. onClickLogin receives null, so it must never use its view argument.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickLogin(null);
                }
                return false;
            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickLogin(null);
                }
                return false;
            }
        });
    }

    /**
     * Index 0 shows the phone-tab underline and any other index shows the password-tab underline.
     * Exactly one indicator is visible, and INVISIBLE keeps the layout space.
     */
    public final void showTab(int index) {
        if (index == 0) {
            phoneTabIndicator.setVisibility(View.VISIBLE);
            passwordTabIndicator.setVisibility(View.INVISIBLE);
        } else {
            phoneTabIndicator.setVisibility(View.INVISIBLE);
            passwordTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Seconds left of a 60-second resend wait, counted from the time saved by saveCodeSentTime.
     * For example, a code sent 25,400 ms ago gives 25 elapsed seconds and 35 remaining. With no
     * saved time the default 0 makes the elapsed time huge, so the result is clamped to 0.
     */
    public final int getRemainingCodeSeconds() {
        long lastSendTime = PreferenceStore.getLong2("LOGIN_CODE_TIME", 0L);
        int remaining = 60 - (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
        return remaining < 0 ? 0 : remaining;
    }

    /**
     * Empty account or password stops here with a toast and no request. Otherwise the request runs
     * with login type 0.
     */
    public final void loginWithPassword() {
        KeyboardUtils.hideKeyboard(self);

        final String accountText = accountEdit.getText().toString();
        final String passwordText = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(accountText)) {
            ToastUtil.show("请输入登录账号");
            return;
        }
        if (TextUtils.isEmpty(passwordText)) {
            ToastUtil.show("请输入密码");
            return;
        }

        new ActivityTask(self, "正在登录，请稍候...", false) {

            @Override
            public Object doInBackground() {
                return LoginManager.getInstance().loginByType(0, accountText, passwordText, null);
            }

            // Code 1 sets leaveWithoutAnim, closes any one-key login page and calls
            // SessionManager.logout. Code 2 opens RegisterInfoActivity with the entered
            // credentials and type 0. Code -1002 shows a login-error dialog, using a too-frequent
            // message when the response has no error text. Any other code shows the response error
            // in a generic dialog.
            @Override
            public void onSuccess(View view, Object result) {
                ApiResponse response = (ApiResponse) result;
                switch (response.getRC()) {
                    case 1:
                        leaveWithoutAnim = true;
                        if (OneKeyLoginHelper.instance != null) {
                            OneKeyLoginHelper.instance.quitLoginPage();
                        }
                        SessionManager.getInstance().logout();
                        break;
                    case 2:
                        Intent registerIntent = new Intent(VistitorLoginActivity.this.self, RegisterInfoActivity.class);
                        registerIntent.putExtra("account", accountText);
                        registerIntent.putExtra("type", 0);
                        registerIntent.putExtra("pwd", passwordText);
                        VistitorLoginActivity.this.startActivity(registerIntent);
                        break;
                    case -1002:
                        BaseDialog dialog = new PromptDialog(VistitorLoginActivity.this.self, R.style.dialog_lookbook, true, "登录异常", TextUtils.isEmpty(response.getError()) ? "登录太过频繁，请稍后再试" : response.getError(), "确定");
                        dialog.show();
                        break;
                    default:
                        new PromptDialog(VistitorLoginActivity.this.self, R.style.dialog_lookbook, true, "提示", response.getError(), "确定").show();
                        break;
                }
            }
        };
    }

    /**
     * Same flow as loginWithPassword but with the phone and code fields and login type 7. On code
     * 2 the SMS code is forwarded under the pwd extra and type is 7.
     */
    public final void loginWithSms() {
        KeyboardUtils.hideKeyboard(self);

        final String phoneText = phoneEdit.getText().toString();
        final String codeText = codeEdit.getText().toString();

        if (TextUtils.isEmpty(phoneText)) {
            ToastUtil.show("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(codeText)) {
            ToastUtil.show("请输入验证码");
            return;
        }

        new ActivityTask(self, "正在登录，请稍候...", false) {

            @Override
            public Object doInBackground() {
                return LoginManager.getInstance().loginByType(7, phoneText, codeText, null);
            }

            @Override
            public void onSuccess(View view, Object result) {
                ApiResponse response = (ApiResponse) result;
                switch (response.getRC()) {
                    case 1:
                        leaveWithoutAnim = true;
                        if (OneKeyLoginHelper.instance != null) {
                            OneKeyLoginHelper.instance.quitLoginPage();
                        }
                        SessionManager.getInstance().logout();
                        break;
                    case 2:
                        Intent registerIntent = new Intent(VistitorLoginActivity.this.self, RegisterInfoActivity.class);
                        registerIntent.putExtra("account", phoneText);
                        registerIntent.putExtra("type", 7);
                        registerIntent.putExtra("pwd", codeText);
                        VistitorLoginActivity.this.startActivity(registerIntent);
                        break;
                    case -1002:
                        BaseDialog dialog = new PromptDialog(VistitorLoginActivity.this.self, R.style.dialog_lookbook, true, "登录异常", TextUtils.isEmpty(response.getError()) ? "登录太过频繁，请稍后再试" : response.getError(), "确定");
                        dialog.show();
                        break;
                    default:
                        new PromptDialog(VistitorLoginActivity.this.self, R.style.dialog_lookbook, true, "提示", response.getError(), "确定").show();
                        break;
                }
            }
        };
    }

    /**
     * Writes the current time under LOGIN_CODE_TIME, the key getRemainingCodeSeconds reads.
     * Because the time lives in preferences, the countdown can resume after the screen is
     * recreated.
     */
    public final void saveCodeSentTime() {
        PreferenceStore.putLong2("LOGIN_CODE_TIME", System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_visitor_login);
        retryCount = 4;
    }

    /**
     * Releases the SessionManager singleton only after the base class has finished its own
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().release();
    }

    @Override
    public void onPause() {
        cancelLoading();
        super.onPause();
    }

    /**
     * The pending message is cleared after being checked, so it is shown at most once even if the
     * dialog is dismissed and the screen resumes again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pendingError)) {
            new PromptDialog(this, R.style.dialog_lookbook, true, null, pendingError, "确定").show();
        }
        pendingError = null;
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Message 1 drives the code countdown. Each tick reads the remaining seconds from the
        // clock, shows them as "Ns" and schedules the next tick one second later. At 0 the button
        // is re-enabled.
        if (msg.what == 1) {
            int remaining = getRemainingCodeSeconds();
            if (remaining > 0) {
                getCodeButton.setText(remaining + "s");
                handler.sendEmptyMessageDelayed(1, 1000L);
            } else {
                // During the countdown the label is "Ns", which lacks the get wording, so after a
                // real send the button ends on the resend label. The get label is only kept when
                // the button still shows it, for example when a tick arrives with no countdown
                // running.
                getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
                getCodeButton.setEnabled(true);
            }
        }
    }

    /**
     * Clears the account field, focuses it and opens the keyboard. The other clean handlers do the
     * same for their fields, and the watcher then hides the matching clear button.
     */
    public void onClickClean(View view) {
        accountEdit.setText("");
        accountEdit.requestFocus();
        KeyboardUtils.showKeyboard(accountEdit);
    }

    /**
     * An invalid phone number returns silently. Otherwise the button is disabled before the
     * request so it cannot be tapped twice while the request runs.
     */
    public void onClickGetCode(View view) {
        EventTracker.recordEvent("click_register_others_send_code");
        final String phone = phoneEdit.getText().toString();
        if (!PhoneUtils.isValidPhone(phone)) {
            return;
        }
        getCodeButton.setEnabled(false);
        new ActivityTask(this) {
            @Override
            public Object doInBackground() {
                return AppConfigManager.getInstance().request(phone, 1, false);
            }

            @Override
            public void onEmpty(View view) {
            }

            // On success the send time is saved before message 1 is posted, so the first tick
            // already sees about 60 seconds left. On failure the error dialog is shown and the
            // button is re-enabled so the user can retry.
            @Override
            public void onSuccess(View view, Object result) {
                ApiResponse response = (ApiResponse) result;
                if (response.isOK()) {
                    ToastUtil.show("验证码已发送");
                    VistitorLoginActivity.this.saveCodeSentTime();
                    VistitorLoginActivity.this.handler.sendEmptyMessage(1);
                } else {
                    new PromptDialog(VistitorLoginActivity.this.self, R.style.dialog_lookbook, true,
                            "提示", response.getError(), "确认"
                    ).show();
                    getCodeButton.setEnabled(true);
                }
            }
        };
    }

    public void onClickCleanCode(View view) {
        codeEdit.setText("");
        codeEdit.requestFocus();
        KeyboardUtils.showKeyboard(codeEdit);
    }

    public void onClickCleanPhone(View view) {
        phoneEdit.setText("");
        phoneEdit.requestFocus();
        KeyboardUtils.showKeyboard(phoneEdit);
    }

    /**
     * Reports the login click with the active method as a parameter, then runs the login that
     * smsLoginMode selects.
     */
    public void onClickLogin(View view) {
        if (smsLoginMode) {
            EventTracker.reportEventWithParam("click_register_others_log_in", "type", "验证码登录");
            loginWithSms();
        } else {
            EventTracker.reportEventWithParam("click_register_others_log_in", "type", "密码登录");
            loginWithPassword();
        }
    }

    public void onClickCleanPwd(View view) {
        passwordEdit.setText("");
        passwordEdit.requestFocus();
        KeyboardUtils.showKeyboard(passwordEdit);
    }

    /**
     * With a network connection the protocol page is loaded from the server through
     * HttpManager.getResourceUrl. Without one, the copy bundled in the app assets is opened
     * instead, under the same title.
     */
    public void onClickUserProtocol(View view) {
        if (KeyboardUtils.isNetworkAvailable(this, false)) {
            AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/user_protocol.html"), "用户协议");
        } else {
            AppRouter.getInstance().openTitledUrl(self, "file:///android_asset/user_protocol.html", "用户协议");
        }
    }

    /**
     * Same online or bundled-asset choice as onClickUserProtocol, applied to the privacy policy
     * page.
     */
    public void onClickPrivacyPolicy(View view) {
        if (KeyboardUtils.isNetworkAvailable(this, false)) {
            AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/privacy_policy.html"), "隐私政策");
        } else {
            AppRouter.getInstance().openTitledUrl(self, "file:///android_asset/privacy_policy.html", "隐私政策");
        }
    }

    /**
     * The QQ and Weibo launchers both pass type 1 to their login activities, and WeChat receives 1
     * through loginWechat. Each clears pendingError first.
     */
    public void onClickQQ(View view) {
        pendingError = null;
        EventTracker.reportEvent("click_register_others_qq");
        startActivity(new Intent(self, TencentLoginActivity.class).putExtra("type", 1));
    }

    public void onClickWechat(View view) {
        pendingError = null;
        EventTracker.reportEvent("click_register_others_wechat");
        WechatLogin.loginWechat(self, 1);
    }

    public void onClickWeibo(View view) {
        pendingError = null;
        EventTracker.reportEvent("click_register_others_sina");
        startActivity(new Intent(self, SinaLoginActivity.class).putExtra("type", 1));
    }

    public void onClickFpwd(View view) {
        startActivityPage(FpwdActivity.class);
    }

    /**
     * Starts on the SMS tab with all clear buttons hidden. tabGroup.check only updates the radio
     * state, so showTab and smsLoginMode are also set directly here.
     */
    public final void setupDefaultState() {
        clearPhoneButton.setVisibility(View.GONE);
        clearCodeButton.setVisibility(View.GONE);
        clearAccountButton.setVisibility(View.GONE);
        clearPasswordButton.setVisibility(View.GONE);
        phonePanel.setVisibility(View.VISIBLE);
        passwordPanel.setVisibility(View.GONE);
        tabGroup.check(tabGroup.getChildAt(0).getId());
        showTab(0);
        smsLoginMode = true;
        // Stored login types 1, 2 and 3 reveal the QQ, WeChat and Weibo last-login badges. Any
        // other value leaves all three badges as the layout defines them.
        int loginType = UserPrefs.getLoginType();
        if (loginType == 1) {
            findViewById(R.id.last_login_qq).setVisibility(View.VISIBLE);
        } else if (loginType == 2) {
            findViewById(R.id.last_login_wechat).setVisibility(View.VISIBLE);
        } else if (loginType == 3) {
            findViewById(R.id.last_login_sina).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the clear buttons and the login button in step with the field contents. Only
     * afterTextChanged does any work.
     */
    public class LoginInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Each clear button is shown only while its field has text. The login button gates on the
         * phone and code fields in SMS mode, or the account and password fields otherwise, which
         * matches the tab listener's checks.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            int accountLength = accountEdit.getText().toString().length();
            int passwordLength = passwordEdit.getText().toString().length();
            int phoneLength = phoneEdit.getText().toString().length();
            int codeLength = codeEdit.getText().toString().length();
            clearAccountButton.setVisibility(accountEdit.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            clearPasswordButton.setVisibility(passwordLength > 0 ? View.VISIBLE : View.GONE);
            clearPhoneButton.setVisibility(phoneLength > 0 ? View.VISIBLE : View.GONE);
            clearCodeButton.setVisibility(codeLength > 0 ? View.VISIBLE : View.GONE);
            if (smsLoginMode) {
                loginButton.setEnabled(phoneLength > 0 && codeLength > 0);
            } else {
                loginButton.setEnabled(accountLength > 0 && passwordLength > 0);
            }
        }
    }

}
