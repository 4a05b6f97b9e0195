/*
 * Handles phone registration: the user requests an SMS code, enters it with a password, and after
 * a successful LoginManager.checkPair is sent to RegisterInfoActivity. checkIntent reads a
 * registration type from the launching intent. For a nonzero type with account and password
 * present, those third-party details are forwarded together with the phone and password to bind.
 * The code send time is kept under REGISTER_CODE_TIME, a separate key from the login page, and
 * onHandleMessage repaints a 60 second countdown from it. That countdown resumes when the page
 * reopens within the window.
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
import android.widget.EditText;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.third.qq.TencentLoginActivity;
import com.qk.right.third.sina.SinaLoginActivity;

import unnamed.AppConfig;
import unnamed.AppRouter;
import unnamed.HttpManager;
import unnamed.LoginManager;
import unnamed.PhoneUtils;
import unnamed.PreferenceStore;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.WechatLogin;

/**
 * 注册模块
 */

public class RegisterActivity extends MyActivity {
    public EditText phoneEdit;
    public View cleanPhoneButton;
    public EditText codeEdit;
    public TextView getCodeButton;
    public EditText pwdEdit;
    /**
     * Type 0 is a plain phone registration; any other type also carries the
     * account, password, name and head from the intent.
     */
    public int registerType;// 注册类型
    public String thirdAccount;//账号
    public String thirdPwd;//密码
    public String thirdName;//昵称
    public String thirdHead;//头像
    /**
     * Taken from the singleton at construction, before any view exists, so both background
     * runnables share this instance.
     */
    public LoginManager loginManager;

    public RegisterActivity() {
        loginManager = LoginManager.getInstance();
    }

