// Stand-in for the Aliyun number-auth SDK's device helper (com.mobile.auth.gatewayauth.utils.DeviceUtils).
package com.mobile.auth.gatewayauth.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
