// Stand-in for the Aliyun number-auth SDK's monitor uploader (com.mobile.auth.gatewayauth.monitor.MonitorUploader).
// The real one sends the collected records to Aliyun; here they stay in the local log.
package com.mobile.auth.gatewayauth.monitor;

import android.content.Context;

import com.mobile.auth.gatewayauth.utils.LogUtils;

public class MonitorUploader {

    public static void upload(Context context) {
        LogUtils.info("monitor upload: " + MonitorManager.getInstance(context).getReports().size() + " records kept locally");
    }
}
