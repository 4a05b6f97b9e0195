/*
 * Every public method funnels into showText with either a short or a long duration. showText drops
 * empty text or a missing app context, then runs showNow on the main thread. showNow cancels the
 * last toast it made before showing the new one.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qk.lib.common.BaseApplication;

/**
 * App-wide toast helper. Every method may be called from any thread: the toast is posted to the
 * main thread. Empty text shows nothing. A new toast replaces the one still on screen.
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside showNow, which always runs on the main thread.
     */
    private static Toast current;

    public static void show(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showHint(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    /**
     * Warnings stay on screen longer than the other short variants.
     */
    public static void showWarning(String text) {
        showText(text, Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        showText(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        showText(text, Toast.LENGTH_LONG);
    }

    private static void showText(final String text, final int duration) {
        if (TextUtils.isEmpty(text) || BaseApplication.appContext == null) {
            return;
        }
        // Already on the main thread, so the toast shows at once instead of after a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text, duration);
                }
            });
        }
    }

    private static void showNow(String text, int duration) {
        // Cancelling the previous toast keeps rapid calls from queuing toasts one after another.
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(BaseApplication.appContext, text, duration);
        current.show();
    }
}
