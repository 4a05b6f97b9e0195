// Stand-in for SwipeBackLayout's activity (me.imid.swipebacklayout.lib.app.SwipeBackActivity;
// me.imid.swipebacklayout.lib:library is not on Maven Central). An androidx AppCompatActivity on
// which a drag from the left edge slides the content to the right and, past a third of the width
// or on a fling, finishes the activity, as the library does.
package me.imid.swipebacklayout.lib.app;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Unlike the library, this stub neither makes the window translucent nor draws a shadow or scrim,
 * so the sliding content uncovers the window background, not the activity below.
 */
public class SwipeBackActivity extends AppCompatActivity {
    /** Width of the left edge that starts a swipe, in dp (the library's default). */
    private static final int EDGE_SIZE_DP = 20;
    /** Fraction of the width past which a released drag finishes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private boolean swipeBackEnable = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        if (!enable) {
            stopTracking();
            View content = getSwipeContent();
            if (content != null) {
                content.setTranslationX(0f);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable && handleSwipe(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View getSwipeContent() {
        if (getWindow() == null) {
            return null;
        }
        View decor = getWindow().getDecorView();
        if (decor instanceof ViewGroup && ((ViewGroup) decor).getChildCount() > 0) {
            return ((ViewGroup) decor).getChildAt(0);
        }
        return decor;
    }

    private boolean handleSwipe(MotionEvent ev) {
        View content = getSwipeContent();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                tracking = ev.getX() <= edge;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                if (tracking) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    return false;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging) {
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    if (dx > slop && dx > Math.abs(dy) * 2) {
                        dragging = true;
                        // The children lose this gesture to the swipe.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > slop) {
                        stopTracking();
                        return false;
                    }
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0f, dx));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!dragging) {
                    stopTracking();
                    return false;
                }
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int minFling = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
                int width = content.getWidth();
                // The library decides by velocity first: any rightward release finishes, any
                // leftward one settles back even past the threshold, and only a still release uses
                // 0.3. This stub finishes past 0.3 of the width whatever the velocity, or above
                // four times the minimum fling velocity.
                boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (content.getTranslationX() > width * SCROLL_THRESHOLD || velocity > minFling * 4);
                stopTracking();
                if (finish) {
                    content.animate().translationX(width).setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }).start();
                } else {
                    content.animate().translationX(0f).setDuration(150).start();
                }
                return true;
            }
            default:
                return dragging;
        }
    }

    private void stopTracking() {
        tracking = false;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
