/*
 * Submits a chosen list cover through the activity's ProfileManager by id and URL, then casts the
 * result to a long tag and hands it, with the same id and URL, to the activity's saveCover.
 */
package com.qk.right.module.profile;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import unnamed.ActivityTask;

public class ConfirmTask extends ActivityTask {
    public final ConfirmClickListener listener;
    public ConfirmTask(ConfirmClickListener listener, BaseActivity activity, String message) {
        super(activity, message);
        this.listener = listener;
    }

    @Override
    public Object doInBackground() {
        return listener.activity.service.updateCover(listener.info.id, listener.info.url);
    }

    @Override
    public void onSuccess(View view, Object res) {
        long tag = (long) res;
        listener.activity.saveCover(tag, listener.info.id, listener.info.url);
    }
}
