package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qk.lib.common.BaseApplication;

import java.io.File;

/**
 * App-wide static helpers: the app's storage root, the server-corrected clock, the main-thread
 * handler and background tasks, and whether a page of the app is in the foreground.
 */
public class AppPaths {

    public static final String TAG = "AppPaths";

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True between an activity's onResume and onPause.
     */
    public static boolean foreground;
    public static long lastPauseTime;

    public static Context context() {
        return BaseApplication.appContext;
    }

    //----------------------------目录-----------------------------

    /**
     * The app's storage root: its external files dir, or its internal files dir when there is no
     * external storage. Paths below it start with "/qk/".
     */
    public static File getStorageRoot() {
        Context context = context();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getRootDir() {
        return getStorageRoot();
    }

    public static File getBaseDir() {
        return getStorageRoot();
    }

    public static String getRootPath() {
        return getStorageRoot().getPath();
    }

    /**
     * A file name for a url or a name: the last path segment without query, or the hash of the
     * whole string when that is empty.
     */
    public static String toFileName(String url) {
        if (url == null) return "";
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(url.hashCode() & 0x7fffffff);
        }
        return name;
    }

    //----------------------------时间-----------------------------

    /**
     * Local time corrected by the offset to the server clock (DeviceTimeManager), in ms.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() + CommonHttpManager.lastRequestTime;
    }

    public static long getCurrentTime() {
        return getServerTime();
    }

    public static long currentTime() {
        return getServerTime();
    }

    public static long getTimestamp() {
        return getServerTime();
    }

    /**
     * The current server time, used as "now" when formatting times.
     */
    public static long getContext() {
        return getServerTime();
    }

    //----------------------------线程-----------------------------

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Runs it later on the main thread (its caller shows a dialog).
     */
    public static void runAsync(Runnable runnable) {
        post(runnable);
    }

    /**
     * Blocks the calling (background) thread for up to ms on lock.
     */
    public static void waitOn(Object lock, long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ends the timing of a task started with TaskExecutor.executeTimed and logs how long it ran.
     */
    public static void finishTask(Runnable runnable) {
        long start = TaskExecutor.removeStartTime(runnable);
        if (start > 0 && DebugFlags.debug) {
            LogUtil2.info(TAG, "task " + runnable.getClass().getName() + " took " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * As finishTask, and a task that ran longer than 3 s is logged as a warning.
     */
    public static void finishFlaggedTask(Runnable runnable) {
        long start = TaskExecutor.removeStartTime(runnable);
        if (start > 0) {
            long duration = System.currentTimeMillis() - start;
            if (duration > 3000) {
                LogUtil2.error(TAG, "slow task " + runnable.getClass().getName() + " took " + duration + "ms");
            } else if (DebugFlags.debug) {
                LogUtil2.info(TAG, "task " + runnable.getClass().getName() + " took " + duration + "ms");
            }
        }
    }

    //----------------------------前后台-----------------------------

    public static void resume() {
        foreground = true;
    }

    public static void pause() {
        foreground = false;
        lastPauseTime = System.currentTimeMillis();
    }
}