    @Override
    public void onInitViews() {

        phoneEdit = (EditText) findViewById(R.id.ed_register_phone);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state is changed only once the cooldown is over, so typing during a
                // countdown cannot re-enable the button.
                if (computeCodeRemainingSeconds() == 0) {// 60秒已经过了
                    // The button is enabled only at exactly 11 characters; for example, 10 or 12
                    // characters leave it disabled.
                    getCodeButton.setEnabled(s.length() == 11);
                }
                cleanPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        cleanPhoneButton = findViewById(R.id.bt_register_clean);
        cleanPhoneButton.setVisibility(View.GONE);

        codeEdit = (EditText) findViewById(R.id.ed_register_code);
        getCodeButton = (TextView) findViewById(R.id.bt_register_code);
        // Starts disabled and waits for the watcher to see an 11 character number.
        getCodeButton.setEnabled(false);

        pwdEdit = (EditText) findViewById(R.id.ed_pwd);

        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSubmit(null);
                }
                return false;
            }
        });

        // 上次调用的时候，页面关闭前还在冷却中，就继续倒计时
        if (computeCodeRemainingSeconds() > 0) {
            // A send time still within 60 seconds, for example from a page closed 20 seconds
            // earlier, restarts the ticks at about 40.
            handler.sendEmptyMessage(1);
        }

        // 隐藏QQ和微博登录入口
        if (AppConfig.hideSocialLogin) {
            findViewById(R.id.bt_register_qq).setVisibility(View.GONE);
            findViewById(R.id.bt_register_weibo).setVisibility(View.GONE);
            findViewById(R.id.qq_img).setVisibility(View.GONE);
            findViewById(R.id.weibo_img).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnimated(false);
        initLayout(R.layout.ac_register);
    }


    @Override
    public void onHandleMessage(Message msg) {
        // The base class handles the message first, then this page reacts to code 1.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1:
                // 更新显示时间，可能已经没有剩余时间了，要取消定时器
                int leftTime = computeCodeRemainingSeconds();
                if (leftTime > 0) {
                    // Unlike the login page, the label keeps the resend text followed by the
                    // seconds, as in "重发验证码 45".
                    getCodeButton.setText("重发验证码" + " " + leftTime);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // Since the countdown label contains 重发 and not 获取, the button comes back as
                    // 重发验证码 after any countdown.
                    getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
                    getCodeButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Without a "type" extra the page defaults to plain registration, and the account, password,
        // name and head stay null.
        registerType = intent.getIntExtra("type", 0);
        if (registerType != 0) {
            thirdAccount = intent.getStringExtra("account");
            thirdPwd = intent.getStringExtra("pwd");
            thirdName = intent.getStringExtra("name");
            thirdHead = intent.getStringExtra("head");
        }
        return true;
    }


    public void onClickClean(View v) {
        phoneEdit.setText("");
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onClickCode(View v) {
        final String phone = phoneEdit.getText().toString();

        // An invalid number returns with the button state unchanged.
        if (!PhoneUtils.isValidPhone(phone)) {
            return;
        }

        // 当一分钟倒计时过了的时候，才允许再发送
        if (computeCodeRemainingSeconds() == 0) {
            // Disabling happens only inside the cooldown check, so taps during a countdown do
            // nothing.
            getCodeButton.setEnabled(false);
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // Both branches post message 1; on failure no time was saved, so the handler
                    // finds 0 seconds left and re-enables the button with its label restored.
                    if (loginManager.checkStatus(phone)) {
                        ToastUtil.show("验证码已发送");
                        saveCodeSentTime();
                        // 发送成功，开启倒计时
                        handler.sendEmptyMessage(1);
                    } else {
                        // 发送失败，恢复显示
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    public void onClickQQ(View v) {
        startActivityPage(TencentLoginActivity.class);
    }

    public void onClickSubmit(View v) {
        KeyboardUtils.hideKeyboard(self);
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();

        if (!PhoneUtils.isValidPhone(phone)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        // The rule is a minimum length of 6 characters; the character kinds named in the toast are
        // not checked.
        if (pwd == null || pwd.length() < 6) {
            ToastUtil.show("密码为至少6位数字或字母");
            return;
        }
        // 显示对话框
        showLoadingMessage("正在校验，请稍候...");
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // On success the loading dialog is cancelled before navigating; on failure
                // dismissLoadingDelayed closes it and the page stays as it is.
                if (loginManager.checkPair(phone, code)) {
                    // 隐藏对话框
                    cancelLoading();
                    Intent intent = new Intent(self, RegisterInfoActivity.class);

                    // The type is forwarded in both branches; for example, type 7 with an empty
                    // third-party account still sends type 7, but with the phone as account.
                    intent.putExtra("type", registerType);
                    // Third-party details are used only when the type is nonzero and both account
                    // and password are present; the name and head may still be null.
                    if (registerType != 0 && !TextUtils.isEmpty(thirdAccount) && !TextUtils.isEmpty(thirdPwd)) {
                        intent.putExtra("account", thirdAccount);
                        intent.putExtra("pwd", thirdPwd);
                        intent.putExtra("bind_phone", phone);
                        intent.putExtra("bind_pwd", pwd);
                        intent.putExtra("name", thirdName);
                        intent.putExtra("head", thirdHead);
                    } else {
                        intent.putExtra("account", phone);
                        intent.putExtra("pwd", pwd);
                    }
                    startActivity(intent);
                } else {
                    // 隐藏对话框
                    dismissLoadingDelayed();
                }
            }
        });
    }

    public void onClickWechat(View v) {
        WechatLogin.loginWechat(self);
    }

    public void onClickWeibo(View v) {
        startActivityPage(SinaLoginActivity.class);
    }

    public final int computeCodeRemainingSeconds() {
        long codeSentTime = PreferenceStore.getLong2("REGISTER_CODE_TIME", 0L);
        // Example: a send 59.9 seconds ago gives 59 elapsed and 1 remaining; 61 seconds gives -1,
        // clamped to 0.
        int remainingSeconds = 60 - (int) ((System.currentTimeMillis() - codeSentTime) / 1000);
        return remainingSeconds < 0 ? 0 : remainingSeconds;
    }

    public final void saveCodeSentTime() {
        // 使用一个key来保存获取验证码的时间
        PreferenceStore.putLong2("REGISTER_CODE_TIME", System.currentTimeMillis());
    }

    public void onClickAgreement(View view) {
        // Opens the user agreement page from the resource URL under a fixed title.
        AppRouter.getInstance().openTitledUrl(self, HttpManager.getResourceUrl("app/protocol/user_protocol.html"), "用户协议");
    }
}
