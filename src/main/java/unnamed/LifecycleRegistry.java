package unnamed;

/**
 * Holds the one application lifecycle listener that the start-up (AppInitializer) registers.
 */
public class LifecycleRegistry {

    public static volatile LifecycleListener listener;

    public static void setListener(LifecycleListener l) {
        listener = l;
    }
}
