/*
 * Turns horizontal drags and flings over a waveform into a scroll offset, and reports each change
 * to an OffsetListener. A drag sets the offset from where the touch began. A fling starts a
 * background thread that moves the offset in slowing steps until it stops or reaches an edge. A
 * counter guarded by flingLock lets each new touch or fling end an older fling thread. The step,
 * nudge, seek and jump methods move the offset in fixed amounts, but only after the listener
 * agrees to the move.
 */
package com.qk.audiotool.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.WaveformEditController;
import unnamed.SubTitleController;
import unnamed.FilePathUtil;

public class WaveformGroup<T> extends LinearLayout {
    public boolean canTouch = true;
    public GestureDetector gestureDetector;
    public OffsetListener listener;
    public float maxOffset;
    public int maxSecondsShow;
    /**
     * Scroll position in pixels, kept between -visibleWidth/2 and maxOffset - visibleWidth/2 by
     * drags and flings; setOffset and the step methods do not clamp it.
     */
    public float offset;
    public float downX;
    public float interceptDownX;
    public float interceptDownY;
    public int touchSlop;
    /**
     * Offset captured at ACTION_DOWN, so each MOVE computes the offset from the start of the
     * gesture and not from the previous event.
     */
    public float downOffset;
    /**
     * Offset change rate in pixels per second, in offset direction; written by the UI thread and
     * the fling thread, so it is only touched under flingLock.
     */
    public float flingVelocity;
    public int visibleWidth;
    private final Object flingLock = new Object();
    /**
     * Incremented on each down and each fling; a FlingThread keeps running only while this still
     * equals the value it captured.
     */
    private int flingGeneration;

    public WaveformGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchSlop  = ViewConfiguration.get(context).getScaledTouchSlop();

