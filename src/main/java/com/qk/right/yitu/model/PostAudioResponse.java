package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the long-audio upload. taskId names the recognition job to poll; it stays null when
 * the key is missing.
 */
public class PostAudioResponse {
    @SerializedName("rtn")
    public Integer rtn = null;
    @SerializedName("message")
    public String message = null;
    @SerializedName("requestId")
    public String requestId = null;
    @SerializedName("taskId")
    public String taskId = null;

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

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "PostAudioResponse{" +
                "rtn=" + rtn +
                ", message='" + message + '\'' +
                ", requestId='" + requestId + '\'' +
                ", taskId='" + taskId + '\'' +
                '}';
    }
}
