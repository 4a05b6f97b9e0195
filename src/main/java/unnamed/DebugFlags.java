package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Debug switches. init sets them all from the app's debuggable flag; the developer page may change
 * them at run time. The channel comes from the manifest meta-data UMENG_CHANNEL.
 */
public class DebugFlags {

    public static boolean debug;
    public static boolean enabled;
    public static boolean isDebug;
    public static boolean debugMode;
    public static boolean debugEnabled;
    /**
     * UrlRouter loads the offline route table instead of the online one.
     */
    public static boolean useOfflineRouter;

    public static String channel = "";

    public static void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debug = enabled = isDebug = debugMode = debugEnabled = debuggable;
        AppContext.debugEnabled = debuggable;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                channel = String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getChannel() {
        return TextUtils.isEmpty(channel) ? "" : channel;
    }

    public static String getDebugInfo() {
        return "channel:" + getChannel() + " debug:" + debug;
    }
}
