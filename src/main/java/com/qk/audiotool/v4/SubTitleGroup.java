/*
 * Scrolls a horizontal timeline by tracking a pixel offset and reporting it through
 * OffsetListener. On each down, onInterceptTouchEvent records the press point and current offset;
 * it claims the gesture once a move is mostly horizontal and past the touch slop. onTouchEvent
 * then turns finger movement into a clamped offset. A fling detected by the GestureDetector starts
 * a FlingThread that steps the offset every 50 ms with decaying speed, and a new down or a newer
 * fling stops a running thread. flingVelocity, flingGeneration and the thread's offset steps are
 * updated under flingLock.
 */
package com.qk.audiotool.v4;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.FilePathUtil;

public class SubTitleGroup extends LinearLayout {

    /**
     * Scroll position in pixels; clampOffset keeps drag results between -viewWidth/2 and maxPos -
     * viewWidth/2, and the fling thread enforces the same limits.
     */
    public float offset = 0;

    public OffsetListener listener;

    public int touchSlop;

    /**
     * Pixels per second, negated from the fling's x velocity so that a leftward fling raises
     * offset; zero means no fling is running.
     */
    public float flingVelocity;

    private final Object flingLock = new Object();
    /**
     * Incremented by every fling; a FlingThread keeps running only while its captured value still
     * matches, so an earlier thread stops when a newer fling starts.
     */
    private int flingGeneration;

    public float maxPos;

    public int maxSecondsShow;

    public int viewWidth;

    /**
     * Defaults to 60 000 ms and is passed to FilePathUtil.calculateMaxPos on each measure.
     */
    public float totalMillisecond = 60 * 1000f;

    public float pressX;
    public float startOffset;

    public boolean canTouch = true;
    public float touchDownX;
    public float touchDownY;


