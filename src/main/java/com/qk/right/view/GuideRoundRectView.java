/*
 * Draws a dimmed overlay with a rounded-rectangle hole over the bounds of a target view. One of
 * the two setters must run before the first draw, because onDraw reads the target and the clearing
 * paint they set. Each draw fills a private bitmap with the overlay colour, clears the target's
 * rectangle out of it, then copies the bitmap onto this view.
 */
package com.qk.right.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GuideRoundRectView extends FrameLayout {

    public View target;
    public int highlightColor;
    public float radiusX;
    public float radiusY;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;

    public GuideRoundRectView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GuideRoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }


    public void setRoundRectHighlight(View target, float radiusX, float radiusY) {
        setHighlight(target, -1);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }


    public void setHighlight(View v, int highlightColor) {
        target = v;
        // -1 selects the default translucent black overlay
        this.highlightColor = highlightColor == -1 ? Integer.MIN_VALUE : highlightColor;
        paint = new Paint();
        // CLEAR turns every pixel the shape covers fully transparent, so the round rect becomes a
        // hole in the overlay instead of a painted shape.
        Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(mode);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is sized once, from the measured size at the first draw, and reused on later
        // draws.
        if (this.canvas == null) {
            bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }

        bitmap.eraseColor(0);
        this.canvas.drawColor(highlightColor);
        // The target's bounds are in its parent's coordinates and are used as they are in this
        // view's space.
        RectF rectF = new RectF(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        this.canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Schedules another draw three seconds later, so the hole is redrawn at the target's
        // current bounds.
        postInvalidateDelayed(3000);
    }
}
