/*
 * A ViewPager whose paging can be switched off. While slideLocked is set, both touch hooks return
 * false without reaching the pager.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager{

    /**
     * 是否锁定滑动
     */
    public boolean slideLocked;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, super is never called, so the pager takes no gestures from its children.
        return !slideLocked && super.onInterceptTouchEvent(ev);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the event is left unconsumed and no drag or page change starts.
        return !slideLocked && super.onTouchEvent(ev);
    }

    /**
     * The argument is the opposite of the stored flag: true means swiping is allowed.
     */
    public void setCanSlide(boolean isCanSlide){
        slideLocked = !isCanSlide;
    }
}
