/*
 * Finishes an upload that had to wait for a signature: it stores the fetched result as
 * OssUploader's shared signature and, if that is non-null, runs the upload saved in the
 * UploadLoadTask.
 */
package unnamed;

import android.util.Log;

import com.qk.right.info.AliOssSignatureInfo;

public class AfterLoadRunnable implements Runnable {
    public final UploadLoadTask loadTask;
    public final Object result;

    public AfterLoadRunnable(UploadLoadTask loadTask, Object result) {
        this.loadTask = loadTask;
        this.result = result;
    }

    @Override
    public void run() {

        Log.i("devuser", "UploadUtil loadOK 0");
        OssUploader.setSignatureInfo((AliOssSignatureInfo) result);
        // A null result leaves the upload unstarted, and this run never calls the callback.
        if (OssUploader.getSignatureInfo() != null) {
            UploadLoadTask task = loadTask;
            OssUploader.uploadWith(task.uploader, task.activity, task.files, task.callback, task.message, task.useUnderscore);
        }

    }
}
