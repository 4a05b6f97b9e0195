/*
 * Checks the visible height of an activity's window on each global layout. It reports the soft
 * keyboard as shown or hidden when that height changes by more than 200 pixels.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher {

    public interface KeyboardListener {

        void onKeyboardShown(int height);
        void onKeyboardHidden(int height);
    }

    public KeyboardListener listener;
    public int lastHeight;
    public View decorView;

    public SoftKeyboardWatcher(Activity activity) {

        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int currentHeight = r.height();

                // The first layout only records a baseline; a height of zero there leaves the
                // baseline at zero, so the next layout records it again.
                if (lastHeight == 0) {

                    lastHeight = currentHeight;
                } else if (lastHeight != currentHeight) {

                    // Changes of 200 or less neither fire nor move the baseline. Example: with a
                    // baseline of 1800, a height of 1000 reports shown with 800 and sets the
                    // baseline to 1000; a later height of 1800 reports hidden with 800.
                    if (lastHeight - currentHeight > 200) {

                        // 软键盘弹起
                        if (listener != null) {

                            listener.onKeyboardShown(lastHeight - currentHeight);
                        }

                        lastHeight = currentHeight;
                    } else if (currentHeight - lastHeight > 200) {

                        // 软键盘隐藏
                        if (listener != null) {

                            listener.onKeyboardHidden(currentHeight - lastHeight);
                        }

                        lastHeight = currentHeight;
                    }
                }
            }
        });
    }

    public final void setListener(KeyboardListener listener) {

        this.listener = listener;
    }

    /**
     * The watcher is not returned, so its listener can only be set here.
     */
    public static void attach(Activity activity, KeyboardListener listener) {

        SoftKeyboardWatcher watcher = new SoftKeyboardWatcher(activity);
        watcher.setListener(listener);
    }
}
