/*
 * Collects OS, device and installed-package details into static fields, logging each value, and
 * supplies a device id. loadDeviceInfo fills its fields once per process after a successful
 * package lookup. The device id comes from the UMConfigure SDK or a random fallback, is saved
 * through TimeStore, and is read back lazily by getDeviceId.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qk.lib.common.R;
import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

/**
 * 获取设备信息
 */
public class DeviceInfo {
    public static int versionCode;
    public static String versionName;
    public static String osVersion;
    public static String deviceModel;
    public static String buildId;
    public static String manufacturer;
    public static long firstInstallTime;
    public static long lastUpdateTime;

    public static String userAgent;
    public static String TAG = "SConfig";
    public static String deviceToken;
    public static String channel;
    public static int sdkInt;

    /**
     * 加载设备信息
     */
    public static synchronized void loadDeviceInfo(Context context) {
        // A positive versionCode marks an earlier successful load. If the package lookup failed,
        // versionCode stays 0 and the next call tries again.
        if (versionCode > 0) {
            return;
        }
        sdkInt = Build.VERSION.SDK_INT;
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;

        manufacturer = Build.MANUFACTURER;

        LogUtil2.info(TAG, "系统版本号：" + sdkInt);
        LogUtil2.info(TAG, "系统版本名：" + osVersion);
        LogUtil2.info(TAG, "手机型号：" + deviceModel);
        LogUtil2.info(TAG, "手机厂商：" + manufacturer);

        String appName = context.getResources().getString(R.string.app_name);
        // 获取应用信息
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        LogUtil2.info(TAG, "应用包名：" + context.getPackageName());
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            LogUtil2.info(TAG, "应用版本号：" + versionCode);
            LogUtil2.info(TAG, "应用版本名：" + versionName);

            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
            // Splits the milliseconds since first install into hours, minutes and seconds. For
            // example, 3,723,000 ms is logged as 1:2:3.
            long time = System.currentTimeMillis() - firstInstallTime;
            int hours = (int) (time / 1000 / 60 / 60);
            int minutes = (int) (time / 1000 / 60 % 60);
            int seconds = (int) (time / 1000 % 60);
            LogUtil2.info(TAG, "已安装时间：" + hours + ":" + minutes + ":" + seconds);
            LogUtil2.info(TAG, "最后一次安装时间：" + DateUtils.formatDateTime(lastUpdateTime));
        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving the version and install-time fields at
            // their defaults.
            LogUtil2.error(TAG, "getPackageInfo:" + e.getMessage());
        }
    }


    public static String deviceId;

    public static void initDeviceId(Context context) {
        deviceId = UMConfigure.getUMIDString(context);
        // The fallback id is the prefix plus a random UUID with its four dashes removed, which
        // gives 32 hex characters.
        if (TextUtils.isEmpty(deviceId)) {//获取不到，自己产生
            deviceId = "jy_" + UUID.randomUUID().toString().replaceAll("-", "");
        }
        Log.i(TAG, "DID：" + deviceId);
        TimeStore.saveDeviceId(deviceId);
    }

    /**
     * When the field is empty, for example in a process where initDeviceId has not run, the id
     * saved earlier through TimeStore is loaded and cached.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = TimeStore.loadDeviceId();
        }
        return deviceId;
    }
}
