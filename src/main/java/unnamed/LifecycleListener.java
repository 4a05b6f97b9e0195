package unnamed;

/**
 * Notified of an application lifecycle event.
 */
public interface LifecycleListener {
    void onEvent();
}
