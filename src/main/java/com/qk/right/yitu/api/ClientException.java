/*
 * Signals a failure before sending; its message is the error code's text, such as "-1001 invalid
 * parameter".
 */
package com.qk.right.yitu.api;

/**
 * 客户端异常：请求在发出之前就失败（参数无效、签名失败等），带错误码
 */
public class ClientException extends Exception {

    public final ErrorCode errorCode;

    public ClientException(ErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
