/*
 * Runs tasks on a shared thread pool that is created on first use.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor2 {

    public static ExecutorService executor;

    public static void execute(final Runnable runnable) {
        final ExecutorService pool;
        // Creating and reading the pool under the class lock means concurrent first calls build
        // only one. The pool has 32 threads and an unbounded queue, so extra tasks wait in line.
        synchronized (TaskExecutor2.class) {
            if (executor == null) {
                executor = new ThreadPoolExecutor(32, 32, 0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            pool = executor;
        }
        try {
            pool.execute(runnable);
        } catch (Exception e) {
            if (DebugFlags.debug)LogUtil2.error("replay", "e:" + e.getMessage());
        }
    }
}
