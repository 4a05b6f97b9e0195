/*
 * Second step of resending a local picture. The background step fetches an OSS signature; on
 * success it is handed, together with the prepared file and bitmap, to PicFileUploadRunnable on
 * TaskExecutor.
 */
package com.qk.right.module.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import java.io.File;

import unnamed.ActivityTask;
import unnamed.OssSignatureManager;
import unnamed.TaskExecutor;

public class PicFileSendTask extends ActivityTask {

    /**
     * prepareTask carries the activity and message for the later steps.
     */
    public final PicPrepareTask prepareTask;
    public final File file;
    public final Bitmap bitmap;

    public PicFileSendTask(PicPrepareTask prepareTask,
            BaseActivity activity, String message, boolean bCancel,
            File file, Bitmap bitmap) {
        super(activity, message, bCancel);
        this.prepareTask = prepareTask;
        this.file = file;
        this.bitmap = bitmap;
    }

    @Override
    public Object doInBackground() {
        return OssSignatureManager.getInstance().getOssSignature();
    }

    @Override
    public void onSuccess(View sharedView, final Object signature) {
        TaskExecutor.executeTimed(new PicFileUploadRunnable(this, signature));
    }

}
