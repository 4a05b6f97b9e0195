/*
 * Edits the nickname on the object shared through `ProfileEditActivity.profile`, so that field
 * must be loaded before this screen opens. Save (top right) trims or formats the input, rejects
 * empty text and submits it off the UI thread. On success it writes the name into both profile
 * copies, persists it and finishes with RESULT_OK. The edit screen then redraws the name from the
 * shared object under request code 2. On failure the screen stays open with the typed text.
 */
package com.qk.right.module.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.account.MyInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.KeyboardUtils;
import unnamed.ProfileManager;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * 编辑昵称
 */
public class ProfileNameActivity extends MyActivity {
    public EditText nameInput;

    @Override
    public void onInitViews() {
        initTitle("昵称", "保存");

        TextView countView = (TextView) findViewById(R.id.ett_count);
        nameInput = (EditText) findViewById(R.id.et_input);

        // Consumes the action only when it comes from an Enter key event, so Enter is not handled
        // any further; other editor actions are left to the default handling.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    @Override
    public void onInitData() {
        String text = ProfileEditActivity.profile.name;

        if (text != null) {
            nameInput.setText(text);
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // The length check runs on the formatted text, so input that formatting empties is
        // rejected like a blank field.
        String text = KeyboardUtils.formatInput(nameInput.getText().toString());

        if (text.length() == 0) {
            ToastUtil.show("昵称不能为空");
            return;
        }

        KeyboardUtils.hideKeyboard(self);
        submitName(text);
    }

    /**
     * 提交个人昵称
     */
    public final void submitName(final String name) {
        showLoadingMessage("正在提交更新，请稍候...");

        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();

                try {
                    params.put("name", name);
                    params.put("uid", MyInfo.getUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ProfileManager api = ProfileManager.getInstance();

                if (api.submitProfile(params) == 1) {
                    // The loading message is cleared before the shared profile is updated and the
                    // screen closes; a failed submit clears it with a delay and keeps the screen
                    // open.
                    cancelLoading();

                    ProfileEditActivity.profile.name = name;

                    MyInfo.getProfile().name = name;
                    ProfileEditActivity.profile.saveProfile();
                    ToastUtil.show("更新成功");
                    // RESULT_OK is what makes the edit screen's case 2 redraw the name.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dismissLoadingDelayed();
                }
            }
        });
    }

    public void onClickClean(View view) {
        nameInput.setText("");
        nameInput.requestFocus();
        // Clearing the field also focuses it and brings up the keyboard so the user can retype at
        // once.
        KeyboardUtils.showKeyboard(nameInput);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_profile_name);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBack(boolean animate) {
        KeyboardUtils.hideKeyboard(self);
        finish();
    }
}
