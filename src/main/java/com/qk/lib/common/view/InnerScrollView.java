/*
 * Lets a ScrollView nested inside another ScrollView scroll itself first and hand the gesture to
 * the outer one at its top or bottom edge. parentScrollView must be assigned by the caller; while
 * it is null the view behaves as a plain ScrollView.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {
    public ScrollView parentScrollView;
    public int lastTouchY;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight() - getHeight());
        }

        return scrollRange;
    }

    private void setParentScrollAble(boolean flag) {
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentScrollView == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Each touch begins by blocking the parent from intercepting; release lets it
            // intercept again.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchY = (int) ev.getY();
                setParentScrollAble(false);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                setParentScrollAble(true);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            }

            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (parentScrollView != null) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Largest scrollY the inner view can reach.
                int childMeasuredHeight = child.getMeasuredHeight() - getMeasuredHeight();
                int scrollY = getScrollY();
                int eventY = (int) ev.getY();
                // A finger moving down at scrollY 0, or up at the bottom, gives the gesture back
                // to the parent by unblocking it and not handling the event.
                if (lastTouchY < eventY) {//向下滑动
                    if (scrollY <= 0) {
                        setParentScrollAble(true);
                        return false;
                    } else {
                        setParentScrollAble(false);
                    }
                } else if (lastTouchY > eventY) {
                    if (scrollY >= childMeasuredHeight) {
                        setParentScrollAble(true);
                        return false;
                    } else {
                        setParentScrollAble(false);
                    }
                }
                // lastTouchY advances only on moves this view keeps.
                lastTouchY = eventY;
            }
        }
        return super.onTouchEvent(ev);
    }
}
