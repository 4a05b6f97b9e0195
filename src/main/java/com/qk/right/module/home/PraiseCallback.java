/*
 * Runs once SessionManager's login check passes. It drops the action if a praise request for this
 * click listener is already in flight; otherwise it starts a PraiseRequest.
 */
package com.qk.right.module.home;

import unnamed.LoginCallback;

public class PraiseCallback implements LoginCallback {
    public final PraiseClickListener clickListener;

    public PraiseCallback(PraiseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLoggedIn() {
        if (clickListener.requesting) {
            return;
        }
        // Set before the request starts; PraiseRequest.onComplete clears it.
        clickListener.requesting = true;
        new PraiseRequest(this, clickListener.activity, false);
    }
}
