/*
 * Background step behind a tap on a type-1 (recommend) card. doInBackground asks
 * WorkDataRepository for a list keyed by the tapped item's id, with argument 1. onSuccess then
 * builds a new list with the tapped item first and the fetched items after it. It posts event 1001
 * with position 0, the adapter's type and user id, and opens ShortAudioPageActivity.
 */
package com.qk.right.module.home;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.module.community.ShortAudioPageActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityTask;
import unnamed.EventDispatcher;
import unnamed.MessageEvent2;
import unnamed.WorkDataRepository;

public final class AudioPageLoader extends ActivityTask {
    public final AudioItemClickListener listener;

    public AudioPageLoader(AudioItemClickListener l, BaseActivity activity, boolean foreground) {
        super(activity, foreground);
        this.listener = l;
    }

    @Override
    public Object doInBackground() {
        return WorkDataRepository.getInstance().getUserAudioList(listener.info.id, 1);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(View contentView, Object object) {
        // The tapped item goes at index 0, so the position 0 posted below points at it.
        List<ShortAudioInfo> items = new ArrayList<>();
        items.add(listener.info);
        // This unchecked cast expects doInBackground's result to be a List of ShortAudioInfo.
        items.addAll((List<ShortAudioInfo>) object);
        EventDispatcher.getInstance().post(new MessageEvent2(1001,
                listener.adapter.type, 0, items, listener.adapter.userId));
        ContentsAdapter.activityOf(listener.adapter).startActivityPage(ShortAudioPageActivity.class);
    }
}
