/*
 * Turns touch events into scale callbacks for a two-finger pinch, plus two one-finger modes in
 * which vertical drag distance from a start point drives the scale: after a double tap, or while a
 * stylus button is held. onTouchEvent works out a focus point and span for each event and calls
 * ScaleListener's begin, scale and end. getScaleFactor and the focus getters give the listener
 * those values. Two pieces of state are kept apart: inProgress means the listener accepted a
 * scale, while mState (0 none, 1 double-tap, 2 stylus), tested by isInProgress(), means a
 * one-finger mode is active.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScaleDetector {
    public final Context mContext;
    public final Handler mHandler;
    public final ScaleListener mListener;
    public int mSpanSlop;
    public float mSpanX;
    public float mSpanY;
    public int mState;
    public long eventTime;
    public float focusX;
    public float focusY;
    public boolean inProgress;
    public float prevSpan;
    public float span;
    public float initialSpan;
    public float initialFocusX;
    public float initialFocusY;
    public int minSpan;
    public boolean vertical;
    public GestureDetector gestureDetector;
    public boolean doubleTapEnabled;
    public boolean scaleEnabled;

    public ScaleDetector(Context context, ScaleListener listener) {
        this(context, listener, null);
    }

    public ScaleDetector(Context context, ScaleListener listener, Handler handler) {
        mState = 0;
        mContext = context;
        mListener = listener;
        // Twice the system touch slop; the span must change by more than this before a pinch
        // begins.
        mSpanSlop = (ViewConfiguration.get(context).getScaledTouchSlop() * 2);
        context.getResources();
        minSpan = 10;
        mHandler = handler;
        int feature = context.getApplicationInfo().targetSdkVersion;
        // Both features are switched on only when the app's targetSdkVersion is above these
        // thresholds; otherwise they stay off until the setters are called.
        if (feature > 18) {
            setDoubleTapEnabled(true);
        }
        if (feature > 22) {
            setScaleEnabled(true);
        }
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        eventTime = event.getEventTime();
        final int action = event.getActionMasked();
        // The gesture detector sees the event first, so a double tap sets mState = 1 before this
        // event's focus is computed.
        if (doubleTapEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        int count = event.getPointerCount();
        final boolean stylusButtonDown = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;

        final boolean pointerUp =
                action == MotionEvent.ACTION_POINTER_UP;
        // Releasing the stylus button in stylus mode is treated like lifting the finger and ends
        // the gesture.
        final boolean inStylusDrag = mState == 2 && !stylusButtonDown;
        final boolean streamComplete = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL || inStylusDrag;

        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (inProgress) {
                mListener.onScaleEnd(this);
                inProgress = false;
                prevSpan = 0;
                mState = 0;
            } else if (isInProgress() && streamComplete) {
                inProgress = false;
                prevSpan = 0;
                mState = 0;
            }

            if (streamComplete) {
                return true;
            }
        }

        // Stylus button held: scale around the point where the drag started
        if (!inProgress && scaleEnabled && !isInProgress() && !streamComplete &&
                stylusButtonDown) {
            initialFocusX = event.getX();
            initialFocusY = event.getY();
            mState = 2;
            prevSpan = 0;
        }

        final boolean configChange = action == MotionEvent.ACTION_DOWN ||
                pointerUp ||
                action == MotionEvent.ACTION_POINTER_DOWN || inStylusDrag;
        final boolean pointerUpChange = action == MotionEvent.ACTION_POINTER_UP;
        // The lifting pointer is still reported in this event, so it is skipped and the divisor
        // drops by one. With two fingers and one lifting, div = 1.
        final int skipIndex = pointerUpChange ? event.getActionIndex() : -1;

        float sumX, sumY;
        sumX = sumY = 0;
        final int div = pointerUpChange ? count - 1 : count;
        final float focusX;
        final float focusY;
        // In a one-finger mode the focus stays at the tap or drag start. vertical records whether
        // the finger is now above it, which getScaleFactor uses to pick the direction.
        if (isInProgress()) {
            focusX = initialFocusX;
            focusY = initialFocusY;
            vertical = event.getY() < focusY;
        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) continue;
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            focusX = sumX / div;
            focusY = sumY / div;
        }

        float devSumX, devSumY;
        devSumX = devSumY = 0;

        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;

            // The span is twice the mean distance from the focus. Fingers at x=100 and x=300 on
            // one row give focusX 200, devX 100, spanX 200 and span hypot(200, 0) = 200.
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float span;
        if (this.isInProgress()) {
            span = spanY;
        } else {
            span = (float) Math.hypot(spanX, spanY);
        }

        final boolean wasInProgress = this.inProgress;
        this.focusX = focusX;
        this.focusY = focusY;
        // Only a two-finger scale ends here, when fingers come too close or a pointer is added or
        // removed. prevSpan = span means a restart needs fresh movement beyond the slop.
        if (!isInProgress() && this.inProgress &&
                (span < minSpan || configChange)) {
            mListener.onScaleEnd(this);
            this.inProgress = false;
            this.prevSpan = span;
        }

        // Resetting every baseline makes the next factor start from 1 after a pointer change.
        if (configChange) {
            this.mSpanX = spanX;
            this.mSpanY = spanY;
            this.prevSpan = this.span = this.initialSpan = span;
        }

        // This local threshold shadows the field: one-finger modes use the wider slop, and pinches
        // use 10 px.
        final int minSpan = this.isInProgress() ? mSpanSlop : this.minSpan;
        if (!this.inProgress && span >= minSpan &&
                (wasInProgress || Math.abs(span - this.prevSpan) > mSpanSlop)) {
            this.mSpanX = spanX;
            this.mSpanY = spanY;
            this.span = span;
            this.initialSpan = this.span;
            // If the listener returns false, inProgress stays false and the next events try to
            // begin again.
            this.inProgress = mListener.onScaleBegin(this);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            this.mSpanX = spanX;
            this.mSpanY = spanY;
            this.span = span;
            boolean updatePrev = true;

            if (this.inProgress) {
                updatePrev = mListener.onScale(this);
            }

            // When onScale returns true the baseline moves to the current span, so each factor is
            // relative to the previous event. When it returns false, the change builds up from the
            // older span.
            if (updatePrev) {
                this.initialSpan = this.span;
            }
        }
        return true;
    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
        // The detector is created once, the first time this is enabled. Disabling it only stops
        // events from being fed to it.
        if (this.doubleTapEnabled && gestureDetector == null) {
            final DetectorListener listener = new DetectorListener();
            gestureDetector = new GestureDetector(mContext, listener, mHandler);
        }
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        final boolean scaleUp =
                (vertical && span < initialSpan) || (!vertical && span > initialSpan);
        final float mScaleFactor;
        if (isInProgress()) {
            // Halving the relative change damps one-finger zoom. initialSpan 100 and span 120 give
            // spanDiff 0.1 and a factor of 1.1 or 0.9 depending on direction. A zero initialSpan
            // yields a float infinity or NaN here without throwing, and that value is discarded
            // below.
            final float spanDiff =
                    (Math.abs(1 - (span / initialSpan)) * 0.5f);
            if (initialSpan <= 0) {
                mScaleFactor = 1;
            } else {
                mScaleFactor = (scaleUp ? (1 + spanDiff) : (1 - spanDiff));
            }
        } else {
            // For a pinch the factor is the plain ratio, e.g. 220 / 200 = 1.1, and 1 when there is
            // no baseline.
            mScaleFactor = initialSpan > 0 ? span / initialSpan : 1;
        }
        return mScaleFactor;
    }

    public final boolean isInProgress() {
        return mState != 0;
    }

    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    private class DetectorListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Enters double-tap mode with the focus at the tap. The following drag then scales
            // through the one-finger branch of onTouchEvent.
            initialFocusX = e.getX();
            initialFocusY = e.getY();
            mState = 1;
            return true;
        }
    }

    /**
     * Accepts every begin, so scaling starts as soon as the threshold is met. Subclasses must
     * still implement onScale and onScaleEnd.
     */
    public static abstract class SimpleScaleListener implements ScaleListener {

        @Override
        public boolean onScaleBegin(ScaleDetector detector) {
            return true;
        }
    }
}
