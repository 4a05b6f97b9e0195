/*
 * Carries either a cause or a message; the four-argument constructor passes on only its message,
 * so status, headers and body are not kept.
 */
package com.qk.right.yitu;

import java.util.List;
import java.util.Map;

/**
 * 接口调用失败：网络异常，或服务端返回了非 2xx 的 HTTP 状态码（状态码、响应头和响应体没有调用方读取）
 */
public class ApiException extends Exception {

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message);
    }
}
