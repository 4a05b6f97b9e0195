/*
 * Lets the user correct subtitle text segment by segment and returns it to the caller. The segment
 * list arrives as the serializable srtList extra and is shown in a vertical list through
 * CorrectAdapter, which edits the Segment objects in place. Confirm sends that same list back as
 * srtList with RESULT_OK; cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.qk.right.module.audiotool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import java.util.ArrayList;

import unnamed.EventTracker;
import unnamed.RecyclerLayouts;
import unnamed.Segment;
import unnamed.ToastUtil;

/**
 * 字幕订正
 */
public class ShortAudioToolCorrectActivity extends MyActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public CorrectAdapter correctAdapter;
    //取消按钮
    public Button cancelButton;
    //确认按钮
    public Button confirmButton;
    /**
     * Set from the srtList extra in checkIntent; it becomes null if the extra is missing.
     */
    public ArrayList<Segment>srtList=new ArrayList<>();

    @Override
    public void playExitAnimation() {
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_none);
    }
    @Override
    public void onInitViews() {
        showMessage("字幕订正");
        recyclerView = findViewById(R.id.recyclerView);
        correctAdapter=new CorrectAdapter(this);
        RecyclerLayouts.setupVerticalLinear(recyclerView, true);
        recyclerView.setAdapter(correctAdapter);

        cancelButton =  findViewById(R.id.cancel_button);
        confirmButton =  findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        correctAdapter.setItems(srtList);

    }

    @Override
    public boolean checkIntent(Intent intent) {
        srtList=(ArrayList<Segment>)intent.getSerializableExtra("srtList");
        return super.checkIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button: {
                EventTracker.recordEvent("click_publish_episode_revise_cancel");
                //finish editor
                finish();
                break;
            }
            case R.id.confirm_button: {
                EventTracker.recordEvent("click_publish_episode_revise_sure");
                // Confirm is refused with a toast when every label is empty, and also when the
                // list is empty.
                boolean isNullLabel = true;
                ArrayList<Segment> list = (ArrayList<Segment>) correctAdapter.getItems();
                for (Segment segment : list) {
                    if (!TextUtils.isEmpty(segment.getLabel())) {
                        isNullLabel = false;
                        break;
                    }
                }
                if (isNullLabel) {
                    ToastUtil.showToast("咦~一个字都没有");
                    // This break leaves the switch, so the activity stays open.
                    break;
                }
                //return caption list
                Intent intent = new Intent();
                // The same Segment objects the adapter edited are returned, so the caller receives
                // the corrected labels.
                intent.putExtra("srtList", list);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Called before super.onCreate so the screen slides in from the bottom; playExitAnimation
        // uses the same animation pair.
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_none);
        super.onCreate(bundle);
        initLayout(R.layout.qk_audio_text_edit);
    }
}
