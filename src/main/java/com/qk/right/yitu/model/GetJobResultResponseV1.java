package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the old (v1) job query. jobStatus 3 means the job is done and resultSentence holds the
 * sentences with their times. A missing jobStatus reads as 0. It is a GetJobResultResponse too, so
 * the job query of recognition type 1 (whose callback checks data, whose result reads
 * resultSentence) gets one class for both.
 */
public class GetJobResultResponseV1 extends GetJobResultResponse {
    @SerializedName("jobStatus")
    public int jobStatus;
    @SerializedName("resultText")
    public String resultText = null;
    @SerializedName("resultSentence")
    public ResultSentenceV1 resultSentence = null;

    public int getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public ResultSentenceV1 getResultSentence() {
        return resultSentence;
    }

    public void setResultSentence(ResultSentenceV1 resultSentence) {
        this.resultSentence = resultSentence;
    }

    @Override
    public String toString() {
        return "class GetJobResultResponseV1 {\n" +
                "    rtn: " + rtn + "\n" +
                "    message: " + message + "\n" +
                "    requestId: " + requestId + "\n" +
                "    jobStatus: " + jobStatus + "\n" +
                "    resultText: " + resultText + "\n" +
                "    resultSentence: " + resultSentence + "\n" +
                "}";
    }
}
