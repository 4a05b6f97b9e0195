/*
 * Turns raw MotionEvents into pinch-scale, drag and fling callbacks on GestureCallback.
 * handleTouchEvent first passes each event to ScaleGestureDetector. It then calls
 * updatePointerState to choose which finger to follow, and dispatchAction to read that finger's
 * coordinates. Drags begin once movement passes the touch slop. A fling fires when the finger
 * lifts at or above the system's minimum fling velocity. The method returns true every time, so
 * the view keeps receiving the rest of the gesture.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

public class TouchGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
    public final ScaleGestureDetector scaleDetector;
    public VelocityTracker velocityTracker;
    /**
     * Set once movement from the last recorded point reaches the touch slop, and reset at each
     * ACTION_DOWN.
     */
    public boolean isDragging;

    /**
     * The followed finger's last position. Drag deltas are measured from it.
     */
    public float lastX;
    public float lastY;

    public final float minFlingVelocity;
    public final float touchSlop;
    public final GestureCallback callback;

    /**
     * Tracks the finger by id because pointer indexes shift as other fingers come and go.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public int activePointerIndex = 0;

    public TouchGestureDetector(Context context, GestureCallback callback) {
        this.scaleDetector = new ScaleGestureDetector(context, this);

        this.callback = callback;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    public boolean handleTouchEvent(MotionEvent e) {
        // Detect scale event
        scaleDetector.onTouchEvent(e);

        // Detect panning (dragging) and flinging
        int action = MotionEventCompat.getActionMasked(e);
        updatePointerState(action, e);
        dispatchAction(action, e);

        // Returns true even for events that produced no callback.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A NaN or infinite factor is dropped. Returning false makes ScaleGestureDetector keep
        // accumulating movement instead of resetting its reference span.
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }

        callback.onScale(factor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets every pinch go on to onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        callback.onScaleEnd();
    }

    public final float getPointerX(MotionEvent e) {
        try {
            // findPointerIndex returns -1 when the id is not in the event. Any exception falls
            // back to the first pointer's coordinates.
            return MotionEventCompat.getX(e, activePointerIndex);
        } catch (Exception exception) {
            return e.getX();
        }
    }

    public final float getPointerY(MotionEvent e) {
        try {
            return MotionEventCompat.getY(e, activePointerIndex);
        } catch (Exception exception) {
            return e.getY();
        }
    }

    public final void updatePointerState(int action, MotionEvent e){
        switch (action){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(e);
                final int pointerId = MotionEventCompat.getPointerId(e, pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(e, newPointerIndex);
                    lastX = MotionEventCompat.getX(e, newPointerIndex);
                    lastY = MotionEventCompat.getY(e, newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                break;
        }
        // Recomputed on every event because indexes change. It falls back to id 0 when no finger
        // is active.
        activePointerIndex = MotionEventCompat.findPointerIndex(e, activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
    }


    public final void dispatchAction(int action, MotionEvent e){
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A fresh tracker is taken per gesture and recycled on ACTION_UP or ACTION_CANCEL.
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(e);
                }
                lastX = getPointerX(e);
                lastY = getPointerY(e);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getPointerX(e);
                final float y = getPointerY(e);
                final float dx = x - lastX;
                final float dy = y - lastY;

                if (!isDragging){
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // lastX and lastY move only while dragging, so movement made before the slop is
                // reached builds up from the down point and is included in the first onDrag delta.
                if (isDragging) {
                    callback.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (velocityTracker != null) {
                        lastX = getPointerX(e);
                        lastY = getPointerY(e);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(e);
                        // Velocities are in pixels per second. They are passed on negated: a
                        // finger moving left at -1,200 px/s produces a vX of 1,200 in onFling.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            callback.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

    }
}
