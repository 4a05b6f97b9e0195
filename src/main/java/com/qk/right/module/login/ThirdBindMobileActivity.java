/*
 * Lets a user who signed in through a third-party account attach a phone number, then registers
 * the account and opens the main screen. checkIntent copies the third-party profile from the
 * launching intent, and initData downloads the profile picture in the background into a full temp
 * file and a 350x350 temp copy. The send-code button requests a verification code, stores the send
 * time in preferences and starts a once-a-second countdown driven by handler message 1. Submit
 * either registers at once or uploads both pictures and then registers. Incomplete profiles or
 * failed uploads hand off to RegisterInfoActivity, and the skip button registers without a phone.
 */
package com.qk.right.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.qk.right.main.MainActivity;

import java.io.File;

import unnamed.ActivityTask;
import unnamed.AppConfigManager;
import unnamed.ApiResponse;
import unnamed.BaseActivityManager;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LoginManager;
import unnamed.PhoneUtils;
import unnamed.PreferenceStore;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

public class ThirdBindMobileActivity extends MyActivity {

    /**
     * Third-party login kind from the intent, defaulting to 0; a send-code result code of 2 counts
     * as success only when this is above 0.
     */
    private int type;
    private String accessToken;
    private String account;
    private String unionId;
    private String name;
    /**
     * Starts as the third-party picture URL, but the upload paths overwrite it with the URL
     * returned for the cropped upload.
     */
    private String headUrl;
    private int sex;
    /**
     * Both temp files stay null when there is no picture URL or the download fails; onDestroy
     * deletes whichever exist.
     */
    private File headFile;
    private File headCropFile;
    /**
     * Only the upload runnables set this, so the direct-registration path passes null unless an
     * earlier attempt already uploaded.
     */
    private String uploadedHeadUrl;
    private String bindPhone;
    private String verifyCode;
    // Set when the code request answered with result code 2; submit then registers directly
    private boolean registerDirectly;
    private EditText etMobile;
    private EditText etCode;
    private TextView tvSubmit;
    private TextView tvSendCode;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(R.layout.activity_third_bind_mobile);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Reads from getIntent() rather than the parameter and accepts every intent by always
        // returning true.
        type = getIntent().getIntExtra("type", 0);
        accessToken = getIntent().getStringExtra("accessToken");
        account = getIntent().getStringExtra("account");
        unionId = getIntent().getStringExtra("unionid");
        name = getIntent().getStringExtra("name");
        headUrl = getIntent().getStringExtra("head");
        sex = getIntent().getIntExtra("sex", 0);
        return true;
    }

    @Override
    public void initViews() {
        // The right-hand button is the skip action handled by onClickTopRight.
        setTitleBar("绑定手机号", "跳过");

        etMobile = (EditText) findViewById(R.id.et_register_mobile);
        etCode = (EditText) findViewById(R.id.et_register_code);
        tvSendCode = (TextView) findViewById(R.id.tv_register_send_captcha);
        tvSubmit = (TextView) findViewById(R.id.btn_register_submit);

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only toggles the send button while no countdown is running, so editing the
                // number mid-countdown cannot re-enable it early.
                if (getCodeCountdown() == 0) {
                    tvSendCode.setEnabled(s.length() == 11);
                }
            }

        });
        etCode.addTextChangedListener(new TextWatcher() {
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
        // Resumes the countdown when a code was sent under 60 seconds ago, for example after the
        // screen is reopened.
        if (getCodeCountdown() > 0)
            handler.sendEmptyMessage(1);
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(headUrl)) {
            showLoadingMessage("请稍候...");
            // The download runs off the main thread, and the loading message is dismissed whether
            // or not a bitmap arrived.
            TaskExecutor.executeTimed(new Runnable() {

                @Override
                public void run() {

                    Bitmap loadBitmap = ImageUtils.loadBitmap(headUrl);
                    if (loadBitmap != null) {
                        // The scaled 350x350 bitmap becomes the crop file uploaded later as the
                        // small picture.
                        Bitmap cropBmp = ImageUtils.scaleBitmapToSize(loadBitmap, 350.0F, 350.0F);
                        headFile = ImageUtils.saveTempBitmap("register_head", loadBitmap);
                        headCropFile = ImageUtils.saveTempBitmap("register_head_crop", cropBmp);
                    }

                    dismissLoadingDelayed();
                }
            });
        }
    }

    public void updateSubmitState() {
        // Checks length only; the phone format is validated by PhoneUtils on submit.
        if (etMobile.length() == 11 && etCode.length() > 0) {
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setEnabled(false);
        }
    }

    // Seconds left before another code may be requested
    private int getCodeCountdown() {
        long lastSend = PreferenceStore.getLong2("BIND_PHONE_CODE_TIME", 0L);
        // Example: a code sent 15.4 seconds ago gives 15400 / 1000 = 15, so 60 - 15 = 45. A
        // missing key (0) or more than 60 seconds gives a negative value, clamped to 0.
        int diff = 60 - (int) ((System.currentTimeMillis() - lastSend) / 1000L);
        return diff < 0 ? 0 : diff;
    }

    private void toRegisterInfo() {
        // Forwards the access token under the "pwd" key, along with any phone and code entered so
        // far, then closes this screen.
        Intent intent = new Intent(self, RegisterInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("account", account);
        intent.putExtra("pwd", accessToken);
        intent.putExtra("name", name);
        intent.putExtra("head", headUrl);
        intent.putExtra("sex", sex);
        intent.putExtra("unionid", unionId);
        intent.putExtra("bind_phone", bindPhone);
        intent.putExtra("vcode", verifyCode);
        startActivity(intent);
        finish();
    }

    private void saveCodeSendTime() {
        // Stored in preferences so the countdown survives leaving and recreating this activity.
        PreferenceStore.putLong2("BIND_PHONE_CODE_TIME", System.currentTimeMillis());
    }

    public void onClickChangeBindMobile(View view) {
        // Disabled before the request to block a second tap; only a failure re-enables it here,
        // while success leaves that to the countdown.
        tvSendCode.setEnabled(false);
        new ActivityTask(this) {

            @Override
            public Object doInBackground() {
                return AppConfigManager.getInstance().requestWithBinding(etMobile.getText().toString(), 4, type, true);
            }

            @Override
            public void onSuccess(View v, Object obj) {
                ApiResponse result = (ApiResponse) obj;
                // Result code 2 sets registerDirectly, whereas a plain OK result resets it to
                // false, so the latest send decides the submit path.
                if (result.isOK() || (type > 0 && result.getRC() == 2)) {
                    ToastUtil.show("验证码已发送");
                    saveCodeSendTime();
                    ThirdBindMobileActivity.this.handler.sendEmptyMessage(1);
                    registerDirectly = result.getRC() == 2;
                } else {
                    tvSendCode.setEnabled(true);
                }
            }

        };
    }

    public void onClickSubmit(View view) {
        KeyboardUtils.hide(self);
        bindPhone = etMobile.getText().toString();
        verifyCode = etCode.getText().toString();
        // An invalid number returns silently, unlike the empty-code case, which shows a message.
        if (!PhoneUtils.isValidPhone(bindPhone)) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        // This path uploads no pictures and sends the original third-party URL as the picture.
        if (registerDirectly) {
            new ActivityTask(self, "请稍候...", false) {

                @Override
                public Object doInBackground() {
                    return LoginManager.getInstance().registerAccount(type, account, accessToken, unionId, bindPhone, "", name, uploadedHeadUrl, headUrl, "1997-07-01", sex, verifyCode);
                }

                @Override
                public void onSuccess(View v, Object obj) {
                    // A refused registration (a wrong code) stays on this screen.
                    if ((Boolean) obj) {
                        BaseActivityManager.startActivity(MainActivity.class, false, true);
                    }
                }
            };
        } else {
            // Without a picture URL, a name and a positive sex value, RegisterInfoActivity
            // collects the profile instead.
            if (TextUtils.isEmpty(headUrl) || TextUtils.isEmpty(name) || sex <= 0) {
                toRegisterInfo();
                return;
            }

            showLoadingMessage("请稍后...");

            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The full picture is uploaded first and the crop second; an empty
                        // returned URL from either sends the user to RegisterInfoActivity, and a
                        // null one throws into the catch below.
                        uploadedHeadUrl = LoginManager.getInstance().uploadHeadImage(headFile, 1);

                        if (uploadedHeadUrl.length() > 0) {

                            headUrl = LoginManager.getInstance().uploadHeadImage(headCropFile, 2);

                            if (headUrl.length() > 0) {
                                // A false result only clears the loading message, leaving the user
                                // on this screen to retry.
                                boolean success = LoginManager.getInstance().registerAccount(type, account, accessToken, unionId, bindPhone, "", name, uploadedHeadUrl, headUrl, "1997-07-01", sex, verifyCode);
                                if (success) {
                                    cancelLoading();
                                    BaseActivityManager.startActivity(MainActivity.class, false, true);
                                } else {
                                    cancelLoading();
                                }
                            } else {
                                cancelLoading();
                                toRegisterInfo();
                            }
                        } else {
                            cancelLoading();
                            toRegisterInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelLoading();
                    }
                }
            });
        }
    }

    @Override
    public void onClickTopRight(View v) {

        // Same profile check as submit; an incomplete profile goes to RegisterInfoActivity.
        if (TextUtils.isEmpty(headUrl) || TextUtils.isEmpty(name) || sex <= 0) {
            toRegisterInfo();
            return;
        }

        showLoadingMessage("请稍后...");

        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {

                    uploadedHeadUrl = LoginManager.getInstance().uploadHeadImage(headFile, 1);

                    if (uploadedHeadUrl.length() > 0) {

                        headUrl = LoginManager.getInstance().uploadHeadImage(headCropFile, 2);

                        if (headUrl.length() > 0) {
                            // Empty phone and code register the third-party account with no bound
                            // number.
                            boolean success = LoginManager.getInstance().registerAccount(type, account, accessToken, unionId, "", "", name, uploadedHeadUrl, headUrl, "1997-07-01", sex, "");
                            if (success) {
                                cancelLoading();
                                BaseActivityManager.startActivity(MainActivity.class, false, true);
                            } else {
                                cancelLoading();
                            }
                        } else {
                            cancelLoading();
                            toRegisterInfo();
                        }
                    } else {
                        cancelLoading();
                        toRegisterInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelLoading();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the temp pictures written by initData; a failed delete is only logged.
        try {
            if (headFile != null) {
                headFile.delete();
            }
            if (headCropFile != null) {
                headCropFile.delete();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHandleMessage(Message msg) {
        // Message 1 is the countdown tick and re-posts itself every second while time remains.
        if (msg.what == 1) {
            int diff = getCodeCountdown();
            if (diff > 0) {
                tvSendCode.setText("重发验证码" + diff);
                handler.sendEmptyMessageDelayed(1, 1000L);
            } else {
                final String outText = tvSendCode.getText().toString();
                // Any countdown leaves the resend label, so the get-code label survives only if it
                // was still showing.
                tvSendCode.setText(outText.contains("获取") ? "获取验证码" : "重发验证码");
                tvSendCode.setEnabled(true);
            }
        }
    }

}
