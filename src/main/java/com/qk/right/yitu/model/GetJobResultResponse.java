package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the long-audio job query. rtn 0 means the request was accepted; the job itself is done
 * when data's statusCode is 3. data stays null when the key is missing.
 */
public class GetJobResultResponse {
    @SerializedName("rtn")
    public int rtn;
    @SerializedName("message")
    public String message;
    @SerializedName("requestId")
    public String requestId;
    @SerializedName("data")
    public ResultSentence data;

    public int getRtn() {
        return rtn;
    }

    public void setRtn(int rtn) {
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

    public ResultSentence getData() {
        return data;
    }

    public void setData(ResultSentence data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetJobResultResponse{" +
                "rtn=" + rtn +
                ", message='" + message + '\'' +
                ", requestId='" + requestId + '\'' +
                ", data=" + data +
                '}';
    }
}
