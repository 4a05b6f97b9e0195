/*
 * Runs once login is required and met, and toggles the follow state of the clicked row's user
 * through AppActions.toggleFollow, passing the two tasks that update the row afterwards.
 */
package com.qk.right.module.me;

import unnamed.AppActions;
import unnamed.LoginCallback;

public class FollowConfirmCallback implements LoginCallback {

    public final FollowClickListener listener;

    public FollowConfirmCallback(FollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoggedIn() {
        // Status 1 is the value the adapter renders with the follow label.
        final boolean userFollow = listener.fansInfo.flowed == 1;
        AppActions.toggleFollow(MyFansRecyclerAdapter.getFollowActivity(listener.adapter),
                listener.fansInfo.uid,
                userFollow,
                0,
                new FollowSuccessTask(this),
                new UnfollowSuccessTask(this),
                false);
    }
}