        /** 快速滑动 */
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                synchronized (flingLock) {
                    // Negated because a finger moving left (negative velocityX) must raise the
                    // offset, as in the MOVE formula downOffset + downX - x.
                    flingVelocity = -velocityX;
                    flingGeneration++;

                    // A velocity under one pixel per second in size truncates to 0, so no thread
                    // is started for it.
                    if((int)flingVelocity != 0) {
                        new FlingThread().start();
                    }
                }
                Log.i("jimwind", "touch_feedback WaveformGroup onFling mFlingVelocity " + flingVelocity);
                return true;
            }
        });
    }


    public void setListener(WaveformGroup.OffsetListener listener) {
        this.listener = listener;
    }

    public void setMaxSecondsShow(int maxSecondsShow) {
        this.maxSecondsShow = maxSecondsShow;
    }

    /**
     * The listener must be set before this is called, since it is notified at once. Worked
     * example: visibleWidth 1080 gives offset -540 by integer division, the lowest value
     * clampOffset allows.
     */
    public void setVisibleWidth(int visibleWidth) {
        this.visibleWidth = visibleWidth;
        offset = -visibleWidth /2;
        Log.i("jimwind", "WaveformGroup init " + offset);
        listener.onOffsetChanged(offset);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Depends on maxSecondsShow, so setMaxSecondsShow has to be called before layout for the
        // bound to be right.
        maxOffset = FilePathUtil.computeMaxOffset(maxSecondsShow, getMeasuredWidth(), 60.0f);
    }

    /**
     * Stores the value as given, without clamping and without notifying the listener.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getOffset(){
        Log.i("jimwind", "WaveformGroup offset " + offset);
        return offset;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }


    public interface OffsetListener{
        void onOffsetChanged(float offset);
        void onRelease();
        void onClick();

        boolean trySeekForward(float f, WaveformEditController waveformEditController, float f2);

        boolean tryNudgeForward(float f, SubTitleController subTitleController, float f2);

        boolean tryStepForward(float f, WaveformEditController waveformEditController, float f2);

        boolean tryJumpForward(float f, WaveformEditController waveformEditController, float f2);

        boolean trySeekBackward(float f, WaveformEditController waveformEditController, float f2);

        boolean tryNudgeBackward(float f, SubTitleController subTitleController, float f2);

        boolean tryStepBackward(float f, WaveformEditController waveformEditController, float f2);

        boolean tryJumpBackward(float f, WaveformEditController waveformEditController, float f2);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent DOWN");
                // Start point is also recorded here because, once this group intercepts, the
                // children have already received the DOWN and onTouchEvent sees only MOVE onward.
                downX = (int) ev.getX();
                synchronized (flingLock) {
                    downOffset = offset;
                    flingVelocity = 0;
                    flingGeneration++;
                }
                interceptDownX = ev.getX();
                interceptDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent MOVE");

                // Takes over the gesture only when horizontal travel passes the touch slop and is
                // larger than vertical travel, so vertical and short touches still reach the
                // children.
                if(Math.abs(interceptDownX - ev.getX()) > touchSlop
                        && Math.abs(interceptDownX - ev.getX()) > Math.abs(interceptDownY - ev.getY())) {
                    Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent check move");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent CANCEL---------");
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is disabled every event is consumed and ignored.
        if(!canTouch) return true;

        // The detector returns true on the UP that ends a fling, so onRelease and onClick are
        // skipped in that case; the fling thread calls onRelease when it stops.
        if (gestureDetector.onTouchEvent(event)) {
            Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent is gesture");
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent DOWN x:"+event.getX());
                downX = (int) event.getX();
                synchronized (flingLock) {
                    downOffset = offset;
                    flingVelocity = 0;
                    flingGeneration++;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                offset = clampOffset(downOffset + downX - event.getX());
                Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent MOVE offset is " + downX + "---"+downOffset + "---"+event.getX()+"," + offset);
                listener.onOffsetChanged(offset);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent UP");
                // Every plain UP or CANCEL fires both callbacks in this order, whether or not the
                // finger moved.
                listener.onRelease();
                listener.onClick();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Worked example: with visibleWidth 1080 and maxOffset 3000, the range is -540 to 2460, so
     * 2600 becomes 2460 and -700 becomes -540.
     */
    public final float clampOffset(float value) {
        Log.v("jimwind", "trap " + value + "--"+maxOffset);

        if (value < -visibleWidth /2) {
            return -visibleWidth /2;
        } else if(value > maxOffset - visibleWidth /2) {
            return maxOffset - visibleWidth /2;

        }
        return value;
    }

    /**
     * Each of these moves asks the listener with the proposed offset and the step size, and
     * changes offset only when it returns true; nudges use 6 pixels, the others 100.
     */
    public void stepForward(WaveformEditController waveformEditController) {
        if (this.listener.tryStepForward(this.offset + 100.0f, waveformEditController, 100.0f)) {
            this.offset += 100.0f;
        }
    }

    public void nudgeForward(SubTitleController subTitleController) {
        if (this.listener.tryNudgeForward(this.offset + 6.0f, subTitleController, 6.0f)) {
            this.offset += 6.0f;
        }
    }

    public void seekForward(WaveformEditController waveformEditController) {
        if (this.listener.trySeekForward(this.offset + 100.0f, waveformEditController, 100.0f)) {
            this.offset += 100.0f;
        }
    }

    public void jumpForward(WaveformEditController waveformEditController) {
        if (this.listener.tryJumpForward(this.offset + 100.0f, waveformEditController, 100.0f)) {
            this.offset += 100.0f;
        }
    }

    public void stepBackward(WaveformEditController waveformEditController) {
        if (this.listener.tryStepBackward(this.offset - 100.0f, waveformEditController, 100.0f)) {
            this.offset -= 100.0f;
        }
    }

    public void nudgeBackward(SubTitleController subTitleController) {
        if (this.listener.tryNudgeBackward(this.offset - 6.0f, subTitleController, 6.0f)) {
            this.offset -= 6.0f;
        }
    }

    public void seekBackward(WaveformEditController waveformEditController) {
        if (this.listener.trySeekBackward(this.offset - 100.0f, waveformEditController, 100.0f)) {
            this.offset -= 100.0f;
        }
    }

    public void jumpBackward(WaveformEditController waveformEditController) {
        if (this.listener.tryJumpBackward(this.offset - 100.0f, waveformEditController, 100.0f)) {
            this.offset -= 100.0f;
        }
    }

    public class FlingThread extends Thread {
        /**
         * Read during construction, which happens inside onFling's synchronized block, so it
         * equals the generation that this fling set.
         */
        private final int generation = flingGeneration;

        public FlingThread() {
        }

        @Override
        public void run() {
            while (true) {
                float newOffset;
                boolean stopped;
                synchronized (flingLock) {
                    if (generation != flingGeneration || (int) flingVelocity == 0) {
                        break;
                    }
                    // Each 50 ms tick moves velocity/30 pixels, then velocity moves 80 toward
                    // zero. Worked example: 400 gives steps of 13.33, 10.67, 8, 5.33 and 2.67,
                    // about 40 pixels over five ticks.
                    float moveDistance = flingVelocity / 30.0f;
                    if (flingVelocity > 80.0f) {
                        flingVelocity -= 80.0f;
                    } else if (flingVelocity < -80.0f) {
                        flingVelocity += 80.0f;
                    } else {
                        flingVelocity = 0.0f;
                    }

                    offset += moveDistance;
                    // At either edge, the offset is pinned to the edge and the velocity is zeroed,
                    // so the fling ends on this tick.
                    if (offset > maxOffset - visibleWidth / 2) {
                        offset = maxOffset - visibleWidth / 2;
                        flingVelocity = 0.0f;
                    }
                    if (offset < -visibleWidth / 2) {
                        offset = -visibleWidth / 2;
                        flingVelocity = 0.0f;
                    }
                    // Copied while the lock is held, so the listener gets a consistent value after
                    // the lock is released.
                    newOffset = offset;
                    stopped = (int) flingVelocity == 0;
                }
                listener.onOffsetChanged(newOffset);

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The final onRelease comes after the last sleep. The next loop check then exits,
                // because the velocity is 0.
                if (stopped) {
                    listener.onRelease();
                }
            }
        }
    }
}
