/*
 * Fills its background and draws a line along the bottom edge marking a time window on a timeline.
 * The view's width stands for totalMs, the line's length for windowMs, and setOffset shifts the
 * line left by a pixel amount. The pixels-per-millisecond scale is recomputed on every draw, so it
 * follows both size changes and setDuration.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.qk.right.R;

import unnamed.DensityUtils2;

public class SoundLineView extends View {

    public final int lineColor;
    public Paint paint;
    public int backgroundColor;
    public float scale;
    public float offset;

    public int windowMs = 1000 * 60;
    public int totalMs = 1000 * 60;

    public SoundLineView(Context context) {
        this(context, null);
    }

    /**
     * duration is in seconds and windowMs in milliseconds; negative durations are ignored. No
     * invalidate is issued, so the new values show on the next draw.
     */
    public void setDuration(int duration, int windowMs) {
        if (duration < 0) return;
        totalMs = duration * 1000;
        this.windowMs = windowMs;
    }

    public SoundLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SoundLineView);
        // Reads the colour at index 0 of the SoundLineView styleable and falls back to the given
        // default when the attribute is absent.
        lineColor = typedArray.getColor(0, 0x80303030);
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(DensityUtils2.dp2px(2f));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        backgroundColor = context.getResources().getColor(R.color.activity_and_dialog_bg_color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 1000px-wide view with setDuration(120, 60000) has totalMs 120000, so the
        // scale is about 0.0083px per ms and the line is 500px long, starting at -offset.
        scale = (float) getMeasuredWidth() / totalMs;
        canvas.drawColor(backgroundColor);
        canvas.drawLine(-offset, getHeight(), -offset + windowMs * scale, getHeight(), paint);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }
}
