package unnamed;

/**
 * Short logging entry points; they go through LogUtil2, so nothing is logged unless
 * DebugFlags.enabled.
 */
public class Logger2 {

    private static final String DEFAULT_TAG = "Logger2";

    public static void info(String tag, String msg) {
        LogUtil2.info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil2.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtil2.debug(tag, msg);
    }

    public static void log(String msg) {
        LogUtil2.debug(DEFAULT_TAG, msg);
    }
}
