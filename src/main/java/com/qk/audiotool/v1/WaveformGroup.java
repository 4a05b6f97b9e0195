/*
 * Horizontally scrolled container that keeps a pixel offset and reports every change to an
 * OffsetListener. It takes over a gesture once a move is mostly horizontal and beyond the touch
 * slop, then drags the offset with the finger within the bounds from clampOffset. A fling starts a
 * background thread that posts a message every 50 ms to the handler, whose callback runs
 * updateGroupDisplay to advance the offset and decay the velocity until it reaches zero or a
 * bound. The listener must be set before any touch or tick arrives, and setMaxSecondsShow before
 * measuring, since onMeasure derives the upper bound from it.
 */
package com.qk.audiotool.v1;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.FilePathUtil;

/**
 * 波浪ViewGroup
 */
public class WaveformGroup extends LinearLayout implements Handler.Callback {
    public OffsetListener listener;
    public float offset;
    public float downX;
    public float downOffset;
    /**
     * Fling velocity from velocityX, negated and truncated; it is volatile because the fling
     * thread polls it, and a new touch setting it to 0 ends both that thread's loop and the fling
     * branch of updateGroupDisplay.
     */
    public volatile float flingVelocity;
    /**
     * Each fling replaces this reference, and a fling thread keeps looping only while it is still
     * the one stored here, so an older thread exits at its next check.
     */
    private volatile Thread flingThread;
    /**
     * Half of range, by integer division, is subtracted from both scroll bounds: with range 101
     * the offset runs from -50 to maxOffset - 50.
     */
    public int range;
    public int maxSecondsShow;
    public float maxOffset;
    /**
     * Position that updateGroupDisplay eases toward when no fling is running; releasing a touch or
     * starting a fling sets it to the current offset.
     */
    public float targetOffset;
    public int touchSlop;
    public float touchDownX;
    public float touchDownY;
    /**
     * Built with this as callback, so messages run handleMessage on the looper of the thread that
     * constructed the view.
     */
    public Handler handler = new Handler(this);
    public GestureDetector gestureDetector;
    public boolean dragging;

    public WaveformGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                dragging = false;
                targetOffset = offset;
                // Negated because moving the finger left raises the offset (downOffset + downX -
                // x), so a leftward fling must raise it too.
                flingVelocity = (int) (-velocityX);

                Log.i("jimwind", "touch_feedback WaveformGroup onFling " +
                        "mFlingVelocity " + flingVelocity);
                flingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while(flingVelocity != 0 && flingThread == Thread.currentThread()){
                            // The message content is ignored; each one triggers a single
                            // updateGroupDisplay step, about 20 per second with the 50 ms sleep.
                            handler.sendEmptyMessage(1);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                flingThread.start();
                return true;
            }
        });
    }

    public float getOffset() {
        Log.i("jimwind", "WaveformGroup offset " + offset);
        return offset;
    }

    @Override
    public boolean handleMessage(Message msg) {
        updateGroupDisplay();
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent DOWN");
                dragging = true;
                downX = (int) ev.getX();
                downOffset = offset;
                flingVelocity = 0;

                touchDownX = ev.getX();
                touchDownY = ev.getY();

                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                targetOffset = offset;

                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent CANCEL---------");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent MOVE");
                float moveLenX = Math.abs(touchDownX - ev.getX());
                float moveLenY = Math.abs(touchDownY - ev.getY());

                if(moveLenX > touchSlop){
                    if(moveLenX > moveLenY){
                        Log.i("jimwind", "touch_feedback WaveformGroup onInterceptTouchEvent check move");
                        isIntercept = true;
                    }
                }
                break;
        }
        return isIntercept;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The upper scroll bound depends on maxSecondsShow and the measured width, so it is
        // refreshed on every measure pass.
        maxOffset = FilePathUtil.computeMaxOffset(maxSecondsShow, getMeasuredWidth(), 60.0F);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling's UP is consumed here, so it reaches neither onScrollEnd nor onClick; the end is
        // reported later by updateGroupDisplay. Any other UP, including one ending a drag, fires
        // onScrollEnd and then onClick.
        if(gestureDetector.onTouchEvent(event)){
            Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent is gesture");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent DOWN x:" + event.getX());
                dragging = true;
                downX = (int) event.getX();
                downOffset = offset;
                flingVelocity = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent UP");
                dragging = false;
                targetOffset = offset;

                listener.onScrollEnd();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset follows the finger inversely: with downOffset 100, moving 30 px left
                // of downX gives 130 before clamping.
                offset = clampOffset(downOffset + downX - event.getX());
                Log.i("jimwind", "touch_feedback WaveformGroup onTouchEvent MOVE offset is " + offset);
                listener.onOffsetChanged(offset);
                break;
        }

        return true;
    }

    /**
     * Bounds are -range/2 and maxOffset - range/2, with range/2 computed in integer math; values
     * outside are pinned to the nearer bound.
     */
    public final float clampOffset(float number) {
        float minOffset = -range / 2;
        float maxOffset = this.maxOffset - range / 2;
        Log.v("jimwind", "trap "+number);
         return number < minOffset ? minOffset : (number > maxOffset ? maxOffset : number);
    }

    public void setListener(OffsetListener listener) {
        this.listener = listener;
    }

    public void setMaxSecondsShow(int maxSeconds) {
        this.maxSecondsShow = maxSeconds ;
    }

    /**
     * Only stores the value; neither the listener nor a redraw is triggered.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * 更新视图
     */
    public final synchronized void updateGroupDisplay(){
        // While not dragging during a fling, each tick moves the offset by velocity/30 and steps
        // the velocity 80 toward zero: 1000 gives a 33.3 px step and then 920, fading out after 13
        // ticks, and hitting either bound stops it at once. With no velocity the offset eases
        // toward targetOffset by a tenth of the gap, or by 1 px once the gap is 10 or less. Every
        // call ends by reporting the offset and, when the truncated velocity is zero, onScrollEnd.
        if (!dragging) {
            if (flingVelocity != 0) {
                float deltaV = flingVelocity / 30.0F;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                offset += deltaV;
                if (offset > maxOffset - range / 2 ) {
                    offset = maxOffset - range / 2 ;
                    flingVelocity = 0;
                }
                if (offset < -range / 2) {
                    offset = -range / 2;
                    flingVelocity = 0;
                }
                targetOffset = offset;
            } else {
                float mTmpTarget = targetOffset - offset;
                if (mTmpTarget > 10) {
                    offset += mTmpTarget / 10.f;
                } else if (mTmpTarget > 0) {
                    offset += 1;
                } else if (mTmpTarget < -10) {
                    offset += mTmpTarget / 10.f;
                } else if (mTmpTarget < 0) {
                    offset -= 1;
                }
            }

        }
        Log.v("jimwind", "touch_feedback WaveformGroup updateGroupDisplay mOffset="+(int)offset+" & mFlingVelocity="+(int)flingVelocity);
        listener.onOffsetChanged(offset);
        if((int)flingVelocity == 0){
            listener.onScrollEnd();
        }
    }

    /**
     * onOffsetChanged receives every new offset from a drag or a tick; onScrollEnd fires when a
     * non-fling touch ends and on ticks whose velocity is zero; onClick fires on each non-fling
     * UP.
     */
    public interface OffsetListener {
        void onOffsetChanged(float offset);

        void onScrollEnd();

        void onClick();
    }
}
