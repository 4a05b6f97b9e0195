/*
 * Picks a spinner drawing from indicatorId, gives it this view as its host and paints it with one
 * shared Paint in onDraw. The drawing's animators are captured on the first start after each new
 * indicator, started when the view is attached and visible, cancelled on detach and ended when it
 * is hidden.
 */
package com.qk.lib.common.view.rv.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AnimatorHost;
import unnamed.BaseSpinnerDrawable;
import unnamed.RotatingDotsDrawable;

/**
 * Loading spinner. The indicator id picks the drawing: 22 dots (BaseSpinnerDrawable), 23 and any
 * other id rounded bars (RotatingDotsDrawable); it runs while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    public static final int BALL_SPIN_FADE_LOADER = 22;
    public static final int LINE_SPIN_FADE_LOADER = 23;

    public int indicatorId = LINE_SPIN_FADE_LOADER;
    /**
     * Opaque white by default.
     */
    public int indicatorColor = 0xffffffff;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public AnimatorHost indicator;
    /**
     * Whether captureAnimators has run for the current indicator; reset with each new indicator so
     * it is captured once before its first start.
     */
    public boolean animatorsCaptured;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        applyIndicator();
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
        applyIndicator();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        paint.setColor(color);
        invalidate();
    }

    public final void applyIndicator() {
        if (indicator != null) {
            // The old indicator's animators are cancelled first so they do not keep running after
            // it is dropped.
            indicator.runAnimators(AnimatorHost.AnimatorCommand.CANCEL);
        }
        // Any id other than 22 gives RotatingDotsDrawable, e.g. 23 or 99.
        indicator = indicatorId == BALL_SPIN_FADE_LOADER ? new BaseSpinnerDrawable() : new RotatingDotsDrawable();
        indicator.setHostView(this);
        animatorsCaptured = false;
        // When the view is already shown, the new indicator starts at once; otherwise
        // onAttachedToWindow or setVisibility starts it later.
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            startAnimation();
        }
        invalidate();
    }

    public final void startAnimation() {
        if (!animatorsCaptured) {
            indicator.captureAnimators();
            animatorsCaptured = true;
        }
        indicator.runAnimators(AnimatorHost.AnimatorCommand.START);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 30 dp square, e.g. 90 px at density 3, within the parent's limits.
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        indicator.runAnimators(AnimatorHost.AnimatorCommand.CANCEL);
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so repeated calls do not restart the animators; indicator
        // can be null if this runs before the constructor has made it.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (indicator != null) {
                if (visibility == VISIBLE && isAttachedToWindow()) {
                    startAnimation();
                } else {
                    // Invisible and gone both end the animators, as does becoming visible while
                    // detached.
                    indicator.runAnimators(AnimatorHost.AnimatorCommand.END);
                }
            }
        }
    }
}
