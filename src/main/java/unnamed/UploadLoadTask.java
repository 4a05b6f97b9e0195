/*
 * Fetches an OSS signature for an OssUploader whose cached one was missing or near expiry, keeping
 * the upload's arguments until the fetch finishes. On success it zeroes the uploader's count and
 * hands the result to AfterLoadRunnable through TaskExecutor.executeTimed. An empty result reports
 * failure to the callback.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import java.util.List;

public class UploadLoadTask extends ActivityTask {
    public final OssUploader uploader;
    public final BaseActivity activity;
    public final List files;
    public final UploadCallback callback;
    public final String message;
    public final boolean useUnderscore;

    public UploadLoadTask(OssUploader uploader, BaseActivity loadingActivity, boolean background, BaseActivity activity, List files, UploadCallback callback, String message, boolean useUnderscore) {
        super(loadingActivity, background);
        this.uploader = uploader;
        this.activity = activity;
        this.files = files;
        this.callback = callback;
        this.message = message;
        this.useUnderscore = useUnderscore;

    }

    @Override
    public Object doInBackground() {
        Log.i("devuser", "UploadUtil loadData");
        return OssSignatureManager.getInstance().getOssSignature();
    }

    @Override
    public void onSuccess(View view, Object payload) {

        Log.i("devuser", "UploadUtil loadOK");
        // The count is zeroed before the upload is queued, so each batch counts successes from 0.
        OssUploader.setPendingCount(uploader, 0);

        AfterLoadRunnable task = new AfterLoadRunnable(this, payload);
        TaskExecutor.executeTimed(task);

    }


    @Override
    public void onEmpty(View view) {
        // No upload is started, so onFail is the only report for this request.
        callback.onFail();
    }
}
