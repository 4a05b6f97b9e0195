/*
 * Joins the effective base path with a relative path, adds non-null headers and a body chosen by
 * its Java type, and returns an OkHttp Call. execute and executeAsync run the call and pass the
 * Response to handleResponse. handleResponse reads and closes the body, turns a non-2xx status or
 * unparsable JSON into ApiException, and otherwise deserializes with the json helper. Changing
 * either timeout replaces httpClient, so calls built earlier keep the old client. hostOverride is
 * static and read on every buildCall, so it affects every instance at once.
 */
package com.qk.right.yitu;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 语音识别接口的 HTTP 客户端：基础地址、超时，以及同步/异步执行请求并把 JSON 响应解析为指定类型。
 * <p>
 * hostOverride 不为空时，基础地址中的 "scheme://host[:port]" 换成它（路径保留），
 * 用于把请求指向本地的替身服务器。
 */
public class ApiClient {

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 例如 "http://127.0.0.1:8080"；为空时使用代码中的地址
     */
    public static String hostOverride = null;

    /**
     * Empty by default, so paths are used as given unless an override applies.
     */
    public String basePath = "";
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    public OkHttpClient httpClient;
    public JSON json = new JSON();

    public ApiClient() {
        buildHttpClient();
    }

    /**
     * A new client is built each time; the timeouts are only read here.
     */
    public final void buildHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath == null ? "" : basePath;
        return this;
    }

    /**
     * 实际使用的基础地址（已应用 hostOverride）
     */
    public String getBasePath() {
        if (hostOverride == null || hostOverride.isEmpty()) {
            return basePath;
        }
        int scheme = basePath.indexOf("://");
        if (scheme < 0) {
            return hostOverride + basePath;
        }
        int pathStart = basePath.indexOf('/', scheme + 3);
        return hostOverride + (pathStart < 0 ? "" : basePath.substring(pathStart));
    }

    /**
     * @param connectionTimeout 毫秒
     */
    public ApiClient setConnectTimeout(int connectionTimeout) {
        this.connectTimeout = connectionTimeout;
        buildHttpClient();
        return this;
    }

    /**
     * @param readTimeout 毫秒
     */
    public ApiClient setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        buildHttpClient();
        return this;
    }

    /**
     * 构造请求：body 为 File/byte[] 时按原始字节发送，其他对象序列化为 JSON，null 表示无请求体
     */
    public Call buildCall(String method, String path, Map<String, String> headers, Object body) throws ApiException {
        Request.Builder builder;
        try {
            // OkHttp throws IllegalArgumentException for an unparsable URL, which is reported as
            // ApiException before anything is sent.
            builder = new Request.Builder().url(getBasePath() + path);
        } catch (IllegalArgumentException e) {
            throw new ApiException(e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Null values are skipped, so optional headers such as a missing timestamp or MD5
                // are left out.
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        RequestBody requestBody = null;
        if (body instanceof java.io.File) {
            requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), (java.io.File) body);
        } else if (body instanceof byte[]) {
            requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) body);
        } else if (body != null) {
            requestBody = RequestBody.create(JSON_TYPE, json.serialize(body));
        } else if (!"GET".equals(method)) {
            requestBody = RequestBody.create(JSON_TYPE, "");
        }
        builder.method(method, requestBody);
        return httpClient.newCall(builder.build());
    }

    /**
     * 同步执行并解析响应
     */
    public <T> T execute(Call call, Type returnType) throws ApiException {
        try {
            // Network and body-reading failures arrive as IOException; an ApiException from
            // handleResponse passes through unchanged.
            Response response = call.execute();
            return handleResponse(response, returnType);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    /**
     * 异步执行，结果在 OkHttp 的线程上回调
     */
    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no response, so the status code is 0 and the headers are
                // null.
                callback.onFailure(new ApiException(e), 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    // HTTP and parse failures carry the real status code and headers.
                    callback.onFailure(e, response.code(), response.headers().toMultimap());
                    return;
                }
                callback.onSuccess(result, response.code(), response.headers().toMultimap());
            }
        });
    }

    /**
     * 2xx 时把响应体解析为 returnType，否则抛出带状态码与响应体的 ApiException
     */
    public <T> T handleResponse(Response response, Type returnType) throws ApiException {
        // Headers are copied before the response is closed.
        Map<String, List<String>> headers = response.headers().toMultimap();
        String body;
        try {
            body = response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            // Closing in finally frees the connection whether or not the read succeeds.
            response.close();
        }
        if (!response.isSuccessful()) {
            throw new ApiException(response.code(), response.message(), headers, body);
        }
        // A missing return type or an empty body gives null, even on success.
        if (returnType == null || body == null || body.isEmpty()) {
            return null;
        }
        try {
            return json.deserialize(body, returnType);
        } catch (RuntimeException e) {
            // Parse errors from the JSON helper become ApiException, keeping the status code and
            // the raw body.
            throw new ApiException(response.code(), "invalid response: " + e.getMessage(), headers, body);
        }
    }
}
