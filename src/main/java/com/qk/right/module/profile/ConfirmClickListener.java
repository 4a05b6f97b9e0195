/*
 * Click handler for the cover confirmation dialog: each click starts a ConfirmTask carrying the
 * chosen cover and the hosting activity's dialog activity.
 */
package com.qk.right.module.profile;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener{
    public final ProfileCoverActivity activity;
    public final ProfileCoverInfo info;

    public ConfirmClickListener(ProfileCoverActivity activity, ProfileCoverInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        new ConfirmTask(this, activity.getDialogActivity(), "请稍后...");
    }
}
