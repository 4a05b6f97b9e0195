// Stand-in for the Aliyun number-auth SDK's monitor record (com.mobile.auth.gatewayauth.model.MonitorStruct).
package com.mobile.auth.gatewayauth.model;

public class MonitorStruct {
    private String startTime;
    private String endTime;
    private String wholeMS;
    private boolean success;

    public MonitorStruct(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setWholeMS(String wholeMS) {
        this.wholeMS = wholeMS;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "MonitorStruct{start=" + startTime + ", end=" + endTime + ", wholeMS=" + wholeMS + ", success=" + success + "}";
    }
}
