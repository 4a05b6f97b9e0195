/*
 * A static front for network calls that forwards everything to the one SessionClient installed by
 * setHttpListener. Until a client is installed, each forwarding method logs an error and returns
 * "" or an empty JSONObject. It also builds the version and device JSON and reads replies. An rc
 * of 1 means success; checkResult and parseResult turn an rc of 0 with no message into a
 * network-dependent error text and may toast it.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qk.lib.common.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用HttpManager
 */
public class CommonHttpManager {
    public static SessionClient httpListener;
    public static long lastRequestTime;

    public static void setHttpListener(SessionClient httpListener) {
        CommonHttpManager.httpListener = httpListener;
    }

    public static String requestData(String path, JSONObject params) {
        if (httpListener == null) {
            LogUtil2.error("CommonHttpManager", "CommonHttpListener is null");
            return "";
        } else {
            return httpListener.sendRequest(path, params);
        }
    }

    public static String getToken() {
        if (httpListener == null) {
            LogUtil2.error("CommonHttpManager", "CommonHttpListener is null");
            return "";
        } else {
            return httpListener.getToken();
        }
    }

    public static String getSessionId() {
        if (httpListener == null) {
            LogUtil2.error("CommonHttpManager", "CommonHttpListener is null");
            return "";
        } else {
            return httpListener.getSessionId();
        }
    }

    public static String requestJson(String path, JSONObject params) {
        if (httpListener == null) {
            LogUtil2.error("CommonHttpManager", "CommonHttpListener is null");
            return "";
        } else {
            return httpListener.sendRawRequest(path, params);
        }
    }

    /**
     * Returns {"version": {cv, ct: 2, channel, bid, did}}. A JSONException while filling it is
     * printed, and the outer object is returned without "version".
     */
    public static JSONObject buildVersionInfo() {
        JSONObject baseJson = new JSONObject();
        JSONObject infoJson = null;
        try {
            infoJson = new JSONObject();
            infoJson.put("cv", DeviceInfo.versionName);
            infoJson.put("ct", 2);
            infoJson.put("channel", DebugFlags.getChannel());
            infoJson.put("bid", BaseApplication.getAppPackageName());
            infoJson.put("did", DeviceInfo.getDeviceId());
            baseJson.put("version", infoJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return baseJson;
    }

    public static JSONObject appendCommonParams(JSONObject json) {
        if (httpListener == null) {
            LogUtil2.error("CommonHttpManager", "CommonHttpListener is null");
            return new JSONObject();
        } else {
            return httpListener.transformParams(json);
        }
    }

    /**
     * Text that is not valid JSON yields a fresh empty object and never reaches the client.
     */
    public static JSONObject appendCommonParamsFromString(String jsonString) {
        JSONObject result = null;
        try {
            result = appendCommonParams(new JSONObject(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    /**
     * screen is written as width, " * ", height, e.g. "1080 * 1920"; a JSONException is left to
     * the caller.
     */
    public static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceJson = new JSONObject();
        deviceJson.put("os", DeviceInfo.osVersion);
        deviceJson.put("operator", DeviceInfo.buildId);
        deviceJson.put("device", DeviceInfo.deviceModel);
        StringBuilder builder = new StringBuilder();
        builder.append(DensityUtils2.screenWidth);
        builder.append(" * ");
        builder.append(DensityUtils2.screenHeight);
        deviceJson.put("screen", builder.toString());
        deviceJson.put("net", KeyboardUtils.getNetworkType(BaseApplication.appContext));
        return deviceJson;
    }

    /**
     * Empty text, invalid JSON and a reply without rc all give 0, since optInt defaults to 0.
     */
    public static int getResultCode(String response) {
        if (TextUtils.isEmpty(response)) {
            return 0;
        }
        try {
            int resultCode = new JSONObject(response).optInt("rc");
            return resultCode;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * rc is read with getInt, so invalid JSON or a reply without rc is caught and treated as rc 0
     * with an empty message. dataCallback receives rc, msg and the reply after appendCommonParams.
     */
    public static boolean checkResult(DataCallback dataCallback, String response, boolean showToast) {
        JSONObject respJson;
        int rc = 0;
        String msg = "";
        if (!TextUtils.isEmpty(response)) {
            try {
                respJson = new JSONObject(response);
                rc = respJson.getInt("rc");
                msg = respJson.optString("msg");
                LogUtil2.info("CommonHttpManager", "checkRC rc:" + rc + " msg:" + msg);
                if (dataCallback != null) {
                    JSONObject extendJson = appendCommonParams(respJson);
                    dataCallback.setData(rc, msg, extendJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rc == 1) {
            return true;
        } else {
            // Only rc 0 with no message gets a local text, chosen by network availability, and
            // only that case calls setError. For example, {"rc":-1,"msg":"x"} returns false and,
            // if showToast is set, shows "x" without calling setError.
            if (rc == 0 && TextUtils.isEmpty(msg)) {
                boolean hasNet = KeyboardUtils.isNetworkAvailable(BaseApplication.appContext, false);
                msg = hasNet ? "网络不给力，请稍候重试" : "网络好像有点问题";
                if (dataCallback != null) {
                    dataCallback.setError(msg);
                }
            }
            if (showToast && !TextUtils.isEmpty(msg)) {
                ToastUtil.show(msg);
            }
            return false;
        }
    }

    public static boolean checkResultSimple(String response, boolean showToast) {
        return checkResult((DataCallback) null, response, showToast);
    }

    /**
     * cls must implement DataCallback: Gson parses the bean from the reply after
     * appendCommonParams, and the bean is then cast. Any failure is printed; bean stays null if
     * Gson failed, or stays set if only a later step failed.
     */
    public static <T> T parseResult(Class<T> cls, String response, boolean showToast) {
        T bean = null;
        int rc = 0;
        String msg = "";
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject respJson = new JSONObject(response);
                rc = respJson.getInt("rc");
                msg = respJson.optString("msg");
                LogUtil2.info("CommonHttpManager", "checkRC rc:" + rc + " msg:" + msg);
                JSONObject extendJson = appendCommonParams(respJson);
                bean = new Gson().fromJson(extendJson.toString(), cls);
                ((DataCallback) bean).setData(rc, msg, extendJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rc == 1) {
            // Both branches return bean, so a failed reply can still return a parsed bean, and a
            // null result only means parsing did not get that far.
            return bean;
        } else {
            if (rc == 0 && TextUtils.isEmpty(msg)) {
                boolean hasNet = KeyboardUtils.isNetworkAvailable(BaseApplication.appContext, false);
                msg = hasNet ? "网络不给力，请稍候重试" : "网络好像有点问题";
                if (bean != null) {
                    ((DataCallback) bean).setError(msg);
                }
            }
            if (showToast && !TextUtils.isEmpty(msg)) {
                ToastUtil.show(msg);
            }
            return bean;
        }
    }
}
