/*
 * Drives a login screen with two tabs, phone plus SMS code and account plus password, chosen by a
 * RadioGroup whose selection is mirrored in phoneLogin. onInitViews binds the views, resets to the
 * phone tab and then wires the listeners. onClickLogin, also reached from the keyboard's done
 * action, routes to doLoginByPhone or doLoginByAccount. Each validates input, runs
 * LoginManager.loginByType in an ActivityTask and branches on the result code to MainActivity,
 * RegisterInfoActivity or a prompt dialog. Requesting a code stores its send time under
 * LOGIN_CODE_TIME, and onHandleMessage repaints a 60 second countdown on the get-code button from
 * that timestamp.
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
import unnamed.ApiResponse;
import unnamed.AppActions;
import unnamed.AppConfigManager;
import unnamed.BaseActivityManager;
import unnamed.BaseDialog;
import unnamed.KeyboardUtils;
import unnamed.LoginManager;
import unnamed.PhoneUtils;
import unnamed.PreferenceStore;
import unnamed.PromptDialog;
import unnamed.ToastUtil;
import unnamed.UserPrefs;
import unnamed.WechatLogin;
import unnamed.HttpManager;

/**
 * 登录页面
 */

public class LoginPwdActivity extends MyActivity {
    /**
     * The clear buttons of the account, password, phone and code fields are shown only while the
     * matching field is non-empty.
     */
    public EditText accountEdit;
    public EditText pwdEdit;
    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView loginButton;
    public TextView getCodeButton;
    public View cleanPwdButton;
    public View cleanCodeButton;
    public View cleanPhoneButton;
    public View cleanAccountButton;
    /**
     * These two layouts are toggled together, one VISIBLE and the other GONE, by
     * showDefaultLoginState and the tab listener.
     */
    public View accountLoginLayout, phoneLoginLayout;

    public RadioGroup loginTypeGroup;
    public boolean accountLoggedIn;

    public boolean phoneLogin;// true：手机登录 false 普通登录

