/*
 * Handles taps on a post's like button. It reports a like event with the content id, whether this
 * tap likes or unlikes, and the adapter's recommend flag, then runs the login check; its
 * LikeCheckCallback starts the request. The fields are shared state that the callback and
 * LikeRequestTask read and update after the network call.
 */
package com.qk.right.module.community;

import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.view.likebutton.LikeButton;

import java.util.HashMap;
import java.util.Map;

import unnamed.EventTracker;
import unnamed.SessionManager;

class LikeClickListener implements View.OnClickListener {
    final ShortAudioInfo info;
    final BaseActivity activity;
    /**
     * True while a like request is in flight; set by LikeCheckCallback and cleared by
     * LikeRequestTask.onComplete.
     */
    boolean loading;
    final LikeButton likeButton;
    final TextView countView;
    final ShortAudioAdapter shortAdapter;
    final RecyclerViewAdapter recyclerAdapter;
    final int position;

    LikeClickListener(ShortAudioAdapter shortAdapter, ShortAudioInfo info, BaseActivity activity,
                      LikeButton likeButton, RecyclerViewAdapter recyclerAdapter, int position, TextView countView) {
        this.shortAdapter = shortAdapter;
        this.info = info;
        this.activity = activity;
        this.likeButton = likeButton;
        this.recyclerAdapter = recyclerAdapter;
        this.position = position;
        this.countView = countView;
    }

    @Override
    public void onClick(View view) {
        // type is 2 when the post is already liked, so this tap unlikes, and 1 when it is not.
        int type = info.isPraise ? 2 : 1;
        Map<String, String> params = new HashMap<>();
        params.put("content_id", String.valueOf(info.id));
        params.put("type", String.valueOf(type));
        // Only recommend equal to 1 reports true; every other value reports false.
        if (shortAdapter.recommend == 1) {
            params.put("recommend", "true");
        } else {
            params.put("recommend", "false");
        }
        EventTracker.reportEventWithParams("click_details_like", params);
        SessionManager.getInstance().checkLogin(activity, new LikeCheckCallback(this));
    }
}
