package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Network checks and size text of the download manager.
 */
public class CommonUtil {

    public static boolean checkNetwork(Context context, boolean showTip) {
        return KeyboardUtils.isNetworkAvailable(context, showTip);
    }

    public static boolean isWifiConnected(Context context) {
        return KeyboardUtils.getNetworkType(context) == KeyboardUtils.NETWORK_WIFI;
    }

    /**
     * Bytes as text with the largest fitting unit: "512B", "1.5K", "20.0M", "1.25G" (1K = 1024B).
     * Negative sizes count as 0.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fG", bytes / (1024f * 1024 * 1024));
    }
}
