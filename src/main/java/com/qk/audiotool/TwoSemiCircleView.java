/*
 * Text view drawn inside a pill shape. The background is a diagonal linear gradient from
 * beginColor to endColor. The left and right ends are cut to semicircles whose radius is half the
 * height. draw renders the gradient and the text into an offscreen bitmap, and the four corner
 * methods erase the area outside each quarter circle. The corner methods read radius, width and
 * height, which draw sets just before calling them. The gradient shader is rebuilt in
 * onSizeChanged.
 */
package com.qk.audiotool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwoSemiCircleView extends TextView {
    public Paint clearPaint;
    public Paint gradientPaint;
    public int radius;
    public int height, width;
    public int beginColor = 0xFFFFFFFF, endColor = 0xFF000000;
    public TwoSemiCircleView(Context context) {
        super(context);
        init(context, null);
    }

    public TwoSemiCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TwoSemiCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Colors come from the GradientColor styleable; without attributes the fields keep
            // their white-to-black defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientColor);
            beginColor = a.getColor(R.styleable.GradientColor_beginColor, 0xFFFFFFFF);
            endColor = a.getColor(R.styleable.GradientColor_endColor, 0xFF000000);
            a.recycle();
        }
        clearPaint = new Paint();
        clearPaint.setColor(0xFFFFFFFF);
        clearPaint.setAntiAlias(true);
        // DST_OUT scales destination pixels by one minus this paint's alpha, so an opaque fill
        // makes the covered area fully transparent. Only the alpha of the color matters.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        gradientPaint = new Paint();
        gradientPaint.setXfermode(null);
    }

    /**
     * Everything is drawn into an ARGB_8888 bitmap first, so the erasing acts only on this view's
     * pixels in a surface that has an alpha channel. The result is then copied to the real canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // Zero-size views are skipped, because Bitmap.createBitmap throws for a width or height
        // that is not positive.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The gradient fill comes first so that the text drawn by super.draw lands on top of it.
        c.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
        super.draw(c);
        // These fields must be set before the corner methods run. For example, a 300×60 view gives
        // radius 30, so each end becomes a semicircle of diameter 60.
        radius = getHeight() / 2;
        height = getHeight();
        width = getWidth();
        drawTopLeftCorner(c);
        drawTopRightCorner(c);
        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);
        canvas.drawBitmap(b, 0, 0, gradientPaint);
        b.recycle();
    }

    /**
     * Each corner path runs along two edges of the bounds to the point where its quarter arc
     * starts, so the closed shape is exactly the sliver outside the circle. Here the path goes (0,
     * r) → (0, 0) → (r, 0), then arcs from -90 (top) sweeping -90 to the left point.
     */
    public final void drawTopLeftCorner(Canvas c) {
        Path topLeftPath = new Path();
        topLeftPath.moveTo(0, radius);
        topLeftPath.lineTo(0, 0);
        topLeftPath.lineTo(radius, 0);
        RectF topLeftRectF = new RectF(0, 0, radius * 2, radius * 2);
        topLeftPath.arcTo(topLeftRectF, -90, -90);
        topLeftPath.close();
        c.drawPath(topLeftPath, clearPaint);
    }

    /**
     * The path goes (w, r) → (w, 0) → (w - r, 0), then arcs from -90 through 90 degrees to the
     * right point (w, r).
     */
    public final void drawTopRightCorner(Canvas c) {
        Path topRightPath = new Path();
        topRightPath.moveTo(width, radius);
        topRightPath.lineTo(width, 0);
        topRightPath.lineTo(width - radius, 0);
        RectF topRightRectF = new RectF(width - 2 * radius, 0, width, radius * 2);
        topRightPath.arcTo(topRightRectF, -90, 90);
        topRightPath.close();
        c.drawPath(topRightPath, clearPaint);
    }

    /**
     * The path goes (0, h - r) → (0, h) → (r, h), then arcs from 90 (bottom) through 90 degrees to
     * the left point (0, h - r).
     */
    public final void drawBottomLeftCorner(Canvas c) {
        Path bottomLeftPath = new Path();
        bottomLeftPath.moveTo(0, height - radius);
        bottomLeftPath.lineTo(0, height);
        bottomLeftPath.lineTo(radius, height);
        RectF bibottomLeftRectF = new RectF(0, height - 2 * radius, 2 * radius, height);
        bottomLeftPath.arcTo(bibottomLeftRectF, 90, 90);
        bottomLeftPath.close();
        c.drawPath(bottomLeftPath, clearPaint);
    }

    /**
     * The path goes (w - r, h) → (w, h) → (w, h - r), then arcs from 0 (right) through 90 degrees
     * back to (w - r, h).
     */
    public final void drawBottomRightCorner(Canvas c) {
        Path bibottomRightPath = new Path();
        bibottomRightPath.moveTo(width - radius, height);
        bibottomRightPath.lineTo(width, height);
        bibottomRightPath.lineTo(width, height - radius);
        RectF bibottomRightRectF = new RectF(width - radius * 2, height - radius * 2, width, height);
        bibottomRightPath.arcTo(bibottomRightRectF, 0, 90);
        bibottomRightPath.close();
        c.drawPath(bibottomRightPath, clearPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient depends on the size, running top-left to bottom-right with CLAMP, so it is
        // rebuilt on every size change.
        Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(), beginColor,
                endColor, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
    }
}
