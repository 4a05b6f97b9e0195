// Stand-in for the Aliyun number-auth SDK's operator base class (com.mobile.auth.gatewayauth.VendorAuthProcess,
// offline AAR only). The operator parts (ctcc/cucc in the tree) fill the fields and call back here;
// this class hands the outcome to the app's listeners as the SDK's JSON result.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.MonitorStruct;
import com.mobile.auth.gatewayauth.utils.LogUtils;
import com.mobile.auth.gatewayauth.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public abstract class VendorAuthProcess {
    /** The SDK's result codes. */
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_GET_TOKEN_FAIL = "600011";

    public Context context;
    public TokenResultListener tokenListener;
    public PreLoginResultListener preLoginListener;
    public String appId;
    public String appKey;
    public String vendorKey;
    public String vendorName;
    public String token;
    public String phone;
    public String accessCode;
    public String csrf;
    public int timeout;
    public int authType;
    public HashMap<String, Object> loginParams;
    public MonitorStruct resultInfo = new MonitorStruct(TimeUtils.getCurrentTime());
    /** The last encrypted valid request handed to saveValidResult. */
    public String validResult;

    public abstract void a();

    public abstract void a(Context context, String inputStr);

    public abstract void a(String inputStr);

    public abstract void a(String inputStr, int timeout, PreLoginResultListener listener);

    public abstract void b(String message);

    /** Reports a failed operator answer to the waiting listener. */
    public void reportError(String response, String code, String msg) {
        LogUtils.error(vendorName + " error " + code + ": " + msg + " response=" + response);
        resultInfo.setEndTime(TimeUtils.getCurrentTime());
        resultInfo.setSuccess(false);
        String ret = buildResult(CODE_GET_TOKEN_FAIL, msg, null);
        if (authType == 4 && preLoginListener != null) {
            preLoginListener.onTokenFailed(vendorName, ret);
        } else if (tokenListener != null) {
            tokenListener.onTokenFailed(ret);
        }
    }

    /** Keeps the encrypted valid request of a token the operator handed out, then finishes. */
    public void saveValidResult(String validResult) {
        this.validResult = validResult;
        runFinish();
    }

    /** Hands the token the operator returned to the token listener. */
    public void runFinish() {
        if (tokenListener != null) {
            tokenListener.onTokenSuccess(buildResult(CODE_SUCCESS, "获取token成功", token));
        }
    }

    public String buildResult(String code, String msg, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("vendorName", vendorName);
            if (token != null) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            LogUtils.error(e.toString());
        }
        return json.toString();
    }
}
