package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the long-audio upload. taskId names the recognition job to poll; it stays null when
 * the key is missing.
 */
public class PostAudioResponse extends CommonResponse {
    @SerializedName("taskId")
    public String taskId = null;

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
