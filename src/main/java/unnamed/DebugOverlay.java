/*
 * Keeps a capped list of recent log lines and mirrors them in a system overlay TextView. All
 * window work is posted to a main-looper handler, so show, hide and refresh run on the UI thread
 * in the order they were posted. addLog can be called from any thread and guards the list with a
 * lock on the list itself. A non-null logView marks the window as shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Developer overlay: a window over every screen with the latest log lines (LogUtil2 feeds it
 * through addLog). show() puts it up (it needs the "draw over other apps" permission), hide() takes
 * it away; lines are kept while it is hidden too.
 */
public class DebugOverlay {

    /**
     * Once the list grows past this count, the oldest lines are dropped.
     */
    public static final int MAX_LINES = 40;

    public static DebugOverlay instance;

    public final LinkedList<String> lines = new LinkedList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WindowManager windowManager;
    public TextView logView;

    public static synchronized DebugOverlay getInstance() {
        if (instance == null) {
            instance = new DebugOverlay();
        }
        return instance;
    }

    public static void show(Context context) {
        // The application context is kept, so the overlay holds no Activity after it ends.
        getInstance().showWindow(context.getApplicationContext());
    }

    public static void hide() {
        getInstance().hideWindow();
    }

    public final void showWindow(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A second show while the window is up does nothing. The check sits inside the
                // posted task, so two quick show calls still add only one view.
                if (logView != null) {
                    return;
                }
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                logView = new TextView(context);
                logView.setTextSize(9);
                logView.setTextColor(0xff00ff00);
                logView.setBackgroundColor(0x99000000);
                // Full width, a third of the screen height, anchored at the bottom. Not focusable
                // and not touchable, so input goes to the app beneath it. API 26 and up use
                // TYPE_APPLICATION_OVERLAY; earlier versions use TYPE_PHONE.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        context.getResources().getDisplayMetrics().heightPixels / 3,
                        Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.BOTTOM;
                try {
                    windowManager.addView(logView, params);
                    // Fills the new view with the lines gathered while it was hidden.
                    refresh();
                } catch (Exception e) {
                    // 没有悬浮窗权限
                    Log.w("DebugOverlay", "overlay not allowed: " + e);
                    ToastUtil.show("请允许显示悬浮窗");
                    // Reset so a later show, after the permission is granted, can try again.
                    logView = null;
                }
            }
        });
    }

    public final void hideWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (logView != null) {
                    try {
                        windowManager.removeView(logView);
                    } catch (Exception e) {
                        Log.w("DebugOverlay", e.toString());
                    }
                    // Cleared even when removeView threw, so the next show builds and adds a fresh
                    // view.
                    logView = null;
                }
            }
        });
    }

    /**
     * @param level android.util.Log level (VERBOSE..ERROR)
     */
    public void addLog(int level, String msg) {
        String prefix;
        // ERROR, WARN, INFO and DEBUG get their letters; any other level, including VERBOSE and
        // ASSERT, gets V/.
        switch (level) {
            case Log.ERROR:
                prefix = "E/";
                break;
            case Log.WARN:
                prefix = "W/";
                break;
            case Log.INFO:
                prefix = "I/";
                break;
            case Log.DEBUG:
                prefix = "D/";
                break;
            default:
                prefix = "V/";
                break;
        }
        // The lock is needed because addLog may run on background threads while refresh walks the
        // list on the main thread.
        synchronized (lines) {
            lines.add(prefix + msg);
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
        // A redraw is posted only while the window is shown. refresh checks again on the main
        // thread, since a hide may have run in between.
        if (logView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Runs on the main thread and rebuilds the whole text each time, at most MAX_LINES lines.
     */
    public final void refresh() {
        if (logView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (lines) {
            for (String line : lines) {
                sb.append(line).append('\n');
            }
        }
        logView.setText(sb);
    }
}
