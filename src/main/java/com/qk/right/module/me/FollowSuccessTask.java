/*
 * Marks the clicked row as followed: it stores status 2 in the shared row data, switches the
 * button to the followed label and selected state, then posts event code 1011 with the uid and new
 * status.
 */
package com.qk.right.module.me;

import unnamed.EventCenter;
import unnamed.MessageEvent2;

public class FollowSuccessTask implements Runnable {
    public final FollowConfirmCallback confirmCallback;

    public FollowSuccessTask(FollowConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public void run() {
        confirmCallback.listener.fansInfo.flowed = 2;
        confirmCallback.listener.fansHolder.followButton.setText("已关注");
        confirmCallback.listener.fansHolder.followButton.setSelected(true);
        EventCenter.getInstance().post(new MessageEvent2(1011, confirmCallback.listener.fansInfo.uid, confirmCallback.listener.fansInfo.flowed));
    }
}
