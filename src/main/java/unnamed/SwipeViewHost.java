/*
 * Contract for a host view. It binds an above and a below view with an AnimatorConfig, takes
 * forwarded touch events, lays out by distance, duration and delay, and reports busy and opened
 * state.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public interface SwipeViewHost {
    ValueAnimator.AnimatorUpdateListener createUpdateListener(int delta);

    void updateLayout(int distance, int duration, int delay);

    void handleTouchEvent(MotionEvent event);

    void bindItem(AnimatorConfig config, View above, View below);

    void setCallback(TouchPredicate receiver);

    void setAnimating(boolean animating);

    @NonNull
    View getView();

    @NonNull
    View getContentView();

    boolean isBusy();

    boolean isOpened();
}
