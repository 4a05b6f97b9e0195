/*
 * Bottom input bar for entering subtitle text. show() animates it in, opens the keyboard and
 * preloads the selected subtitle's text. The confirm button or the Enter key passes the trimmed
 * text to CompleteListener, while empty input only shows a toast. A keyboard watcher raises the
 * input panel by the keyboard height and drops it back when the keyboard closes. Tapping the root
 * area calls hide(), which clears the text, closes the keyboard and animates out; confirming does
 * not hide the bar by itself.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.utils.viewanimator.ViewAnimator;

import unnamed.EventTracker;
import unnamed.KeyboardUtils;
import unnamed.SoftKeyboardWatcher;
import unnamed.SubTitleController;
import unnamed.ToastUtil;

public class BottomEditView extends FrameLayout {

    public EditText editText;
    public ImageView confirmButton;
    public MyActivity activity;
    public View rootView;
    public View bottomPanel;

    public interface CompleteListener {
        void onComplete(String content);
    }

    public CompleteListener listener;

    public BottomEditView(@NonNull Context context) {
        this(context, null);
    }

    public BottomEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be a MyActivity; the keyboard watcher attaches to it.
        activity = (MyActivity)context;
        rootView = LayoutInflater.from(context).inflate(R.layout.bottom_bar_edit, null);
        addView(rootView);
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        editText = rootView.findViewById(R.id.et_content);
        confirmButton = rootView.findViewById(R.id.iv_confirm);
        bottomPanel = rootView.findViewById(R.id.ll_bottom);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed before the empty check, so input of only spaces counts as empty.
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show("请输入字幕");
                    return;
                } else {
                    listener.onComplete(text);
                }
            }
        });
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Every Enter event is consumed, down or up, so the action runs once per
                    // press, on the down event.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Recorded on every Enter key press, even for empty text or with no listener.
                    EventTracker.recordEvent("click_publish_captions_panel_sure");
                    // With no listener the Enter press is consumed with no further effect.
                    if (listener != null) {
                        String text = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.show("请输入字幕");
                            return true;
                        } else {
                            listener.onComplete(text);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        observeKeyboard();
    }

    public void setListener(CompleteListener listener) {
        this.listener = listener;
    }

    public final void observeKeyboard() {
        SoftKeyboardWatcher.attach(activity, new SoftKeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                int[] positions = new int[2];
                bottomPanel.getLocationOnScreen(positions);
                final LayoutParams params = (LayoutParams) bottomPanel.getLayoutParams();
                // A bottom margin equal to the keyboard height lifts the panel just above the
                // keyboard; requestLayout applies the changed params.
                params.bottomMargin = height;
                bottomPanel.requestLayout();
            }

            @Override
            public void onKeyboardHidden(int height) {
                final LayoutParams params = (LayoutParams) bottomPanel.getLayoutParams();
                params.bottomMargin = 0;
                bottomPanel.requestLayout();
            }
        });
    }

    public void show(SubTitleController subtitleController) {
        ViewAnimator.animateIn(this, 250);
        setVisibility(VISIBLE);
        // 打开键盘
        KeyboardUtils.showKeyboard(editText); // 自动弹出键盘
        // 绑定上次编辑内容
        if (!subtitleController.getSelected().isEmpty()) {
            editText.setText(subtitleController.getSelected().getText() + "");
        }
    }

    public void hide() {
        // Clearing here means the next show() starts blank unless a subtitle is selected.
        editText.setText("");
        KeyboardUtils.hideKeyboard(editText);
        ViewAnimator.animateOut(this, 250);
    }
}
