/*
 * Marks the author as followed by setting followState to 2. It gives the button the
 * already-followed text and selected look, hides the button, and posts event 1011 with the uid and
 * new state.
 */
package com.qk.right.module.community;

import android.view.View;

import unnamed.EventDispatcher;
import unnamed.MessageEvent2;

class FollowedRunnable implements Runnable {
    private final FollowCheckCallback callback;

    FollowedRunnable(FollowCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.info.followState = 2;
        callback.listener.view.setVisibility(View.GONE);
        callback.listener.view.setText("已关注");
        callback.listener.view.setSelected(true);
        EventDispatcher.getInstance().post(new MessageEvent2(1011,
                callback.listener.info.uid, callback.listener.info.followState));
    }
}