    public SubTitleGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                synchronized (flingLock) {
                    flingVelocity = -velocityX;
                    flingGeneration++;
                }
                // Truncating to int means a velocity below 1 px/s in magnitude starts no thread.
                if ((int)flingVelocity != 0) {
                    new FlingThread().start();
                }
                Log.i("devtrace", "touch_feedback SubTitleGroup onFling mFlingVelocity "+ flingVelocity);
                return true;
            }
        });
    }

    public GestureDetector gestureDetector;//手势检测器
    @Override
    public void dispatchDraw(Canvas canvas) {

        Log.i("devtrace", "SubTitleGroup" + "  " + "dispatchDraw");
        super.dispatchDraw(canvas);
    }

    public float getOffset() {
        Log.i("devtrace", "SubTitleGroup" + " offset " + offset);
        return offset;
    }

    /**
     * 这个方法是ViewGroup特有的
     * 返回false，则不拦截，事件向其子View分发；
     * 返回true，则拦截，交给它的onTouchEvent处理。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                Log.i("devtrace", "touch_feedback SubTitleGroup onInterceptTouchEvent MOVE");
                // 控制窗口的左右滑动
                if (Math.abs(touchDownX - event.getX()) > touchSlop && Math.abs(touchDownX - event.getX()) > Math.abs(touchDownY - event.getY())) {
                    Log.i("devtrace", "touch_feedback SubTitleGroup onInterceptTouchEvent check move");
                    //将事件拦截
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("devtrace", "touch_feedback SubTitleGroup onInterceptTouchEvent UP");
                break;
            case MotionEvent.ACTION_DOWN:
                Log.i("devtrace", "touch_feedback SubTitleGroup onInterceptTouchEvent DOWN");
                // Recorded here because after a move is intercepted, onTouchEvent receives the
                // rest of the gesture without having seen its down, and uses these values as its
                // drag base.
                pressX = (int)event.getX();//记录按下时的x坐标
                startOffset = offset;//每次触摸到界面，获取当前的偏移，即图像已经滚动过的距离
                synchronized (flingLock) {
                    // Zero velocity stops a running FlingThread at its next check, so touching the
                    // strip halts a fling.
                    flingVelocity = 0;
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("devtrace", "touch_feedback SubTitleGroup onInterceptTouchEvent CANCEL---------");
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed while touch is disabled, so the gesture stays with this view,
        // but nothing moves.
        if (!canTouch) return true;
        // When a fling is reported on the up event, the detector returns true here and the UP
        // branch is skipped, so onStop and onClick are not called; the FlingThread calls onStop
        // when it finishes.
        if (gestureDetector.onTouchEvent(event)) {
            Log.i("devtrace", "touch_feedback SubTitleGroup onTouchEvent is gesture");
            return true;
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                //根据按下时的偏移和手指移动距离计算新的offset，并限制在边界内
                offset = startOffset + pressX - event.getX();
                offset = clampOffset(offset);
                Log.i("devtrace", "touch_feedback SubTitleGroup onTouchEvent MOVE offset is "+ offset);

                // The listener must be set before any drag arrives, because it is called without a
                // null check.
                listener.onOffsetChanged(offset);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.i("devtrace", "touch_feedback SubTitleGroup onTouchEvent UP");
                // Cancel is handled like up, so both stop and click are reported even when the
                // gesture was a drag.
                listener.onStop();
                listener.onClick();
                break;
            case MotionEvent.ACTION_DOWN:
                Log.i("devtrace", "touch_feedback SubTitleGroup onTouchEvent DOWN x:"+ event.getX());
                pressX = (int)event.getX();
                startOffset = offset;
                synchronized (flingLock) {
                    flingVelocity = 0;
                }
                break;
        }
        return true;
    }

    public class FlingThread extends Thread {
        /**
         * Captured when onFling creates the thread object, after the increment, so it equals the
         * generation of the fling that started this thread.
         */
        private final int generation = flingGeneration;

        @Override
        public void run() {
            while ((int)flingVelocity != 0) {
                float current;
                synchronized (flingLock) {
                    if ((int)flingVelocity == 0 || generation != flingGeneration) {
                        break;
                    }
                    // Each step moves velocity/30 pixels, and velocity then shrinks by 80 toward
                    // zero. Starting from 400, the steps are 13.3, 10.7, 8, 5.3 and 2.7 px, about
                    // 40 px in total; the last 80 is then set to 0.
                    float f = flingVelocity / 30;
                    if (flingVelocity > 80) {
                        flingVelocity -= 80f;
                    } else if (flingVelocity < -80f) {
                        flingVelocity += 80f;
                    } else {
                        flingVelocity = 0f;
                    }
                    offset = offset + f;
                    //往左滑动 撞墙
                    if (offset > maxPos - viewWidth / 2) {
                        offset = maxPos - viewWidth / 2;
                        flingVelocity = 0f;
                    }
                    if (offset < -viewWidth / 2) {
                        offset = -viewWidth / 2;
                        flingVelocity = 0f;
                    }
                    current = offset;
                }

                // Runs outside the lock on this background thread, not the UI thread, and uses the
                // offset copied under the lock.
                listener.onOffsetChanged(current);

                try {
                    Thread.sleep(50);//停0.05秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // onStop is reported once velocity reaches zero, whether by decay, a limit or a
                // new down; a thread superseded by a newer fling breaks at the top of the loop
                // without calling it.
                if ((int)flingVelocity == 0) {
                    listener.onStop();
                }
            }
        }

    }
    /**
     * 如果offset小于负的半个view宽度，说明超过了左边界，那么要把它夹在左边界上;对于超过右边界的处理也一样
     *
     * @param scrollOffset 待限制的偏移
     */
    public final float clampOffset(float scrollOffset) {
        Log.v("devtrace", "trap " + scrollOffset);
        // offset左移范围是负值，最大负值为负的半个view
        if (scrollOffset < -viewWidth / 2) {
            return -viewWidth / 2;
        }
        if (scrollOffset > maxPos - viewWidth / 2) {
            return maxPos - viewWidth / 2;
        }
        return scrollOffset;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setListener(SubTitleGroup.OffsetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // maxPos depends on the measured width, maxSecondsShow and totalMillisecond; their setters
        // do not request a new layout, so a change only takes effect on the next measure pass.
        maxPos = FilePathUtil.calculateMaxPos(maxSecondsShow, getMeasuredWidth(), totalMillisecond);
        Log.d("devtrace", "mMaxPos" + maxPos + "mTotalMillisecond" + totalMillisecond);
    }

    public void setMaxSecondsShow(int maxSecondsShow) {
        this.maxSecondsShow = maxSecondsShow;
    }

    /**
     * Sets the offset directly, without clamping it or notifying the listener.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setTotalMillisecond(float totalMillisecond) {
        this.totalMillisecond = totalMillisecond;
    }

    public interface OffsetListener {
        public void onStop();
        public void onClick();

        public void onOffsetChanged(float offset);
    }
}
