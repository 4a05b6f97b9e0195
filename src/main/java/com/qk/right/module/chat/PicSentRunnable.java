/*
 * Finishes a new picture on the UI thread after upload. The message's url and database row move to
 * the remote url, the bitmap is cached under it, and the message goes to chatSession, which is the
 * first time it is sent.
 */
package com.qk.right.module.chat;

import com.qk.right.base.MyActivity;

import unnamed.ActionInfo;
import unnamed.BitmapLoader;
import unnamed.ImageUtils;
import unnamed.MsgRepository;

public class PicSentRunnable implements Runnable {

    public final PicOssCallback callback;

    public PicSentRunnable(PicOssCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        ActionInfo msg = callback.uploadRunnable.sendTask.message;
        // 图片名更新为上传后的地址
        msg.url = callback.url;
        // 更新数据库中的图片地址
        MsgRepository.updateChatMsgPic(msg.cmId, callback.url);
        // 缓存图片
        MyActivity activity = callback.uploadRunnable.sendTask.chatActivity.getSelf();
        BitmapLoader.cacheBitmap(activity, callback.url, true, callback.uploadRunnable.sendTask.bitmap);
        // The bitmap cache was filled under the remote url just before this call.
        ImageUtils.deleteImage(callback.uploadRunnable.sendTask.chatActivity.getSelf(), callback.url);
        callback.uploadRunnable.sendTask.chatActivity.chatSession.sendMessage(msg);
    }
}
