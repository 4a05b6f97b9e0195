package com.qk.right.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import unnamed.DensityUtils2;
import unnamed.PublicDbStore;
import unnamed.UserPrefs;

/**
 * Prompter board (提词板) at the top of the record screen: the user writes or pastes what he wants
 * to read while recording. The text is kept (PublicDbStore "record_board_text") and comes back the
 * next time; until the board is first used it shows how to use it.
 */
public class TopRecordView extends FrameLayout {

    public static final String KEY_TEXT = "record_board_text";

    public Activity activity;
    public ScrollView scrollView;
    public EditText boardText;

    public TopRecordView(Context context) {
        super(context);
    }

    public TopRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        this.activity = activity;
        removeAllViews();
        scrollView = new ScrollView(getContext());
        scrollView.setFillViewport(true);
        boardText = new EditText(getContext());
        boardText.setBackgroundColor(Color.TRANSPARENT);
        boardText.setTextColor(Color.WHITE);
        boardText.setHintTextColor(0x80ffffff);
        boardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        boardText.setLineSpacing(DensityUtils2.dp2px(6), 1f);
        boardText.setGravity(Gravity.TOP | Gravity.START);
        int padding = DensityUtils2.dp2px(15);
        boardText.setPadding(padding, padding, padding, padding);
        boardText.setHint(UserPrefs.isBoard()
                ? "提词板：把要说的内容写在这里，录音时照着读，避免忘词尴尬"
                : "在这里输入提词内容");
        scrollView.addView(boardText, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        boardText.setText(PublicDbStore.get(KEY_TEXT));
        boardText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                PublicDbStore.save(KEY_TEXT, s.toString());
                if (UserPrefs.isBoard()) {
                    // the board has been used: no more usage hint
                    UserPrefs.clearBoard();
                }
            }
        });
    }

    /**
     * Shows the kept text again (from the top) when the screen comes back.
     */
    public void refresh() {
        if (boardText == null) {
            return;
        }
        String text = PublicDbStore.get(KEY_TEXT);
        if (!TextUtils.equals(text, boardText.getText())) {
            boardText.setText(text);
        }
        scrollView.scrollTo(0, 0);
    }
}
