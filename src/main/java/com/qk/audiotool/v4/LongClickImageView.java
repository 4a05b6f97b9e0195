/*
 * Detects a long press on an image and turns the rest of that touch into a drag reported through
 * TouchListener. dispatchTouchEvent sees each event first: on down it records the position, clears
 * the flags and schedules longPressRunnable after the system long-press timeout, and on up, cancel
 * or a move past the touch slop it removes that callback. If the callback runs while canAddSrt is
 * true and a listener is set, it sets longPressed, vibrates and calls onLongPress. onTouchEvent,
 * reached through super.dispatchTouchEvent, then forwards moves and the final up only while
 * longPressed is set. startOffset and endOffset are only stored and returned here.
 */
package com.qk.audiotool.v4;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class LongClickImageView extends ImageView {
/**
 * Scheduled on each ACTION_DOWN and removed on up, cancel or an early move, so it only runs when
 * the finger stays within the slop for the whole long-press timeout.
 */
public Runnable longPressRunnable;
public int downX;
public int downY;
    /**
     * Receives callbacks only after a long press has fired; with no listener the long press does
     * nothing and no move or up is forwarded.
     */
    public TouchListener touchListener;
    public boolean moved;
    public boolean longPressed;
    public float startOffset = 0;
    public float endOffset = 0;

    /**
     * While false, the scheduled runnable still runs but leaves longPressed false, so the gesture
     * never becomes a drag.
     */
    public boolean canAddSrt = false;

    public interface TouchListener{
        void onMove();//手指移动事件
        void onLongPress();//长按事件触发
        void onUp();//手指抬起事件
    }

    public LongClickImageView(Context context) {
        this(context, null);
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongClickImageView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("devtrace", "performLongClick");
                if (canAddSrt && touchListener != null) {
                    longPressed = true;

                    Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // Gives 200 ms of haptic feedback as the drag begins.
                    vibrator.vibrate(200);

                    //调用父控件不拦截点击事件的方法，这样，父控件的onTouchEvent方法就不会接收到该up事件，父控件也不会在up的时候执行onClick事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    //调用按钮长按的方法
                    touchListener.onLongPress();
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                Log.i("devtrace", "LongClickImageView: onTouchEvent ACTION_MOVE " + event.getX() + "---" + longPressed);
                // Moves before the long press fires are not forwarded; the drag only starts once
                // longPressed is true.
                if (touchListener != null && longPressed) {
                    touchListener.onMove();
                }
                break;
            case MotionEvent.ACTION_UP:
                //某些情况下没有走到ACTION_MOVE而直接到了ACTION_UP,比如拖动速度很快，触发了ACTION_UP事件。
                //所以在ACTION_UP的时候也要做判断longPressed并回调
                if (touchListener != null && longPressed) {
                    Log.i("devtrace", "LongClickImageView: onTouchEvent ACTION_UP" + event.getX()+ "---" +longPressed);
                    touchListener.onUp();
                }
                //ACTION_UP之后就将longPressed设为false
                longPressed = false;
                break;
                case MotionEvent.ACTION_CANCEL:
                    longPressed = false;
                break;

        }
        // Returning true for every action, including ACTION_DOWN, keeps this view as the target
        // for the rest of the gesture, so later moves and the up reach it.
        return true;//有该view的范围就消费点击事件
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                Log.i("devtrace", "touch_feedback LongClickImageView dispatchTouchEvent DOWN x:"+event.getX());
                longPressed = false;
                moved = false;
                // The runnable runs on this view's message queue after the system long-press
                // delay, unless an up, cancel or early move removes it first.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("devtrace", "touch_feedback LongClickImageView dispatchTouchEvent MOVE x:"+event.getX());
                // The moved flag makes the removal happen once per gesture; with a slop of 8, a
                // down at x 100 followed by a move to 109 cancels the long press, while a move to
                // 108 does not.
                if (!moved && (Math.abs(downX - x) > ViewConfiguration.getTouchSlop() || Math.abs(downY - y) > ViewConfiguration.getTouchSlop())) {
                    moved = true;
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("devtrace", "touch_feedback LongClickImageView dispatchTouchEvent CANCEL x:"+event.getX());
                removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_UP:
                Log.i("devtrace", "touch_feedback LongClickImageView dispatchTouchEvent UP x:"+event.getX());
                removeCallbacks(longPressRunnable);
                break;
        }
        // The tracking above runs before normal dispatch, which then delivers the event to
        // onTouchEvent.
        return super.dispatchTouchEvent(event);
    }

    public float getEndOffset() {
        return endOffset;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public void setCanAddSrt(boolean canAdd) {
        this.canAddSrt = canAdd;
        Log.d("devtrace" , "设置是否可以添加" + canAdd);
    }

    public void setEndOffset(float offset) {
        endOffset = offset;
    }

    public void setListener (TouchListener listener){
        this.touchListener = listener;
    }

    public void setStartOffset(float offset) {
        startOffset = offset;
    }
}
