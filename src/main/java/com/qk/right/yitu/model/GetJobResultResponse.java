package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the long-audio job query. rtn 0 means the request was accepted; the job itself is done
 * when data's statusCode is 3. data stays null when the key is missing; a missing rtn reads as 0.
 */
public class GetJobResultResponse extends CommonResponse {
    @SerializedName("data")
    public ResultSentence data;

    public GetJobResultResponse() {
        // Gson calls this constructor, so a reply without rtn still reads as 0 (the caller unboxes it).
        rtn = 0;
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
