/*
 * Upload step for a new picture from sendPhotoMessage. The message row, database entry and bitmap
 * cache already exist when this task is created; the background step fetches an OSS signature, and
 * success hands it to PicUploadRunnable on TaskExecutor.
 */
package com.qk.right.module.chat;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import java.io.File;

import unnamed.ActionInfo;
import unnamed.ActivityTask;
import unnamed.ImageUtils;
import unnamed.OssSignatureManager;
import unnamed.TaskExecutor;

public class PicSendTask extends ActivityTask {

    public final ChatActivity chatActivity;
    public final String fileName;
    public final boolean saveFile;
    public final Bitmap bitmap;
    public final File file;
    public final ActionInfo message;

    public PicSendTask(ChatActivity chatActivity,
                       BaseActivity activity, String message, boolean bCancel,
                       String fileName, boolean saveFile, Bitmap bitmap, File file, ActionInfo msg) {
        super(activity, message, bCancel);
        this.chatActivity = chatActivity;
        this.fileName = fileName;
        this.saveFile = saveFile;
        this.bitmap = bitmap;
        this.file = file;
        this.message = msg;
    }

    @Override
    public Object doInBackground() {
        Log.i("devlog", "ChatActivity sendPic " + fileName);
        // 保存图片文件
        if (saveFile) {
            // Camera photos (saveFile true) are first written to a file under fileName; album
            // copies already exist on disk.
            ImageUtils.saveBitmapToFile(chatActivity.getSelf(), fileName, bitmap);
        }
        return OssSignatureManager.getInstance().getOssSignature();
    }

    @Override
    public void onSuccess(View sharedView, final Object signature) {
        TaskExecutor.executeTimed(new PicUploadRunnable(this, signature));
    }

}
