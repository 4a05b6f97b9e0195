/*
 * Lets the user write text to share, with a live character counter out of 200, behind a cancel
 * confirmation and a submit check. Going back with text entered asks before discarding it; with no
 * text the screen closes at once. The top-right button refuses empty text, then starts an
 * ActivityTask whose result decides whether to show the success toast and close. checkIntent reads
 * the type and id extras without keeping them and always accepts the intent.
 */
package com.qk.right.module.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.ActivityTask;
import unnamed.PromptDialog;
import unnamed.ToastUtil;

public class ShareContentActivity extends MyActivity {

    /**
     * Shows the current length against 200.
     */
    public TextView countText;

    public EditText contentInput;

    @Override
    public boolean checkIntent(Intent intent) {
        // Both extras are read but the values are dropped; returning true accepts every intent.
        intent.getIntExtra("type", 0);
        intent.getLongExtra("id", 0);
        return true;
    }

    @Override
    public void onInitViews() {
        showTitleAndMessage("取消", "发布", "确定");

        contentInput = (EditText) findViewById(R.id.content_input);
        countText = (TextView) findViewById(R.id.num_count_text);
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 57 characters shows 57/200 in grey; only a length of exactly 200 turns
                // it red.
                countText.setText(s.length() + "/200");
                countText.setTextColor(s.length() == 200 ? 0xffff0000 : 0xffbbbbbb);
            }
        });

    }

    @Override
    public void onBack(boolean systemBack) {

        // Only non-empty text triggers the prompt; its confirm button finishes the screen, and its
        // cancel button has no listener.
        if (!TextUtils.isEmpty(contentInput.getText().toString())) {
            new PromptDialog(self, R.style.AlertDialogStyle, false,
                    "提示", "取消后，您已填写的内容会丢失，您是否确认要取消", "取消", null, "确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            }, true).show();
        } else {
            finish();
        }
    }

    @Override
    public void onClickTopRight(View v) {

        // Empty text never reaches the task.
        if (TextUtils.isEmpty(contentInput.getText().toString())) {
            ToastUtil.show("内容不能为空");
            return;
        }

        // The task's result goes to onSuccess, which closes the screen only after the success
        // toast.
        new ActivityTask(self) {

            @Override
            public Object doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(final View view, final Object result) {
                if ((Boolean) result) {
                    ToastUtil.show("分享成功");
                    ShareContentActivity.this.finish();
                }
            }
        };

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_share_content);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRelease() {
    }


}
