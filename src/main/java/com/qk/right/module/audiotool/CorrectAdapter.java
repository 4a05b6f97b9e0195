/*
 * Binds each subtitle segment to an editable row: the text box shows the segment's label and
 * writes edits back to it, and a second text shows its duration. Edits go straight into the
 * Segment objects held by the adapter, so whoever owns that list sees the changes without a save
 * step. One TextWatcher per row is kept in the EditText's tag so it can be swapped when the row is
 * rebound.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;

import unnamed.EventTracker;
import unnamed.KeyboardUtils;
import unnamed.Segment;

public class CorrectAdapter extends RecyclerViewAdapter<Segment> {

    public CorrectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemType(int position, Segment data) {
        return R.layout.item_short_audio_correct;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Segment data, int index) {

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int pos) {
        Segment segment = getItem(pos);
        EditText editText = (EditText) holder.findView(R.id.edit_text);
        TextView timeText = (TextView) holder.findView(R.id.time_text);

        // Rows are recycled, so the watcher from the previous binding is detached before setText;
        // otherwise setText would write this label into the old segment, and watchers would pile
        // up on the view.
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }

        editText.setText(segment.getLabel());
        // Duration is divided by 1000 and truncated to whole seconds, e.g. 7500 becomes 7 and
        // shows as 00:07.
        timeText.setText(String.format("00:%02d", (int) (segment.getDuration() / 1E3f)));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty edit stores an empty string rather than leaving the old label.
                segment.setLabel(s.length() > 0 ? s.toString() : "");
            }
        };

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    EventTracker.recordEvent("click_publish_episode_revise_identify");
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Enter hides the keyboard and is consumed, so it never inserts a line break.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtils.hideKeyboard(editText);
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
    }
}
