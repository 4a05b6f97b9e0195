/*
 * Covers its children with a translucent mask that has a transparent circle over a target view.
 * setGuideTarget must be called before the first draw; dispatchDraw then paints the children,
 * fills an offscreen bitmap with the mask color, punches the circle out with a CLEAR paint and
 * draws the bitmap on top.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GuideCircleView extends FrameLayout {
    public View targetView;
    public int maskColor;
    public float radius;
    public int centerX;
    public int centerY;
    public Paint clearPaint;
    public int offsetX;
    public int offsetY;
    public boolean centerInitialized;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;

    public GuideCircleView(Context context) {
        super(context);
    }

    public GuideCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideTarget(View target) {
        // Passing -1 for color and radius selects the default mask color and a radius fitted to
        // the target.
        setGuideTarget(target, -1, -1, 0, 0);
    }

    public void setGuideTarget(View target, int maskColor, int radius, int offsetX, int offsetY) {
        this.targetView = target;
        this.maskColor = maskColor == -1 ? 0x80000000 : maskColor;
        this.radius = radius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (maskCanvas == null) {
            // The bitmap is created once at the measured size and reused on every later draw.
            maskBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
        if (!centerInitialized) {
            centerInitialized = true;
            // The center is fixed on the first draw from the target's left and top, which are
            // relative to the target's own parent.
            centerX = targetView.getLeft() + targetView.getWidth() / 2 + offsetX;
            centerY = targetView.getTop() + targetView.getHeight() / 2 + offsetY;
        }
        if (radius == -1f) {
            // Half the larger side, e.g. a 120 x 80 target gives a radius of 60.
            radius = (targetView.getWidth() > targetView.getHeight() ? targetView.getWidth() : targetView.getHeight()) / 2;
        }
        maskBitmap.eraseColor(0);
        maskCanvas.drawColor(maskColor);
        maskCanvas.drawCircle(centerX, centerY, radius, clearPaint);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        // Each draw schedules another full redraw three seconds later.
        postInvalidateDelayed(3000);
    }
}
