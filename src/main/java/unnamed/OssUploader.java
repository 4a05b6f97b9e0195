/*
 * Uploads local files to Alibaba OSS using a temporary STS signature held in static fields and
 * shared by every instance. startUpload reuses the cached client while the signature has more than
 * 30 s left. Otherwise it clears the client and fetches a new signature through UploadLoadTask,
 * which reaches doUpload through AfterLoadRunnable and uploadWith. doUpload builds an object key
 * and a public URL for each file, then starts one async put per file. Each instance counts
 * finished puts in pendingCount and reports the URL list once all have succeeded. loadSignature
 * prefetches the signature and client ahead of time.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.AliOssSignatureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OssUploader {

    /**
     * This client and the signature below are static, so a refresh by any caller replaces them for
     * every uploader.
     */
    public static OSS ossClient;

    public static AliOssSignatureInfo signatureInfo;

    /**
     * Holds -1 until the constructor sets it to 0. It is zeroed again before each batch and set
     * back to -1 once a batch completes.
     */
    public int pendingCount = -1;

    public OssUploader() {
        this.pendingCount = 0;
    }

    public static AliOssSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public static AliOssSignatureInfo setSignatureInfo(AliOssSignatureInfo info) {
        signatureInfo = info;
        return info;
    }

    /**
     * Static so that UploadLoadTask can reset the count before the deferred upload starts.
     */
    public static int setPendingCount(OssUploader uploader, int count) {
        uploader.pendingCount = count;
        return count;
    }

    /**
     * Skips startUpload's expiry check; the caller must already have stored a non-null
     * signatureInfo.
     */
    public static void uploadWith(OssUploader uploader, BaseActivity context, List files, UploadCallback listener, String message, boolean useUnderscore) {
        uploader.doUpload(context, files, listener, message, useUnderscore);
    }

    public void startUpload(BaseActivity context, List<String> files, UploadCallback listener, String message, boolean showToast) {
        Log.i("devuser", "UploadUtil uploadFiles " + files.size() + " " + System.currentTimeMillis());
        if (!TextUtils.isEmpty(message)) {
            context.showLoadingMessage(message);
        }
        // The expiry is compared with device time corrected by TimeStore's offset. Example: expire
        // = corrected now + 20000 ms is within the 30000 ms margin, so the signature is fetched
        // again.
        if (signatureInfo != null) {
            long currentTime = System.currentTimeMillis() + TimeStore.getTimeOffset();
            if (signatureInfo.expire - currentTime > 30000 && ossClient != null) {
                synchronized (this) {
                    pendingCount = 0;
                }
                // The last argument, named showToast here, becomes doUpload's choice of suffix
                // separator.
                doUpload(context, files, listener, message, showToast);
                return;
            }
        }
        // Clearing the client makes doUpload build a new one from the fresh signature's
        // credentials.
        ossClient = null;
        new UploadLoadTask(this, context, false, context, files, listener, message, showToast);
    }

    public void uploadFiles(BaseActivity context, List<String> files, UploadCallback listener, String message) {
        startUpload(context, files, listener, message, false);
    }

    public final void doUpload(final BaseActivity context, final List<String> files, final UploadCallback listener, final String message, boolean useUnderscore) {

        Log.i("devuser", "UploadUtil loadOK 1");
        // Reads signatureInfo without a null check, so every path must set it before calling this
        // method.
        if (ossClient == null) {
            ossClient = new OSSClient(context.getApplicationContext(), signatureInfo.endpoint, new OSSStsTokenCredentialProvider(signatureInfo.access_id, signatureInfo.access_secret, signatureInfo.security_token));
        }
        Log.i("devuser", "UploadUtil loadOK 2");
        // All keys and URLs are built before any put starts, so results lines up with files by
        // index before any callback can read it.
        final ArrayList<String> keys = new ArrayList<>();
        final ArrayList<String> results = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String path = files.get(i);
            Log.i("devuser", "UploadUtil uploadFiles " + path);
            // Keeps the name from its last '.' (or '_') onward, e.g. "/sdcard/a.b.jpg" gives
            // ".jpg". If the separator is absent, substring(-1) throws
            // StringIndexOutOfBoundsException.
            String suffix = path.substring(path.lastIndexOf(useUnderscore ? "_" : "."));
            // The random part is the Base64 of the decimal digits of the UUID's low 64 bits.
            // trim() removes the newline that Base64.DEFAULT appends, and the current millis are
            // added after it.
            String random = Base64.encodeToString(String.valueOf(UUID.randomUUID().getLeastSignificantBits()).getBytes(), Base64.DEFAULT).trim() + System.currentTimeMillis();
            String objectKey = signatureInfo.dir + "/" + random + suffix;
            keys.add(objectKey);
            results.add(signatureInfo.host + "/" + objectKey);
        }

        for (int i = 0; i < files.size(); i++) {
            Log.i("devuser", "objectKey " + keys.get(i));
            String objectKey = keys.get(i);
            PutObjectRequest request = new PutObjectRequest(signatureInfo.bucket_name, objectKey, files.get(i));
            // The puts run at the same time and may finish in any order; only the count, not the
            // order, decides when success is reported.
            ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Success is reported once, when the count reaches files.size(). An empty list
                    // starts no upload and reports nothing. Uploads finish on the SDK's pool, so
                    // the count and its check hold one lock.
                    synchronized (OssUploader.this) {
                        ++pendingCount;
                        if (pendingCount == files.size()) {
                            pendingCount = -1;
                            if (listener != null) {
                                listener.onSuccess(results);
                            }
                            if (!TextUtils.isEmpty(message)) {
                                context.dismissLoadingDelayed();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // This runs once for each failed file, so two failures call onFail twice. The
                    // count for the batch can then never reach files.size(), so success is not
                    // reported.
                    Log.i("devuser", "OSSAsyncTask onFailure clientException " + (clientExcepion != null ? clientExcepion.getMessage() : null));
                    Log.i("devuser", "OSSAsyncTask onFailure serviceException " + (serviceException != null ? serviceException.getMessage() : null));
                    context.dismissLoadingDelayed();
                    listener.onFail();
                }
            });
        }
    }

    public static void loadSignature(final BaseActivity context) {
        // Refetches when there is no client, no signature, or 1800000 ms (30 min) or less of
        // validity left. For example, 25 min left triggers a fetch. This margin is wider than
        // startUpload's 30 s.
        if (ossClient == null || signatureInfo == null || signatureInfo.expire - (System.currentTimeMillis() + TimeStore.getTimeOffset()) <= 1800000) {
            new ActivityTask(context, false) {
                @Override
                public Object doInBackground() {
                    return OssSignatureManager.getInstance().getOssSignature();
                }

                @Override
                public void onSuccess(View view, Object result) {
                    // Casts without a type check and rebuilds the client at once, so later uploads
                    // use the new credentials.
                    signatureInfo = (AliOssSignatureInfo) result;
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(getSignatureInfo().access_id, getSignatureInfo().access_secret, getSignatureInfo().security_token);
                    ossClient = new OSSClient(context.getApplicationContext(), getSignatureInfo().endpoint, credentialProvider);
                }
            };
        }

    }

}
