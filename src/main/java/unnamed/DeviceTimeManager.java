/*
 * Keeps the difference between server time and device time and serves a corrected clock; it also
 * reports and checks device activation through ReportBuilder requests tested with
 * CommonHttpManager.checkResultSimple. The offset is kept in TimeStore, so the stored value still
 * applies when a fresh request fails or is skipped.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class DeviceTimeManager extends BaseRepository {

    public static DeviceTimeManager instance;

    @Override
    public void clean() {

    }

    public static synchronized DeviceTimeManager getInstance() {
        if (instance == null) {
            instance = new DeviceTimeManager();
        }
        return instance;
    }

    public long lastSyncTime = 0;

    public long getSyncedTime() {
        LogUtil2.info(className, "syncSystemTime: start");
        // Refetches at most once per 60 seconds; lastSyncTime moves only on success, so a failed
        // request is retried on the next call.
        if (System.currentTimeMillis() - lastSyncTime > 60 * 1000) {
            String reqStr = ReportBuilder.requestServerTime();
            long sta = System.currentTimeMillis();
            if (CommonHttpManager.checkResultSimple(reqStr, false)) {
                JSONObject jo = CommonHttpManager.appendCommonParamsFromString(reqStr);
                long sTms = jo.optLong("time");
                if (sTms > 0) {
                    // sta is taken after the reply string is back. Example: server time 1,000,500
                    // against local 1,000,000 gives offset 500, and the result is the current time
                    // plus 500.
                    long mSystemDisTms = sTms - sta;
                    LogUtil2.info(className, "syncSystemTime: mSystemDisTms = " + mSystemDisTms);
                    TimeStore.saveTimeOffset(mSystemDisTms);
                    lastSyncTime = System.currentTimeMillis();
                }
            }
        }
        CommonHttpManager.lastRequestTime = TimeStore.getTimeOffset();
        return System.currentTimeMillis() + CommonHttpManager.lastRequestTime;
    }

    public void reportDeviceActive(String appID) {
        LogUtil2.info(className, "deviceActive check");
        // Runs the report on TaskExecutor and marks the device activated in TimeStore only if the
        // response passes the check.
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                LogUtil2.info(className, "deviceActive start");
                if (CommonHttpManager.checkResultSimple(ReportBuilder.requestDeviceActive(appID), false)) {
                    LogUtil2.info(className, "deviceActive ok");
                    TimeStore.setDeviceActivated();
                }
            }
        });
    }

    public boolean isDeviceActive(String appID) {
        // A null or empty appID returns false without any request.
        if (TextUtils.isEmpty(appID)) {
            return false;
        }
        String reqStr = ReportBuilder.requestActiveCheck(AppContextHolder.getContext(), appID);
        return CommonHttpManager.checkResultSimple(reqStr, false);
    }

}
