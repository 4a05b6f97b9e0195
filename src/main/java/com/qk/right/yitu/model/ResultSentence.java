/*
 * Models a JSON result with a status code, a status text and a nested speechResult, which Gson
 * fills by their @SerializedName keys. SpeechResultBean holds the result text, a duration and a
 * list of DetailBean entries. The getters and setters simply read and replace these fields.
 */
package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Neither this class nor its nested bean overrides equals or hashCode, so two parsed results
 * compare by identity.
 */
public class ResultSentence {

    /**
     * Primitive int, so a reply without statusCode reads as 0 instead of null.
     */
    @SerializedName("statusCode")
    public int statusCode;
    @SerializedName("statusText")
    public String statusText;
    @SerializedName("speechResult")
    public SpeechResultBean speechResult;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public SpeechResultBean getSpeechResult() {
        return speechResult;
    }

    public void setSpeechResult(SpeechResultBean speechResult) {
        this.speechResult = speechResult;
    }

    /**
     * Relies on the nested bean's own toString, so a null speechResult prints as null and a
     * present one expands inline.
     */
    @Override
    public String toString() {
        return "ResultSentence{" +
                "statusCode=" + statusCode +
                ", statusText='" + statusText + '\'' +
                ", speechResult=" + speechResult +
                '}';
    }

    /**
     * Static nested class, so Gson can build it without an enclosing ResultSentence instance.
     */
    public static class SpeechResultBean {

        @SerializedName("resultText")
        public String resultText;
        @SerializedName("duration")
        public int duration;
        @SerializedName("detail")
        public List<DetailBean> detail;

        public String getResultText() {
            return resultText;
        }

        public void setResultText(String resultText) {
            this.resultText = resultText;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        @Override
        public String toString() {
            return "SpeechResultBean{" +
                    "resultText='" + resultText + '\'' +
                    ", duration=" + duration +
                    ", detail=" + detail +
                    '}';
        }
    }
}
