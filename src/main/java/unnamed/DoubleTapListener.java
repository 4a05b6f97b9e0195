package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that tells a single tap from a double tap. Each finger-down reports onSingleTap,
 * and a second finger-down within the double-tap timeout of the first reports onDoubleTap instead,
 * with the raw screen position. It never consumes the touch, so the view's own clicks still work.
 */
public class DoubleTapListener implements View.OnTouchListener {
    private final Callback callback;
    private long lastDownTime = -1;

    public DoubleTapListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
            long time = event.getEventTime();
            if (lastDownTime >= 0 && time - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                // The pair is used up, so a third tap starts a new one.
                lastDownTime = -1;
                callback.onDoubleTap(event.getRawX(), event.getRawY());
            } else {
                lastDownTime = time;
                callback.onSingleTap(event.getRawX(), event.getRawY());
            }
        }
        return false;
    }

    public interface Callback {
        void onDoubleTap(float rawX, float rawY);

        void onSingleTap(float rawX, float rawY);
    }
}
