/*
 * Signs and sends long-audio recognition requests through the inherited AudioApi calls, for both
 * the older and newer service flows. Each public method takes a fresh timestamp in seconds and
 * computes an HMAC-SHA256 signature from DevId and that timestamp, then passes the developer ID,
 * signature and timestamp along with its payload. The newer calls hand results to a callback. The
 * older calls block, then convert the untyped response into a model class by serializing it to
 * JSON and parsing it back with Gson. The constructor's type argument sets the base path for every
 * request.
 */
package com.qk.right.yitu;

import com.google.gson.Gson;
import com.qk.lib.common.BaseApplication;
import com.qk.right.MyApplication;
import com.qk.right.yitu.api.ClientException;
import com.qk.right.yitu.api.ErrorCode;
import com.qk.right.yitu.model.CommonResponse;
import com.qk.right.yitu.model.GetJobResultResponse;
import com.qk.right.yitu.model.GetJobResultResponseV1;
import com.qk.right.yitu.model.PostAudioRequest;
import com.qk.right.yitu.model.PostAudioResponse;
import com.qk.right.yitu.model.PostAudioV1Request;
import com.qk.right.yitu.model.PostAudioV1Response;
import com.qk.right.yitu.model.PostJobRequest;
import com.qk.right.yitu.model.PostJobResponse;
import com.qk.right.yitu.utils.AuthenticationUtils;
import com.qk.right.yitu.utils.FileUtils;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import unnamed.PathUtils;

public class LongAudioClient extends AudioApi {

    /**
     * Set once in the constructor and used by every request, both as the ID parameter and as the
     * signing key.
     */
    public final Integer DevId;
    public final String DevKey;