    @Override
    public void onInitViews() {
        showMessage("");

        accountEdit = (EditText) findViewById(R.id.ed_account);
        pwdEdit = (EditText) findViewById(R.id.ed_pwd);
        phoneEdit = (EditText) findViewById(R.id.ed_login_phone);
        codeEdit = (EditText) findViewById(R.id.ed_login_code);
        cleanAccountButton = findViewById(R.id.bt_clean_account);
        cleanPwdButton = findViewById(R.id.bt_clean_pwd);
        cleanPhoneButton = findViewById(R.id.bt_clean_phone);
        cleanCodeButton = findViewById(R.id.bt_clean_code);
        getCodeButton = (TextView) findViewById(R.id.bt_get_code);
        loginButton = (TextView) findViewById(R.id.bt_login);
        loginTypeGroup = (RadioGroup) findViewById(R.id.rg_main);
        accountLoginLayout = findViewById(R.id.l_account_login);
        phoneLoginLayout = findViewById(R.id.l_phone_login);

        loginButton.setEnabled(true);

        // This runs before setupListeners, so loginTypeGroup.check fires no listener here; that
        // is why showDefaultLoginState sets phoneLogin itself.
        showDefaultLoginState();
        setupListeners();
        // The saved account is filled in only after setupListeners has attached the watcher, so
        // this setText fires afterTextChanged and shows the account clear button when the saved
        // account is non-empty, undoing the hiding done by showDefaultLoginState.
        final String loginNumber = UserPrefs.getLoginAccount();
        accountEdit.setText(loginNumber);// 默认填写最后一个登录账号

        // When this flag is set, the password field is prefilled and the numbers spinner can
        // overwrite the account field; otherwise the spinner is hidden but keeps its layout space.
        if (HttpManager.isRelease) {
            pwdEdit.setText("qqqqqq");
            final Spinner s = findViewById(R.id.sp_nums);
            final String items[] = getResources().getStringArray(R.array.test_num);
            s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is skipped, so the spinner's initial selection leaves the saved
                    // account in place.
                    if (position > 0) {
                        accountEdit.setText(items[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            findViewById(R.id.sp_nums).setVisibility(View.INVISIBLE);//不显示
        }


        // With a session already present, the page moves straight on to MainActivity after setting
        // itself up.
        if (AppActions.isLoggedIn()) {
            startActivity(new Intent(self, MainActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.ac_login_pwd);
        retryCount = 4;
    }


    @Override
    public void playExitAnimation() {
        // accountLoggedIn is true only after an account login returned 1; the phone login path
        // leaves the normal exit animation.
        if (accountLoggedIn) {
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        } else {
            super.playExitAnimation();
        }
    }


    public final void setupListeners() {
        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Child 0 is the phone-code tab and child 1 the account/password tab; phoneLogin must
                // follow the visible layout because onClickLogin branches on it.
                if (checkedId == group.getChildAt(0).getId()) {
                    phoneLoginLayout.setVisibility(View.VISIBLE);
                    accountLoginLayout.setVisibility(View.GONE);
                    phoneLogin = true;
                } else if (checkedId == group.getChildAt(1).getId()) {
                    phoneLoginLayout.setVisibility(View.GONE);
                    accountLoginLayout.setVisibility(View.VISIBLE);
                    phoneLogin = false;
                }
            }
        });
        // A single watcher instance serves all four fields, because its callback ignores which
        // field changed and recomputes every clear button.
        LoginInputWatcher watcher = new LoginInputWatcher();
        accountEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        pwdEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);

        // 用户点击了回车或者完成
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickLogin(null);
                }
                // Returning false leaves the action unconsumed, so the input method's own handling
                // of done still runs after the login attempt starts.
                return false;
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickLogin(null);
                }
                return false;
            }
        });

    }

    public class LoginInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            int a = accountEdit.getText().length();
            int b = pwdEdit.getText().length();
            int c = phoneEdit.getText().length();
            int d = codeEdit.getText().length();

            // For example, clearing the password while the account holds text hides only the
            // password button and keeps the account button visible.
            cleanAccountButton.setVisibility(accountEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
            cleanPwdButton.setVisibility(b > 0 ? View.VISIBLE : View.GONE);

            cleanPhoneButton.setVisibility(c > 0 ? View.VISIBLE : View.GONE);
            cleanCodeButton.setVisibility(d > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final void showDefaultLoginState() {
        cleanPhoneButton.setVisibility(View.GONE);
        cleanCodeButton.setVisibility(View.GONE);
        cleanAccountButton.setVisibility(View.GONE);
        cleanPwdButton.setVisibility(View.GONE);

        phoneLoginLayout.setVisibility(View.VISIBLE);
        accountLoginLayout.setVisibility(View.GONE);
        loginTypeGroup.check(loginTypeGroup.getChildAt(0).getId());
        phoneLogin = true;

    }

    /**
     * The view argument is never read, which is why the editor-action listeners can pass null.
     */
    public void onClickLogin(View v) {
        if (phoneLogin) {
            doLoginByPhone();
        } else {
            doLoginByAccount();
        }
    }

    public void onClickFpwd(View v) {
        startActivityPage(FpwdActivity.class);
    }


    public void onClickClean(View v) {
        accountEdit.setText("");
        accountEdit.requestFocus();
        KeyboardUtils.showKeyboard(accountEdit);// 显示键盘
    }

    public void onClickCleanPwd(View v) {
        pwdEdit.setText("");
        pwdEdit.requestFocus();
        KeyboardUtils.showKeyboard(pwdEdit);// 显示键盘
    }

    public void onClickCleanPhone(View view) {
        phoneEdit.setText("");
        phoneEdit.requestFocus();
        KeyboardUtils.showKeyboard(phoneEdit);// 显示键盘
    }

    public void onClickCleanCode(View v) {
        codeEdit.setText("");
        codeEdit.requestFocus();
        KeyboardUtils.showKeyboard(codeEdit);// 显示键盘
    }

    public void onClickGetCode(View view) {
        final String phone = phoneEdit.getText().toString();

        // An invalid number returns without disabling the button, so the user can correct it and
        // tap again.
        if (!PhoneUtils.isValidPhone(phone)) {
            return;
        }
        // The button stays disabled through the request and is re-enabled only by a failed
        // response or by the countdown reaching zero.
        getCodeButton.setEnabled(false);

        new ActivityTask(this) {

            @Override
            public Object doInBackground() {
                return AppConfigManager.getInstance().request(phone, 1, false);
            }

            @Override
            public void onEmpty(View parent) {

            }

            @Override
            public void onSuccess(View parent, Object result) {
                ApiResponse apiResponse = (ApiResponse) result;
                if (apiResponse.isOK()) {// 验证码发送成功
                    ToastUtil.show("验证码已发送");
                    // The send time is saved before message 1 is posted, so the first tick reads
                    // about 60 seconds instead of finding an old or zero timestamp.
                    saveCodeTime();
                    handler.sendEmptyMessage(1);

                } else {
                    final PromptDialog dialog = new PromptDialog(self, R.style.MMTheme_DataSheet, true, "提示", apiResponse.getError(), "确认");
                    dialog.show();
                    // Re-enabling here lets the user retry at once, since no send time was stored
                    // and there is no countdown to wait out.
                    getCodeButton.setEnabled(true);
                }
            }
        };
    }

    public void onClickWeibo(View v) {
        startActivityPage(SinaLoginActivity.class);
    }

    public void onClickQQ(View v) {
        startActivityPage(TencentLoginActivity.class);

    }

    public void onClickWechat(View v) {
        WechatLogin.loginWechat(self);
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 1:// 更新倒计时
                // The remaining time is recomputed from the stored timestamp on every tick, not
                // decremented, so a delayed message cannot make the display drift.
                int leftTime = getCodeRemainingSeconds();

                if (leftTime > 0) {
                    getCodeButton.setText(leftTime + "s");
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // While counting down the label reads like "45s", which lacks the 获取 text, so
                    // after any countdown the button reads 重发验证码; only an untouched label keeps
                    // 获取验证码.
                    getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
                    getCodeButton.setEnabled(true);
                }

                break;
        }

    }

    public final void doLoginByAccount() {
        KeyboardUtils.hideKeyboard(self);
        final String account = accountEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();

        // Only emptiness is checked, and the keyboard is already hidden, so a rejected attempt
        // leaves the keyboard closed.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show("请输入登录账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("请输入密码");
            return;
        }
        new ActivityTask(self, "正在登录，请稍候...", false) {

            @Override
            public Object doInBackground() {
                // Type 0 selects account and password login; the password goes as the second
                // argument.
                return LoginManager.getInstance().loginByType(0, account, pwd, null);
            }

            @Override
            public void onSuccess(View parent, Object result) {
                ApiResponse response = (ApiResponse) result;
                switch (response.getRC()) {
                    case -1002:// 登录过于频繁
                        BaseDialog dialog;
                        // When the server gives no error text, a fixed message about logging in
                        // too often is shown instead.
                        dialog = new PromptDialog(self, R.style.MMTheme_DataSheet, true, "登录异常", TextUtils.isEmpty(response.getError()) ? "登录太过频繁，请稍后再试" : response.getError(), "确定");
                        dialog.show();
                        break;
                    // accountLoggedIn must be set before navigating, because the exit animation is chosen when
                    // this page leaves.
                    case 1:
                        accountLoggedIn = true;
                        BaseActivityManager.startActivity(MainActivity.class, false, true);
                        break;
                    case 2:// 跳转到注册信息页面
                        // Result 2 carries the typed account and password with type 0, so the
                        // registration page can finish sign-up with the same credentials.
                        Intent intent = new Intent(self, RegisterInfoActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("type", 0);
                        intent.putExtra("pwd", pwd);
                        startActivity(intent);
                        break;
                    default:
                        // Any other code, including unexpected ones, shows the server's error text
                        // in a prompt.
                        final PromptDialog dialog1 = new PromptDialog(self, R.style.MMTheme_DataSheet, true, "提示", response.getError(), "确定");
                        dialog1.show();
                        break;
                }
            }
        };
    }

    public final void doLoginByPhone() {
        KeyboardUtils.hideKeyboard(self);
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();

        // The phone number is only checked for emptiness here; its format is validated solely when
        // a code is requested.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        new ActivityTask(self, "正在登录，请稍候...", false) {

            @Override
            public Object doInBackground() {
                // Type 7 selects code login, with the SMS code passed where the account path
                // passes the password.
                return LoginManager.getInstance().loginByType(7, phone, code, null);
            }

            @Override
            public void onSuccess(View parent, Object result) {
                ApiResponse response = (ApiResponse) result;
                switch (response.getRC()) {
                    case -1002:// 登录过于频繁
                        BaseDialog dialog;
                        dialog = new PromptDialog(self, R.style.MMTheme_DataSheet, true, "登录异常", TextUtils.isEmpty(response.getError()) ? "登录太过频繁，请稍后再试" : response.getError(), "确定");
                        dialog.show();
                        break;
                    // Unlike the account login, accountLoggedIn stays false. Code 2, a phone with no
                    // account yet, goes to RegisterInfoActivity with type 7, as LoginActivity's code
                    // login does.
                    case 1:
                        BaseActivityManager.startActivity(MainActivity.class, false, true);
                        break;
                    case 2:
                        Intent intent = new Intent(self, RegisterInfoActivity.class);
                        intent.putExtra("account", phone);
                        intent.putExtra("type", 7);
                        // The verification code travels under the "pwd" key, the same key the
                        // account path uses for the password.
                        intent.putExtra("pwd", code);
                        startActivity(intent);
                        break;
                    default:
                        final PromptDialog dialog1 = new PromptDialog(self, R.style.MMTheme_DataSheet, true, "提示", response.getError(), "确定");
                        dialog1.show();
                        break;
                }
            }
        };
    }

    /**
     * The timestamp is wall-clock milliseconds, written under the same key that
     * getCodeRemainingSeconds reads.
     */
    public final void saveCodeTime() {
        // 使用一个key来保存获取验证码的时间
        PreferenceStore.putLong2("LOGIN_CODE_TIME", System.currentTimeMillis());
    }

    public final int getCodeRemainingSeconds() {
        long codeSentTime = PreferenceStore.getLong2("LOGIN_CODE_TIME", 0L);
        // Example: a code saved 15.4 seconds ago gives 15400 / 1000 = 15 elapsed and 45 remaining;
        // with no saved time the default of 0 makes elapsed huge, the result negative, and the
        // clamp returns 0.
        int remainingSeconds = 60 - (int) ((System.currentTimeMillis() - codeSentTime) / 1000);
        return remainingSeconds < 0 ? 0 : remainingSeconds;
    }
}
