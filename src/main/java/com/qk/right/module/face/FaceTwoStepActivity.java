/*
 * Runs the second step of real-name verification. The user enters a name, an ID number and an
 * Alipay account; the server returns a token and biz_id, and the Alibaba real-identity SDK runs
 * the face check with that token. If the SDK reports a pass, a background call checks the binding
 * for the biz_id. Only a confirmed binding finishes with code 1 for FaceOneStepActivity; other
 * outcomes keep the screen open for another try. Server calls run through TaskExecutor, the SDK
 * launch and the pass-path result are posted back with runOnUiThread, and backing out returns code
 * 0.
 */
package com.qk.right.module.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.security.cloud.CloudRealIdentityTrigger;
import com.alibaba.security.realidentity.ALRealIdentityCallback;
import com.alibaba.security.realidentity.ALRealIdentityResult;
import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ApiResponse;
import unnamed.CommonHttpManager;
import unnamed.LoginManager;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

public class FaceTwoStepActivity  extends MyActivity {
    public LoginManager faceRepository = LoginManager.getInstance();

	public EditText		nameEdit;			// 姓名
	public EditText 		idNumberEdit;		// 身份证号
	public EditText		alipayEdit;			// 支付宝帐号
	public TextView		submitButton;		// 提交按钮

	public View			divider;
	public TextView 		titleText;

	/**
	 * Phone number forwarded by step one. It is null if the extra is absent, and it is sent with
	 * the identity data in onClickSubmit.
	 */
	public String 			phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.at_change_alipay);

		showMessage("实名认证");
		nameEdit 		= (EditText) findViewById(R.id.edt_real_name);
		idNumberEdit 	= (EditText) findViewById(R.id.edt_code);
		alipayEdit 		= (EditText) findViewById(R.id.edt_alipay);
		submitButton 	= (TextView) findViewById(R.id.tv_login_done);
		divider 		= findViewById(R.id.divider7);
		titleText 		= (TextView) findViewById(R.id.tv_title_xx);

		divider.setBackgroundColor(getResources().getColor(R.color.white_np));
		titleText.setTextColor(getResources().getColor(R.color.white_np));

		// All three watchers call updateSubmitState, so the submit button is enabled only while
		// every field is non-empty.
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		idNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		alipayEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});
	}

	@Override
	public boolean checkIntent(Intent intent) {
		phone = intent.getStringExtra("phone");
		return super.checkIntent(intent);
	}
	@Override
	public void onBackPressed(boolean dialogAlive) {
		Intent intent = new Intent();
		intent.putExtra("code", 0);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void updateSubmitState() {
		if (nameEdit.length() > 0 && idNumberEdit.length() > 0 && alipayEdit.length() > 0) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}


	public void onClickSubmit(View view) {
		KeyboardUtils.hideKeyboard(self);
		final String name 		= nameEdit.getText().toString();
		final String idNumber 	= idNumberEdit.getText().toString();
		final String alipay		= alipayEdit.getText().toString();

		// These checks repeat updateSubmitState's rule. Only the first empty field, checked in
		// name, ID, account order, gets a message.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show("请输入名字");
			return;
		}	else if (TextUtils.isEmpty(idNumber)) {
			ToastUtil.show("请输入身份证号");
			return;
		}	else if (TextUtils.isEmpty(alipay)) {
			ToastUtil.show("请输入支付宝账号");
			return;
		}

		TaskExecutor.executeTimed(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the executor thread, so the network call doesn't block the UI.
				String result = faceRepository.fetchSignedUrl(phone, name, idNumber, alipay);
				ApiResponse response = new ApiResponse();

				// checkResult fills response from the raw result. On success, token and biz_id are
				// read from its data, and optString gives an empty string for a missing key.
				if(CommonHttpManager.checkResult(response, result, false)){
					String token 	= response.getData().optString("token");
					String biz_id 	= response.getData().optString("biz_id");
					startNativeVerify(token, biz_id);
					LogUtil2.debug(tag, "profileAuth token");
				}else{
					// Failures are told apart by the server's result code: -1002 and -1001 get
					// their own messages, and any other code gets a generic one.
					switch (CommonHttpManager.getResultCode(result)){
					case -1002:
						ToastUtil.show("您已认证成功");
						break;
					case -1001:
						ToastUtil.show("支付宝账号已存在");
						break;
						default:
							ToastUtil.show("获取认证信息失败,请检查输入信息");
							break;
					}
				}
				LogUtil2.debug(tag, "profileAuth" + result);
			}
		});
	}

	// 发起端侧认证
    public final void startNativeVerify(final String token, final String biz_id) {
        // Called from the executor thread in onClickSubmit, so the SDK is started on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudRealIdentityTrigger.startVerifyByNative(FaceTwoStepActivity.this, token, createIdentityCallback(biz_id));
            }
        });
    }
    /**
     * bind_id receives the biz_id from onClickSubmit. Any audit result other than AUDIT_PASS,
     * AUDIT_FAIL or AUDIT_NOT leaves the screen unchanged.
     */
    public final ALRealIdentityCallback createIdentityCallback(final String bind_id) {
        return new ALRealIdentityCallback() {
            @Override
            public void onAuditResult(ALRealIdentityResult auditResult, String token) {
                Log.d("RPSDK", "ALRealIdentityResult:" + auditResult.audit);
                if (auditResult == ALRealIdentityResult.AUDIT_PASS) {
                    // On a pass, the binding is confirmed with the server off the UI thread. The
                    // code becomes 1 only if checkBinding returns true, otherwise 0, and the
                    // result is handled back on the UI thread.
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            boolean checkBind = faceRepository.checkBinding(bind_id);
                            int code = 0;
                            if (checkBind) {
                                code = 1;
                            }
                            LogUtil2.debug(tag, "profileAuthCallBack" + checkBind);
                            final int resultCode = code;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleAuthResult(resultCode);
                                }
                            });
                        }
                    });
                } else if (auditResult == ALRealIdentityResult.AUDIT_FAIL) {
                    handleAuthResult(0);
                } else if (auditResult == ALRealIdentityResult.AUDIT_NOT) {
                    handleAuthResult(0);
                }
            }
        };
    }

    public final void handleAuthResult(int param) {
        // Only code 1 finishes with a result for step one. Any other code relabels the button for
        // a retry and leaves the entered fields in place.
        switch (param) {
            case 1:
                Intent intent = new Intent();
                intent.putExtra("code", param);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                submitButton.setText("重新认证");
                ToastUtil.show("认证失败");
        }
    }
}
