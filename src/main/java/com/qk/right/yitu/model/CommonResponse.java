package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply carrying only the result code, message and request id (for example the reply of an
 * audio part upload). Fields stay null when their key is missing.
 */
public class CommonResponse {
    @SerializedName("rtn")
    public Integer rtn = null;
    @SerializedName("message")
    public String message = null;
    @SerializedName("requestId")
    public String requestId = null;

    public Integer getRtn() {
        return rtn;
    }

    public void setRtn(Integer rtn) {
        this.rtn = rtn;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "class CommonResponse {\n" +
                "    rtn: " + rtn + "\n" +
                "    message: " + message + "\n" +
                "    requestId: " + requestId + "\n" +
                "}";
    }
}
