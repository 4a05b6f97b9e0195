/*
 * Handles taps on a post's follow button. It reports a tracking event, then goes through
 * SessionManager's login check, whose FollowCheckCallback reads this listener's activity, item and
 * button to do the follow toggle.
 */
package com.qk.right.module.community;

import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.ShortAudioInfo;

import unnamed.EventTracker;
import unnamed.OnFooterClickListener;
import unnamed.SessionManager;

class FollowClickListener extends OnFooterClickListener {
    final BaseActivity activity;
    final ShortAudioInfo info;
    final TextView view;

    FollowClickListener(ShortAudioAdapter adapter, BaseActivity activity, ShortAudioInfo info, TextView view) {
        this.activity = activity;
        this.info = info;
        this.view = view;
    }

    @Override
    public void onViewClick(View view) {
        EventTracker.reportEvent("click_details_follow");
        // The callback and its runnables reach the item and button later through this listener, so
        // these fields are their shared state.
        SessionManager.getInstance().checkLogin(activity, new FollowCheckCallback(this));
    }
}
