/*
 * Edits the signature note through the object shared as `ProfileEditActivity.profile`. Save
 * submits the current input off the UI thread. On success it writes the note into both profile
 * copies, persists it and finishes with RESULT_OK, which makes the edit screen's case 1 redraw the
 * note and its alignment. A back press with text that differs from `profile.note` shows a dialog:
 * 下次吧 leaves without saving, and 帮我存好 submits the note. A counter shows how many of 80 characters
 * are left.
 */
package com.qk.right.module.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import unnamed.PromptDialog;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * 编辑个性签名
 */
public class ProfileNoteActivity extends MyActivity {
    public TextView countView;
    public EditText noteInput;

    /**
     * The note is read from the input inside the Runnable, so the submitted text is whatever the
     * field holds when the task runs. Only a result of 1 counts as success.
     */
    public final void submitNote() {
        showLoadingMessage("正在提交更新，请稍候...");

        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("note", noteInput.getText().toString());
                    params.put("uid", MyInfo.getUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ProfileManager api = ProfileManager.getInstance();

                int code = api.submitProfile(params);
                if (code == 1) {
                    cancelLoading();

                    ProfileEditActivity.profile.note = noteInput.getText().toString();
                    MyInfo.getProfile().note = noteInput.getText().toString();
                    ProfileEditActivity.profile.saveProfile();

                    ToastUtil.show("更新成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Failure keeps the screen open with the typed text intact, and the note goes
                    // back to the saved one, so a later back press asks again.
                    ProfileEditActivity.profile.note = MyInfo.getProfile().note;
                    dismissLoadingDelayed();
                }
            }
        });
    }

    @Override
    public void onInitViews() {
        initTitle("个性签名", "保存");

        countView = (TextView) findViewById(R.id.ett_count);
        // Starts as the saved note's length, but the setText in onInitData fires afterTextChanged,
        // which replaces it with the remaining count. For example, a 20-character note shows 60.
        countView.setText(Integer.toString(MyInfo.getProfile().note.length()));

        noteInput = (EditText) findViewById(R.id.et_input);
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining characters out of 80. For example, 25 typed characters show 55.
                countView.setText(Integer.toString(80 - s.length()));
            }
        });
    }

    @Override
    public void onClickTopRight(View view) {
        KeyboardUtils.hideKeyboard(self);
        // The keyboard is hidden first so it does not stay over the loading message.
        submitNote();
    }

    @Override
    public void onInitData() {
        String text = ProfileEditActivity.profile.note;

        if (text != null) {
            noteInput.setText(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_profile_note);
        Log.i("devtag","profile  "+this.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBack(boolean animate) {
        KeyboardUtils.hideKeyboard(self);
        final String content = noteInput.getText().toString();

        // Any difference from the stored note opens the dialog; if the text matches, the screen
        // closes directly.
        if (!ProfileEditActivity.profile.note.equals(content)) {
            PromptDialog dlg = new PromptDialog(self, R.style.style_common_dialog, false, true, "提示",
                    "小主，你的个性签名还没保存哟～", "下次吧", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, "帮我存好", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // profile.note is set before the request; a failed request sets it back.
                    ProfileEditActivity.profile.note = content;
                    submitNote();
                }
            }, true);

            dlg.show();
        } else {
            finish();
        }
    }
}
