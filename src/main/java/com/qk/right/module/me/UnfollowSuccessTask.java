/*
 * Marks the clicked row as not followed: it stores status 1 in the shared row data, resets the
 * button to the follow label and unselected state, then posts event code 1011 with the uid and new
 * status.
 */
package com.qk.right.module.me;

import unnamed.EventCenter;
import unnamed.MessageEvent2;

public class UnfollowSuccessTask implements Runnable {

    public final FollowConfirmCallback confirmCallback;

    public UnfollowSuccessTask(FollowConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public void run() {
        confirmCallback.listener.fansInfo.flowed = 1;
        confirmCallback.listener.fansHolder.followButton.setText("关注");
        confirmCallback.listener.fansHolder.followButton.setSelected(false);
        EventCenter.getInstance().post(new MessageEvent2(1011, confirmCallback.listener.fansInfo.uid, confirmCallback.listener.fansInfo.flowed));
    }
}
