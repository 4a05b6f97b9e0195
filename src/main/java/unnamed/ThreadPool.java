package unnamed;

/**
 * Background tasks on the shared pool, timed like TaskExecutor.executeTimed.
 */
public class ThreadPool {

    public static void executeTimed(Runnable runnable) {
        TaskExecutor.executeTimed(runnable);
    }
}
