/*
 * Marks the author as not followed by setting followState to 1. It restores the follow text and
 * unselected look without changing visibility, and posts event 1011 with the uid and new state.
 */
package com.qk.right.module.community;

import unnamed.EventDispatcher;
import unnamed.MessageEvent2;

class UnfollowRunnable implements Runnable {
    private final FollowCheckCallback callback;

    UnfollowRunnable(FollowCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.info.followState = 1;
        callback.listener.view.setText("关注");
        callback.listener.view.setSelected(false);
        EventDispatcher.getInstance().post(new MessageEvent2(1011,
                callback.listener.info.uid, callback.listener.info.followState));
    }
}
