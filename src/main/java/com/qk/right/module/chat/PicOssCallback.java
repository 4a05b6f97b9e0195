/*
 * Completes a new picture upload started by PicUploadRunnable. Success posts PicSentRunnable with
 * the public url to the UI thread; failure logs both exceptions, sets the message's database state
 * to -1 and, while a send callback is registered with chatSession, marks the row failed through
 * onUserNoteSaved.
 */
package com.qk.right.module.chat;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import unnamed.MsgRepository;

public class PicOssCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    /**
     * The message, activity and bitmap are reached through uploadRunnable.sendTask.
     */
    public final PicUploadRunnable uploadRunnable;
    public final String url;

    public PicOssCallback(PicUploadRunnable uploadRunnable, String url) {
        this.uploadRunnable = uploadRunnable;
        this.url = url;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        uploadRunnable.sendTask.chatActivity.getSelf().runOnUiThread(new PicSentRunnable(this));
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // 请求异常
        Log.i("devlog", "OSSAsyncTask onFailure clientException " + (clientException == null ? null : clientException.getMessage()));
        Log.i("devlog", "OSSAsyncTask onFailure serviceException " + (serviceException == null ? null : serviceException.getMessage()));
        // The database is updated first, so the failure is stored even when no activity is
        // registered to show it.
        MsgRepository.updateChatMsgState(uploadRunnable.sendTask.message.cmId, 0L, -1, null);
        // 通知发送失败
        if (uploadRunnable.sendTask.chatActivity.chatSession.sendCallback != null) {
            try {
                uploadRunnable.sendTask.chatActivity.onUserNoteSaved(uploadRunnable.sendTask.message.cmId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
