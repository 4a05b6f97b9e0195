/*
 * Runs after the login check passes and toggles following of the item's author: it follows when
 * followState is 1 or lower and unfollows otherwise. Two runnables update the button afterwards.
 */
package com.qk.right.module.community;

import unnamed.AppActions;
import unnamed.LoginCallback;

class FollowCheckCallback implements LoginCallback {
    final FollowClickListener listener;

    FollowCheckCallback(FollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoggedIn() {
        boolean follow = listener.info.followState <= 1;
        AppActions.toggleFollow(listener.activity, listener.info.uid,
                follow, 0, new FollowedRunnable(this), new UnfollowRunnable(this), false);
    }
}
