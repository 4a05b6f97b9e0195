package unnamed;

/**
 * Process-wide debug switch, set from the debuggable flag at start (DebugFlags.init) and read by
 * BaseApplication.isDebugEnabled.
 */
public class AppContext {

    public static boolean debugEnabled;
}
