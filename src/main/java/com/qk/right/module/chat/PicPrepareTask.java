/*
 * First step of resending a picture that still has a local name, run on a TaskExecutor thread. It
 * loads the bitmap cached under path, writes it to a temporary file, compresses it and starts
 * PicFileSendTask.
 */
package com.qk.right.module.chat;

import android.graphics.Bitmap;

import java.io.File;

import unnamed.ActionInfo;
import unnamed.BitmapLoader;
import unnamed.ImageUtils;
import unnamed.ToastUtil;

public class PicPrepareTask implements Runnable {

    public final ChatActivity chatActivity;
    public final String path;
    public final ActionInfo message;

    public PicPrepareTask(ChatActivity chatActivity, String path, ActionInfo msg) {
        this.chatActivity = chatActivity;
        this.path = path;
        this.message = msg;
    }

    @Override
    public void run() {

        try {

            // A missing bitmap, a failed compress or a result of 1024 bytes or less stops without
            // a message; only a failed temporary save shows a toast.
            final Bitmap bitmap = BitmapLoader.loadBitmap(chatActivity.getSelf(), path, false);

            if (bitmap != null) {
                File input = ImageUtils.saveTempBitmap(path, bitmap);

                if (input == null) {
                    ToastUtil.show("存储空间不足");
                    return;
                }

                // 图片文件压缩失败，不能发送
                if (!ImageUtils.compressImageFile(input, 80)) {
                    return;
                }

                // 图片质量极差，不能发送
                if (input.length() <= 1024) {
                    return;
                }

                // The message row already exists, so the later steps update that same ActionInfo
                // in place.
                new PicFileSendTask(this, chatActivity.getSelf(), "请稍后...", false, input, bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
