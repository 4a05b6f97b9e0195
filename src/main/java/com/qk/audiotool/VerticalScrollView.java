/*
 * Scroll view that leaves mostly horizontal drags to its children and reports taps to a
 * ClickListener. onInterceptTouchEvent sums absolute movement since the press. Once horizontal
 * travel exceeds vertical, it declines to intercept; otherwise ScrollView decides. onTouchEvent
 * keeps its own totals from the events that reach it and, on release, calls the listener when both
 * totals stay within 20 pixels. onTouchEvent passes every event on to ScrollView, so scrolling
 * works as usual.
 */
package com.qk.audiotool;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    /**
     * These intercept-side totals are kept apart from the touch-side fields below, because the two
     * methods can see different events of one gesture.
     */
    public float       interceptDx;
    public float       interceptDy;
    public float       interceptLastX;
    public float       interceptLastY;
    public float touchLastX;
    public float touchLastY;
    public float totalDx;
    public float totalDy;
    public long downTime;
    public ClickListener clickListener;

    public VerticalScrollView(Context context) {
        super(context);
     }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下时候的坐标
                interceptDx = 0f;
                interceptDy = 0f;
                interceptLastX = ev.getX();
                interceptLastY = ev.getY();
                Log.v("scrolltrace", "touch_feedback MyScrollView onInterceptTouchEvent DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();

                // This sums path length, not net displacement, so moving 10 px right and then 10
                // px left adds 20. Example: totals of 30 horizontal and 12 vertical return false
                // and leave the gesture with the child, while a tie goes to ScrollView.
                interceptDx += Math.abs(moveX - interceptLastX);
                interceptDy += Math.abs(moveY - interceptLastY);
                interceptLastX = moveX;
                interceptLastY = moveY;
                if (interceptDx > interceptDy) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.v("scrolltrace", "touch_feedback MyScrollView onInterceptTouchEvent UP");
                break;
        }

        // DOWN, UP and vertically leaning moves fall through, so ScrollView can still start a
        // vertical scroll.
        return  super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下时候的坐标
                touchLastX = ev.getX();
                touchLastY = ev.getY();
                totalDx = 0f;
                totalDy = 0f;
                // Wall-clock time, used to measure the press duration on release.
                downTime = System.currentTimeMillis();
                Log.v("scrolltrace", "touch_feedback VerticalScrollView DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                // Same path-length summing as on the intercept side.
                float moveX = Math.abs(ev.getX() - touchLastX);
                float moveY = Math.abs(ev.getY() - touchLastY);
                totalDx += moveX;
                totalDy += moveY;
                touchLastX = ev.getX();
                touchLastY = ev.getY();
                Log.v("scrolltrace", "touch_feedback VerticalScrollView MOVE");
                break;
            case MotionEvent.ACTION_UP:
                // 移动距离都不超过20时视为点击
                long diffTime = System.currentTimeMillis() - downTime;
                // Only distance decides: a release with both totals at or below 20 pixels counts
                // as a click, however quick or slow it was.
                if (totalDx <= 20 && totalDy <= 20) {
                    if (clickListener != null) clickListener.onClick();
                }
                Log.v("scrolltrace", "touch_feedback VerticalScrollView UP");
                break;
            // A cancelled gesture never reports a click, since only ACTION_UP checks the totals.
            case MotionEvent.ACTION_CANCEL:
                Log.v("scrolltrace", "touch_feedback VerticalScrollView CANCEL");
                break;
        }
        // Each event still reaches ScrollView's handling, so the click check does not block
        // scrolling or flinging.
        return super.onTouchEvent(ev);
    }

    /**
     * Called on a release that moved at most 20 pixels along each axis.
     */
    public interface ClickListener {
        void onClick();
    }

    public void setListener(ClickListener listener){
        this.clickListener = listener;
    }
}
