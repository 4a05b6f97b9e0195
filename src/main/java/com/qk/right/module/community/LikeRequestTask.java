/*
 * Sends the like or unlike request for one post in the background. On success it flips the local
 * like state, adjusts the count, animates the button and updates the row, either through the
 * adapter or directly. A sticky event 1003 carries the id, new state and count.
 */
package com.qk.right.module.community;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import unnamed.ActivityTask;
import unnamed.AppActions;
import unnamed.ApiClient;
import unnamed.EventDispatcher;
import unnamed.MessageEvent2;

class LikeRequestTask extends ActivityTask {
    private final LikeCheckCallback callback;

    LikeRequestTask(LikeCheckCallback callback, BaseActivity activity, boolean background) {
        super(activity, background);
        this.callback = callback;
    }

    @Override
    public Object doInBackground() {
        // Asks for the opposite of the current isPraise, so the request means unlike when the post
        // is already liked.
        return ApiClient.getInstance().submitFlag(!callback.listener.info.isPraise, 1,
                callback.listener.info.id);
    }

    @Override
    public void onSuccess(View view, Object result) {
        boolean like = (boolean) result;

        if (like) {
            callback.listener.info.isPraise = !callback.listener.info.isPraise;
            // Example: praiseNum 10 with isPraise false becomes isPraise true and praiseNum 11;
            // the next success takes it back to 10.
            callback.listener.info.praiseNum += callback.listener.info.isPraise ? 1 : -1;

            callback.listener.likeButton.playLikeAnimation(callback.listener.info.isPraise);
            // With an adapter, payload 5 makes ShortAudioAdapter rebind only the like views at
            // this position; otherwise the captured button and count view are set by hand.
            if (callback.listener.recyclerAdapter != null) {
                callback.listener.recyclerAdapter.notifyItemChanged(callback.listener.position, 5);
            } else {
                callback.listener.likeButton.setLiked(callback.listener.info.isPraise);
                callback.listener.countView.setText(AppActions.formatLikeCount(callback.listener.info.praiseNum));
            }

            EventDispatcher.getInstance().postSticky(new MessageEvent2(1003,
                    callback.listener.info.id, callback.listener.info.isPraise, callback.listener.info.praiseNum));
        }
    }

    @Override
    public void onComplete(View view, Object result) {
        // Resets the loading flag set by LikeCheckCallback so later taps can start a request
        // again.
        callback.listener.loading = false;
    }
}
