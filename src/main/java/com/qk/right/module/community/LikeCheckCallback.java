/*
 * After login passes, starts a LikeRequestTask unless the listener's loading flag shows one is
 * running. The task's onComplete clears the flag, so taps during a request are dropped.
 */
package com.qk.right.module.community;

import unnamed.LoginCallback;

class LikeCheckCallback implements LoginCallback {
    final LikeClickListener listener;

    LikeCheckCallback(LikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoggedIn() {
        if (listener.loading) {
            return;
        }
        listener.loading = true;
        new LikeRequestTask(this, listener.activity, false);
    }
}
