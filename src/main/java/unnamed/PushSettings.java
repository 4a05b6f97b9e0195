/*
 * Static getters and setters over PreferenceStore for push notification settings: switches for
 * push, message ring, vibration and network download, plus two int values. Setters are
 * synchronized on the class, getters are not. Unset switches read as on except vibration, which
 * reads off; unset ints read 0.
 */
package unnamed;

public class PushSettings {

    /**
     * This class only reads the network download switch.
     */
    public static boolean isNetworkDownloadOn() {
        return PreferenceStore.getBoolean2("NETWORK_DOWNLOAD_SWITCH", true);
    }

    public static synchronized void setPushOn(boolean on) {
        PreferenceStore.putBoolean2("PUSH_SWITCH", on);
    }

    public static boolean isPushOn() {
        return PreferenceStore.getBoolean2("PUSH_SWITCH", true);
    }

    public static synchronized void setMsgRingOn(boolean on) {
        PreferenceStore.putBoolean2("MSG_RING_SWITCH", on);
    }

    public static boolean isMsgRingOn() {
        return PreferenceStore.getBoolean2("MSG_RING_SWITCH", true);
    }

    public static synchronized void setVibrationOn(boolean on) {
        PreferenceStore.putBoolean2("MSG_VIBRATION_SWITCH", on);
    }

    public static boolean isVibrationOn() {
        return PreferenceStore.getBoolean2("MSG_VIBRATION_SWITCH", false);
    }

    /**
     * The value is stored as given, with no range check.
     */
    public static synchronized void setNoPushDuration(int time) {
        PreferenceStore.putInt2("NO_PUSH_TIME_DURATION", time);
    }

    public static int getNoPushDuration() {
        return PreferenceStore.getInt2("NO_PUSH_TIME_DURATION", 0);
    }

    public static synchronized void setPushNotStart(int time) {
        PreferenceStore.putInt2("PUSH_NOT_TIME_START", time);
    }

    public static int getPushNotStart() {
        return PreferenceStore.getInt2("PUSH_NOT_TIME_START", 0);
    }
}
