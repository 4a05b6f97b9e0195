/*
 * Runs tasks on one lazily created shared pool. For timed tasks it records the submission time,
 * keyed by the runnable's hash code, so that removeStartTime can return it later. The pool has 128
 * core and maximum threads and an unbounded queue, so once 128 threads are busy, new tasks wait in
 * the queue.
 */
package unnamed;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static ExecutorService executor;
    public static SparseArray<Long> startTimes;

    public static void executeTimed(Runnable runnable){
        // The map is created and updated without a lock.
        if(startTimes == null){
            startTimes = new SparseArray<>();
        }

        // Once there are more than 100 entries, all recorded times are dropped, and
        // removeStartTime then returns 0 for those tasks.
        if(startTimes.size() > 100){
            startTimes.clear();
        }

        try {
            startTimes.put(runnable.hashCode(), System.currentTimeMillis());
        } catch (Exception e){
            e.printStackTrace();
        }

        execute(runnable);
    }

    public static void execute(Runnable runnable){

        ExecutorService pool;
        synchronized (TaskExecutor.class) {
            if(executor == null){
                executor = new ThreadPoolExecutor(
                    128,
                    128,
                    0,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>()
                );
            }
            pool = executor;
        }

        // If submission throws, the error is logged only when the debug flag is on, and the task
        // never runs.
        try {
            pool.execute(runnable);
        } catch (Exception e) {
            if (DebugFlags.debug) {
                LogUtil2.error("executeFixed", "e:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the recorded time and removes it. It returns 0 if the runnable is null, was never
     * recorded, or its entry was cleared. Runnables with the same hash code overwrite each other's
     * times.
     */
    public static long removeStartTime(Runnable runnable){
        long startTime = 0;
        if(runnable != null && startTimes != null){
            int hashCode = runnable.hashCode();
            Long startTimeWrap = startTimes.get(hashCode);
            try {
                startTimes.remove(hashCode);
            } catch (Exception e){
                e.printStackTrace();
            }

            if(startTimeWrap != null){
                startTime = startTimeWrap;
            }
        }

        return startTime;
    }

}
