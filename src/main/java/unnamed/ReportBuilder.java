package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

/**
 * Device, share, crash and upload requests. Each returns the server's reply (a JSON string; ""
 * when the request failed), which the caller checks with CommonHttpManager.
 */
public class ReportBuilder {

    public static String requestServerTime() {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            return HttpManager.requestJson("system/get_server_time", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reports this device as active (the app id tells why: a start, a crash, ...).
     */
    public static String requestDeviceActive(String appId) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("app_id", appId);
            params.put("device_id", DeviceInfo.getDeviceId());
            params.put("mobile", CommonHttpManager.buildDeviceInfo());
            return HttpManager.requestJson("system/device_active", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks whether this device has been reported active for the app id.
     */
    public static String requestActiveCheck(Context context, String appId) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("app_id", appId);
            params.put("device_id", DeviceInfo.getDeviceId());
            if (context != null) {
                params.put("package", context.getPackageName());
            }
            return HttpManager.requestJson("system/check_device_active", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String submitShareResult(int type, long uid, long typeId, int tab, String content) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("type_id", typeId);
            params.put("tab", tab);
            params.put("content", content);
            return HttpManager.requestWithSession("share/submit_share_result", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String submitShareLog(long uid, int type, long typeId) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("type_id", typeId);
            return HttpManager.requestWithSession("share/submit_share_log", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String buildCrashReport(long uid, String crash) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("content", crash);
            params.put("device_id", DeviceInfo.getDeviceId());
            return HttpManager.requestJson("system/report_crash", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uploads a head image: the JSON head (index and file name) and the file go in one body (see
     * HttpClientUtil.uploadFile); the reply carries the file's url.
     */
    public static String uploadFile(int index, File file, String fileName) {
        try {
            JSONObject head = CommonHttpManager.buildVersionInfo();
            head.put("index", index);
            head.put("name", fileName);
            head.put("size", file.length());
            return HttpClientUtil.uploadFile(HttpManager.getRightUrl("file/upload_head_image"), head.toString(),
                    file, HttpManager.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