    /**
     * The signed text is the ID followed by the seconds timestamp, with no separator. Example: ID
     * 7 and timestamp 1000 sign the text "71000".
     */
    private String getSignature(Long timestamp) throws ClientException {
        String signData = DevId.toString() + timestamp.toString();
        String result = null;
        try {
            result = AuthenticationUtils.computeSignatureHmacSha256(signData, DevKey);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only after an algorithm or key failure, which becomes an invalid-parameter
        // client error.
        throw new ClientException(ErrorCode.APP_RES_INVALID_PARAM);
    }

    public LongAudioClient(int type, Integer devId, String devKey) {
        DevId = devId;
        DevKey = devKey;

        // Type 1 appends an API path to the default host. Type 2 keeps the default host. Any other
        // type leaves the base path empty.
        String basePath = "http://long-asr-prod-vip.yitutech.com";
        if (type == 1) {
            basePath = "http://long-asr-prod-vip.yitutech.com/lasr-api";
        } else if (type == 2) {
            MyApplication.isDebugEnabled();
        } else {
            basePath = "";
        }
        ApiClient apiClient = new ApiClient();
        apiClient.setBasePath(basePath);
        // Connect and read timeouts are both 20000, set before the client is attached so that
        // every request uses them.
        apiClient.setConnectTimeout(20000);
        apiClient.setReadTimeout(20000);

        this.setApiClient(apiClient);
    }

    /**
     * 根据上传的音频生成音频ID
     *
     * @param postAudio 上传音频的请求
     * @throws ApiException 异常
     */
    public void asrPostAudio(PostAudioRequest postAudio, ApiCallback<PostAudioResponse> apiCallback) throws ClientException, ApiException {
        // Whole seconds, which matches the timestamp that is signed and sent.
        Long timestamp = System.currentTimeMillis() / 1000;
        try {
            String sign = getSignature(timestamp);
            v2AsrAudioPostAsync(postAudio, DevId.toString(), sign, timestamp, apiCallback);
        } catch (ClientException e) {
            throw e;
        }
    }




    /**
     * description: 旧版上传音频 api
     *
     * @param inputFile Single file data for partIndex
     * @param audioID1  Audio ID returned by creating audio API.
     * @param partIndex Audio shard ID for uploading, starting from 0.
     * @return CommonResponse
     * @throws ApiException 异常
     */
    public CommonResponse asrV1AudioPartPut(File inputFile, String audioID1, int partIndex) throws ClientException, ApiException {
        Long timestamp = System.currentTimeMillis() / 1000;
        String sign = getSignature(timestamp);
        String file = inputFile.getPath();
        String md5 = "";
        // The MD5 is computed from the file as resolved through PathUtils, while inputFile itself
        // is passed for upload.
        File file1 = PathUtils.getFile(BaseApplication.appContext, file);
        md5 = FileUtils.calculateMD5(file1);
        return v1AsrAudioAudioIdPartPartIndexPut(DevId.toString(), sign, timestamp, audioID1, partIndex, inputFile, md5);
    }

    /**
     * description: 旧版根据 jobId 请求结果 api
     *
     * @param jobId The JOB ID returned by create job API.
     * @return GetJobResultResponseV1
     * @throws ApiException 异常
     */
    public GetJobResultResponseV1 asrV1JobJobIdPlainGet(String jobId) throws ClientException, ApiException {
        // A blank ID is rejected before signing. A null jobId fails on trim() with a
        // NullPointerException.
        if (jobId.trim().isEmpty()) {
            throw new ClientException(ErrorCode.APP_RES_INVALID_PARAM);
        }
        Long timestamp = System.currentTimeMillis() / 1000;
        String sign = getSignature(timestamp);

        Object obj = v1AsrJobJobIdPlainGet(DevId.toString(), sign, timestamp, jobId);
        Gson gson = new Gson();
        // The JSON round trip turns the untyped result into GetJobResultResponseV1. Fields with no
        // matching name are left at their defaults.
        String jsonData = gson.toJson(obj);
        return gson.fromJson(jsonData, GetJobResultResponseV1.class);
    }

    /**
     * 旧版创建任务 api
     *
     * @param createJob Job note.
     * @return PostJobResponse
     * @throws ApiException 异常
     */
    public PostJobResponse asrV1JobPost(PostJobRequest createJob) throws ClientException, ApiException {
        Long timestamp = System.currentTimeMillis() / 1000;
        String sign = getSignature(timestamp);

        // Older job creation is sent through v2AsrJobPost with the same signing scheme, and its
        // result is converted into PostJobResponse.
        Object obj = v2AsrJobPost(createJob, DevId.toString(), sign, timestamp);
        Gson gson = new Gson();
        String jsonData = gson.toJson(obj);
        return gson.fromJson(jsonData, PostJobResponse.class);
    }

    /**
     * description: 旧版创建音频接口 api
     *
     * @param createAudio Audio details.
     * @return PostAudioV1Response
     * @throws ApiException 异常
     */
    public PostAudioV1Response asrV1PostAudio(PostAudioV1Request createAudio) throws ClientException, ApiException {
        Long timestamp = System.currentTimeMillis() / 1000;
        try {
            String sign = getSignature(timestamp);
            // The untyped response is converted through JSON into PostAudioV1Response. getAudioId
            // then supplies the ID for the later part upload and job creation.
            Object obj = v1AsrAudioPost(createAudio, DevId.toString(), sign, timestamp);
            Gson gson = new Gson();
            String jsonData = gson.toJson(obj);
            return gson.fromJson(jsonData, PostAudioV1Response.class);
        } catch (ClientException e) {
            throw e;
        }
    }

    /**
     * 根据JobId请求结果文件
     *
     * @param jobId     任务ID
     * @param apiCallback  Http请求回调接口
     * @throws ApiException 异常
     */
    public void asrV2JobJobIdPlainGet(String jobId, ApiCallback<GetJobResultResponse> apiCallback) throws ClientException, ApiException {
        // Same blank-ID check as the older result call, but here the exception reaches the
        // helper's wrapper instead of any callback.
        if (jobId.trim().isEmpty()) {
            throw new ClientException(ErrorCode.APP_RES_INVALID_PARAM);
        }
        Long timestamp = System.currentTimeMillis() / 1000;
        String sign = getSignature(timestamp);

        v2AsrJobJobIdPlainGetAsync(DevId.toString(), sign, timestamp, jobId, apiCallback);
    }
}
