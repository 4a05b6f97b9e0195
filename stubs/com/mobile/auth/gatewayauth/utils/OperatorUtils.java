// Stand-in for the Aliyun number-auth SDK's operator helper (com.mobile.auth.gatewayauth.utils.OperatorUtils).
// Names the SIM's operator the way the SDK does: CMCC, CUCC, CTCC, or "" when unknown.
package com.mobile.auth.gatewayauth.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorUtils {

    public static String getOperator(Context context) {
        String op = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimOperator() != null) {
                op = tm.getSimOperator();
            }
        } catch (Exception e) {
            LogUtils.error(ExceptionUtils.getStackTraceString(e));
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
            return "CMCC";
        }
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return "CUCC";
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return "CTCC";
        }
        return "";
    }
}
