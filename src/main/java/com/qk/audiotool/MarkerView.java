/*
 * Image view that reports single-finger drags to a Listener. Press, move and release each map to
 * one callback carrying the raw screen X. On press the view takes focus and stops its parent from
 * intercepting the rest of the gesture. setListener must be called before the first touch arrives,
 * because the constructor leaves the listener null.
 */
package com.qk.audiotool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
    public interface Listener {
        //按下
        void onDragStart(MarkerView markerView, float rawX);

        //拖动
        void onDragMove(MarkerView markerView, float rawX);

        //抬起
        void onDragEnd(MarkerView markerView);
    }

    public Listener listener;
    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        listener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any event with two or more pointers is consumed without a callback.
        if (event.getPointerCount() >= 2) //忽略多指触摸
        {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Keeps a scrolling parent from taking the drag away once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onDragStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onDragMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onDragEnd(this);
                break;
        }
        return true;
    }

    public void setListener(Listener l) {
        listener = l;
    }
}
