// Stand-in for the Aliyun number-auth SDK's monitor (com.mobile.auth.gatewayauth.monitor.MonitorManager).
// Keeps the reported records in memory and in the log.
package com.mobile.auth.gatewayauth.monitor;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.MonitorStruct;
import com.mobile.auth.gatewayauth.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MonitorManager {
    private static MonitorManager instance;
    private final List<String> reports = new ArrayList<>();

    public static synchronized MonitorManager getInstance(Context context) {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    public synchronized void report(MonitorStruct struct, String token, String vendorKey) {
        String record = vendorKey + " " + struct;
        reports.add(record);
        LogUtils.info("monitor report: " + record);
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
