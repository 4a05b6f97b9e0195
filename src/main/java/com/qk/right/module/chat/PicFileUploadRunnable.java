/*
 * Uploads a prepared picture file for a resend. With a non-null signature it builds an OSS client
 * from the signature's temporary credentials and endpoint and starts an asynchronous put of the
 * file, whose result PicFileOssCallback receives along with the public url; a null signature does
 * nothing.
 */
package com.qk.right.module.chat;

import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.qk.right.info.AliOssSignatureInfo;

import java.util.UUID;

public class PicFileUploadRunnable implements Runnable {

    public final PicFileSendTask sendTask;
    public final Object signature;

    public PicFileUploadRunnable(PicFileSendTask sendTask, Object signature) {
        this.sendTask = sendTask;
        this.signature = signature;
    }

    @Override
    public void run() {

        AliOssSignatureInfo sign = (AliOssSignatureInfo) signature;

        if (sign != null) {
            String AccessKeyId = sign.access_id;
            String accessKeySecret = sign.access_secret;
            String securityToken = sign.security_token;
            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, accessKeySecret, securityToken);

            OSS oss = new OSSClient(sendTask.prepareTask.chatActivity.getSelf().getApplicationContext(), sign.endpoint, credentialProvider);
            String recordFilePath = sendTask.file.getAbsolutePath();
            Log.i("devlog", "ChatActivity sendPic " + recordFilePath);
            // The key ends with the bitmap size, e.g. 640 by 480 gives "_640_480.jpg". The name
            // before it is the trimmed Base64 of a random long's digits followed by the current
            // millis, and the url is host, "/", dir, "/", name and suffix.
            final String suffix1 = "_" + sendTask.bitmap.getWidth() + "_" + sendTask.bitmap.getHeight() + ".jpg";
            String fileName = Base64.encodeToString(String.valueOf(UUID.randomUUID().getLeastSignificantBits()).getBytes(), Base64.DEFAULT).trim() + System.currentTimeMillis();
            String fileUrl = sign.dir + "/" + fileName + suffix1;
            String url = sign.host + "/" + fileUrl;
            Log.i("devlog", "ChatActivity sendPic url " + url);

            PutObjectRequest put = new PutObjectRequest(sign.bucket_name, fileUrl, recordFilePath);
            // The put returns at once; the callback later runs with this runnable and the url it
            // built.
            oss.asyncPutObject(put, new PicFileOssCallback(this, url));
        }
    }

}
