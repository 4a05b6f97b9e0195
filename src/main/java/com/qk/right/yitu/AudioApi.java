/*
 * Each method checks its required arguments, builds the three auth headers, and gets a Call from
 * the ApiClient for a fixed path with the ids pasted in. It then runs the call on the calling
 * thread or enqueues it. Missing required arguments and bad URLs throw ApiException before
 * anything is sent; in the async methods, network and HTTP errors go to the callback instead. The
 * v1 methods return generic parsed JSON or CommonResponse, and the v2 methods return typed models.
 */
package com.qk.right.yitu;

import com.qk.right.yitu.model.CommonResponse;
import com.qk.right.yitu.model.GetJobResultResponse;
import com.qk.right.yitu.model.GetJobResultResponseV1;
import com.qk.right.yitu.model.PostAudioRequest;
import com.qk.right.yitu.model.PostAudioResponse;
import com.qk.right.yitu.model.PostAudioV1Request;
import com.qk.right.yitu.model.PostJobRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 长语音识别接口。每个请求都带开发者 ID、签名与发送时间（秒）三个头部：
 * <ul>
 * <li>v1: POST /v1/asr/audio 创建音频，PUT /v1/asr/audio/{audioId}/part/{partIndex} 上传分片（原始字节，
 * 头部 x-content-md5），GET /v1/asr/job/{jobId}/plain 取结果</li>
 * <li>v2: POST /v2/asr/audio 上传音频，POST /v2/asr/job 创建任务，GET /v2/asr/job/{jobId}/plain 取结果</li>
 * </ul>
 */
public class AudioApi {

    public ApiClient apiClient;

    public AudioApi() {
        // Without an argument, the default client from Configuration is used.
        this(Configuration.getDefaultApiClient());
    }

    public AudioApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public static Map<String, String> authHeaders(String xDevId, String xSignature, Long xRequestSendTimestamp) {
        // A new map is made per call, so the MD5 header added for part uploads never reaches other
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("x-dev-id", xDevId);
        headers.put("x-signature", xSignature);
        // A null timestamp stays null here, and buildCall then drops that header.
        headers.put("x-request-send-timestamp", xRequestSendTimestamp == null ? null : xRequestSendTimestamp.toString());
        return headers;
    }

    /**
     * Only null is checked; empty strings pass.
     */
    public static void require(Object value, String name) throws ApiException {
        if (value == null) {
            throw new ApiException("Missing the required parameter '" + name + "'");
        }
    }

    /**
     * 旧版：创建音频，返回解析后的 JSON 对象
     */
    public Object v1AsrAudioPost(PostAudioV1Request body, String xDevId, String xSignature, Long xRequestSendTimestamp) throws ApiException {
        require(body, "body");
        Call call = apiClient.buildCall("POST", "/v1/asr/audio", authHeaders(xDevId, xSignature, xRequestSendTimestamp), body);
        // Object.class lets the JSON helper return its generic structure for the reply.
        return apiClient.execute(call, Object.class);
    }

    /**
     * 旧版：上传第 partIndex 个分片
     */
    public CommonResponse v1AsrAudioAudioIdPartPartIndexPut(String xDevId, String xSignature, Long xRequestSendTimestamp,
                                                            String audioId, int partIndex, File body, String xContentMd5) throws ApiException {
        require(audioId, "audioId");
        require(body, "body");
        Map<String, String> headers = authHeaders(xDevId, xSignature, xRequestSendTimestamp);
        // A null MD5 leaves this header out.
        headers.put("x-content-md5", xContentMd5);
        // buildCall sends the File as raw application/octet-stream bytes.
        Call call = apiClient.buildCall("PUT", "/v1/asr/audio/" + audioId + "/part/" + partIndex, headers, body);
        return apiClient.execute(call, CommonResponse.class);
    }

    /**
     * 旧版：取任务结果，返回解析后的 JSON 对象
     */
    public Object v1AsrJobJobIdPlainGet(String xDevId, String xSignature, Long xRequestSendTimestamp, String jobId) throws ApiException {
        require(jobId, "jobId");
        Call call = apiClient.buildCall("GET", "/v1/asr/job/" + jobId + "/plain", authHeaders(xDevId, xSignature, xRequestSendTimestamp), null);
        return apiClient.execute(call, Object.class);
    }

    /**
     * 上传音频（异步），成功时回调中带 taskId
     */
    public void v2AsrAudioPostAsync(PostAudioRequest body, String xDevId, String xSignature, Long xRequestSendTimestamp,
                                    ApiCallback<PostAudioResponse> callback) throws ApiException {
        require(body, "body");
        Call call = apiClient.buildCall("POST", "/v2/asr/audio", authHeaders(xDevId, xSignature, xRequestSendTimestamp), body);
        // Only request-building errors throw here; the reply arrives later on an OkHttp thread.
        apiClient.executeAsync(call, PostAudioResponse.class, callback);
    }

    /**
     * 创建识别任务，返回解析后的 JSON 对象
     */
    public Object v2AsrJobPost(PostJobRequest body, String xDevId, String xSignature, Long xRequestSendTimestamp) throws ApiException {
        require(body, "body");
        Call call = apiClient.buildCall("POST", "/v2/asr/job", authHeaders(xDevId, xSignature, xRequestSendTimestamp), body);
        return apiClient.execute(call, Object.class);
    }

    /**
     * 取任务结果（异步）。解析为 GetJobResultResponseV1（GetJobResultResponse 的子类）：
     * 识别类型 1 的调用方还会把结果当作旧版结果读取句子
     */
    public void v2AsrJobJobIdPlainGetAsync(String xDevId, String xSignature, Long xRequestSendTimestamp, String jobId,
                                           ApiCallback<GetJobResultResponse> callback) throws ApiException {
        require(jobId, "jobId");
        Call call = apiClient.buildCall("GET", "/v2/asr/job/" + jobId + "/plain", authHeaders(xDevId, xSignature, xRequestSendTimestamp), null);
        // The runtime type comes from returnType, so the callback receives a
        // GetJobResultResponseV1 object even though it is typed for the parent class.
        apiClient.executeAsync(call, GetJobResultResponseV1.class, callback);
    }
}
