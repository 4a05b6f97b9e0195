package com.qk.right.yitu;

import java.util.List;
import java.util.Map;

/**
 * 接口调用失败：网络异常，或服务端返回了非 2xx 的 HTTP 状态码（code/responseHeaders/responseBody）
 */
public class ApiException extends Exception {

    public int code = 0;
    public Map<String, List<String>> responseHeaders = null;
    public String responseBody = null;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
