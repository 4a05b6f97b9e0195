/*
 * Finishes a resent picture on the UI thread after upload. The message's url and database row move
 * from the local "chatpic" name to the remote url, the bitmap is cached under that url, and the
 * message goes to chatSession.
 */
package com.qk.right.module.chat;

import com.qk.right.base.MyActivity;

import unnamed.ActionInfo;
import unnamed.BitmapLoader;
import unnamed.ImageUtils;
import unnamed.MsgRepository;

public class PicFileSentRunnable implements Runnable {

    public final PicFileOssCallback callback;

    public PicFileSentRunnable(PicFileOssCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        ActionInfo msg = callback.uploadRunnable.sendTask.prepareTask.message;
        // 图片名更新为上传后的地址
        msg.url = callback.url;
        // 更新数据库中的图片地址
        MsgRepository.updateChatMsgPic(msg.cmId, callback.url);
        // 缓存图片
        MyActivity activity = callback.uploadRunnable.sendTask.prepareTask.chatActivity.getSelf();
        BitmapLoader.cacheBitmap(activity, callback.url, true, callback.uploadRunnable.sendTask.bitmap);
        ImageUtils.deleteImage(callback.uploadRunnable.sendTask.prepareTask.chatActivity.getSelf(), callback.url);
        // With the remote url in place, a later onItemUpdated no longer matches the "chatpic"
        // prefix and sends the message directly.
        callback.uploadRunnable.sendTask.prepareTask.chatActivity.chatSession.sendMessage(msg);
    }
}
