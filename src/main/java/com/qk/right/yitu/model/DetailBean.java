package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * One recognised sentence of the long-audio result: its text and its start and end time in ms.
 */
public class DetailBean {

    @SerializedName("startTime")
    public int startTime;
    @SerializedName("endTime")
    public int endTime;
    @SerializedName("sentences")
    public String sentences;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * Never null: a missing key reads as "", so callers can strip punctuation and count characters.
     */
    public String getSentences() {
        return sentences == null ? "" : sentences;
    }

    public void setSentences(String sentences) {
        this.sentences = sentences;
    }

    @Override
    public String toString() {
        return "DetailBean{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", sentences='" + sentences + '\'' +
                '}';
    }
}
