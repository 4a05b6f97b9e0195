/*
 * Background praise toggle. doInBackground sends the opposite of the item's current isPraise, with
 * 1 and the item id, through ApiClient.submitFlag. On a true result it flips isPraise, moves
 * praiseNum by one and refreshes either the whole adapter or just the praise TextView. onComplete
 * clears the requesting flag so the next tap can send again.
 */
package com.qk.right.module.home;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import unnamed.ActivityTask;
import unnamed.ApiClient;
import unnamed.AppActions;

public class PraiseRequest extends ActivityTask {
    public final PraiseCallback callback;

    public PraiseRequest(PraiseCallback callback, BaseActivity activity, boolean foreground) {
        super(activity, foreground);
        this.callback = callback;
    }

    @Override
    public Object doInBackground() {
        // info is not changed until onSuccess, so the flag sent is the desired new state.
        return ApiClient.getInstance().submitFlag(!callback.clickListener.info.isPraise, 1, callback.clickListener.info.id);
    }

    @Override
    public void onSuccess(View contentView, Object object) {
        // The background result is unboxed as a Boolean; a false result leaves the item unchanged.
        final boolean success = (Boolean) object;
        if (success) {
            callback.clickListener.info.isPraise = !this.callback.clickListener.info.isPraise;
            // For example, an unpraised item with 5 likes becomes praised with 6, and tapping
            // again brings it back to 5.
            callback.clickListener.info.praiseNum += callback.clickListener.info.isPraise ? 1 : -1;
            // ContentsAdapter.bindPraise always passes an adapter, so its cards take the
            // full-refresh path; the TextView path is used when recyclerAdapter is null.
            if (callback.clickListener.recyclerAdapter != null) {
                callback.clickListener.recyclerAdapter.notifyDataSetChanged();
            } else {
                callback.clickListener.praiseView.setSelected(callback.clickListener.info.isPraise);
                callback.clickListener.praiseView.setText(AppActions.formatLikeCount(callback.clickListener.info.praiseNum));
            }
        }
    }

    @Override
    public void onComplete(View contentView, Object object) {
        // Clears the flag set in PraiseCallback so a later tap can start a new request.
        callback.clickListener.requesting = false;
    }
}
