/*
 * A ScrollView that decides when to take a gesture from its children and stretches a header view
 * when the user pulls down at the top. onInterceptTouchEvent sums horizontal and vertical travel
 * for each gesture and claims moves that are mostly vertical. onTouch, registered on the view
 * itself, grows the header tagged dropZoomView while dragging from scroll position zero and sets
 * it back to 400 dp on release. Scroll changes go to an optional ScrollListener, which can also
 * force interception.
 */
package com.qk.right.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import unnamed.DensityUtils;

public class JudgeNestedScrollView extends ScrollView implements View.OnTouchListener {

    public ScrollListener listener;
    /**
     * These hold the absolute distances moved since the last ACTION_DOWN, plus the previous
     * pointer position that each step is measured from.
     */
    public float totalDeltaX, totalDeltaY;
    public float lastX, lastY;
    /**
     * While this is true, any mostly vertical move is intercepted, whatever the listener returns.
     */
    public boolean needScroll = true;

    // Header view that is stretched when pulling down at the top
    public View zoomView;

    // Measured size of the header view
    public int zoomWidth;
    public int zoomHeight;

    // Raw Y where the pull-down started
    public float downRawY;

    public boolean pulling;

    public JudgeNestedScrollView(Context context) {
        super(context, (AttributeSet) null);
        this.pulling = false;
    }


    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.pulling = false;
    }


    public JudgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pulling = false;
        ViewConfiguration conf = ViewConfiguration.get(context);
        conf.getScaledTouchSlop();
    }

    public final void initView() {
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        // onTouch and setZoom both use this view, so the layout needs a descendant with this tag.
        this.zoomView = this.findViewWithTag("dropZoomView");
        this.setOnTouchListener(this);
    }


    public void onFinishInflate() {
        super.onFinishInflate();
        this.initView();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("devlog", "JudgeNestedScrollView MotionEvent.ACTION_MOVE ");
                float curX = ev.getX();
                float curY = ev.getY();

                // Summing absolute steps counts back-and-forth movement too. For example, steps of
                // (3,5) and (2,4) give totals of 5 and 9, so the move counts as vertical.
                totalDeltaX += Math.abs(curX - lastX);
                totalDeltaY += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                Log.i("devlog", "xDistance \uff1a" + totalDeltaX + "---yDistance:" + totalDeltaY);
                boolean interrupt = listener != null ? listener.shouldIntercept() : false;
                // Returning true here takes the rest of the gesture from the child. ACTION_DOWN
                // and other actions go to the ScrollView's own logic.
                ret = (totalDeltaY > totalDeltaX && needScroll) || (totalDeltaY > totalDeltaX && interrupt);
                Log.i("devlog", "JudgeNestedScrollView interrupt " + interrupt + " ret " + ret);
                return ret;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Caches the header's measured size on the first touch after it has been laid out. setZoom
        // depends on this cache.
        if (this.zoomWidth <= 0 || this.zoomHeight <= 0) {
            this.zoomWidth = this.zoomView.getMeasuredWidth();
            this.zoomHeight = this.zoomView.getMeasuredHeight();
        }


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // There is no break here, so a down event falls through and a pull can begin on
                // that same event.
                this.pulling = false;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only when the content is scrolled to the top, and it is anchored
                // at that event's raw Y.
                if (!this.pulling && this.getScrollY() == 0) {
                    this.downRawY = event.getRawY();
                    this.pulling = true;
                }

                float rawY;
                if (this.pulling) {

                    rawY = event.getRawY() - this.downRawY;
                    ViewGroup.LayoutParams layoutParams = this.zoomView.getLayoutParams();
                    int defaultH = DensityUtils.dp2px(400);
                    int delta;
                    if (rawY > 0) {
                        // Dividing by 2.5 damps the stretch. A 250 px drag adds 100 px to the 400
                        // dp height, and dragging above the start point leaves the height at 400
                        // dp.
                        delta = (int) (rawY / 2.5D);
                    } else
                        {delta = 0;}

                    layoutParams.height = defaultH + delta;
                    this.zoomView.requestLayout();
                }
                break;
            // Releasing or cancelling snaps the header back to 400 dp.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.pulling = false;
                this.zoomView.getLayoutParams().height = DensityUtils.dp2px(400);
                this.zoomView.requestLayout();

                break;
        }
        // Returning false lets the ScrollView still handle the event and scroll normally.
        return false;
    }

    public interface ScrollListener {

        void onScrollChanged2(JudgeNestedScrollView nestedScrollView, int x, int y, int oldX, int oldY);

        boolean shouldIntercept();
    }

    public void setZoom(float scale) {
        if (this.zoomHeight <= 0 || this.zoomWidth <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.width = (int) (zoomWidth + scale);
        // Width grows by scale pixels and height keeps the aspect ratio. For example, 1000 by 400
        // with a scale of 100 gives 1100 by 440.
        lp.height = (int) (zoomHeight * ((zoomWidth + scale) / zoomWidth));
        zoomView.setLayoutParams(lp);

    }
}
