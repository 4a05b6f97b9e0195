package unnamed;

import android.content.SharedPreferences;

import com.qk.lib.common.BaseApplication;

/**
 * Device-wide values kept across starts: the server-minus-local clock offset, the device id and
 * whether the device has been reported active. They are not tied to a user.
 */
public class TimeStore {

    public static final String KEY_TIME_OFFSET = "time_store_offset";
    public static final String KEY_DEVICE_ID = "time_store_device_id";
    public static final String KEY_DEVICE_ACTIVATED = "time_store_device_activated";

    private static volatile long timeOffset = Long.MIN_VALUE;

    private static SharedPreferences prefs() {
        return BaseApplication.appContext == null ? null : PreferenceStore.getPrefs();
    }

    /**
     * Server time minus local time in ms, 0 until one has been saved.
     */
    public static long getTimeOffset() {
        if (timeOffset == Long.MIN_VALUE) {
            SharedPreferences p = prefs();
            timeOffset = p == null ? 0 : p.getLong(KEY_TIME_OFFSET, 0);
        }
        return timeOffset;
    }

    public static void saveTimeOffset(long offset) {
        timeOffset = offset;
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putLong(KEY_TIME_OFFSET, offset).apply();
        }
    }

    public static void saveDeviceId(String deviceId) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
    }

    /**
     * The saved device id, "" when none was saved.
     */
    public static String loadDeviceId() {
        SharedPreferences p = prefs();
        return p == null ? "" : p.getString(KEY_DEVICE_ID, "");
    }

    public static void setDeviceActivated() {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean(KEY_DEVICE_ACTIVATED, true).apply();
        }
    }
}
