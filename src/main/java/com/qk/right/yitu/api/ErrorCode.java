/*
 * Each code pairs a number with an English message; toString joins them with a space, and
 * ClientException uses that as its message.
 */
package com.qk.right.yitu.api;

/**
 * 客户端错误码：请求发出之前发现的错误
 */
public enum ErrorCode {

    /**
     * 参数无效（如签名失败、必填参数为空）
     */
    APP_RES_INVALID_PARAM(-1001, "invalid parameter");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
