/*
 * Draws a seconds ruler for the waveform strip: it fills the background with the group color, then
 * draws one tick per second for seconds 0 to 60, with a label and a longer tick on even seconds
 * and a short tick on odd ones, plus a baseline along the bottom edge. The scale is recomputed in
 * every onDraw from the measured width and maxMillis, and each tick is shifted left by groupOffset
 * pixels, so setOffset scrolls the ruler in step with the waveform.
 */
package com.qk.audiotool.v1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.qk.audiotool.R;

import unnamed.DensityUtils;

/**
 * 时间轴视图
 */
public class TimeAxisView extends View {
    public Paint   paint;
    public int     shortTickLength;
    public int     groupColor;
    public int     textMargin;
    public int     tickMargin;

    /**
     * Horizontal scroll in pixels, subtracted from every tick's x; setOffset stores it and
     * redraws.
     */
    public float   groupOffset;
    /**
     * Derived in onDraw as width / maxMillis: a 1080 px view with the default 60000 ms gives 0.018
     * px per ms, so one second spans 18 px.
     */
    public float   pixelsPerMs;
    public int     maxMillis = 60 * 1000;


    public TimeAxisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0xFF656570);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(DensityUtils.dpToPx(context, 9));
        paint.setStyle(Paint.Style.FILL);

        groupColor = context.getResources().getColor(R.color.bg_short_audio_tool_waveform_group);
        DensityUtils.dpToPx(context, 12);
        DensityUtils.dpToPx(context, 10);
        DensityUtils.dpToPx(context, 7);
        textMargin = DensityUtils.dpToPx(context, 5);
        tickMargin = DensityUtils.dpToPx(context, 3);
        shortTickLength = DensityUtils.dpToPx(context, 2);
        DensityUtils.dpToPx(context, 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        pixelsPerMs = (float) width / maxMillis;
        canvas.drawColor(groupColor);

        Log.v("jimwind", "TimeAxis onDraw mGroupOffset "+groupOffset);
        int startSecond;
        float offsetMillisecond;
        // Splits the scroll into whole seconds and leftover ms for the log: 27 px at 0.018 px/ms
        // is 1500 ms, giving second 1 and 500 ms; a zero or negative offset gives 0 and 0.
        int offsetMilliseconds = groupOffset > 0 ?  (int) (groupOffset / pixelsPerMs) : 0;
        if(offsetMilliseconds > 0){
            offsetMillisecond = offsetMilliseconds % 1000;
            startSecond = offsetMilliseconds / 1000;
        }else{
            offsetMillisecond = 0;
            startSecond = 0;
        }
        Log.v("jimwind", "TimeAxis onDraw startSecond：offsetMillisecond "+startSecond+":"+(offsetMillisecond));
        // The loop covers seconds 0 to 60 whatever maxMillis is; x is the tick's time in pixels
        // minus the scroll, and ticks scrolled past the left edge are skipped.
        for (int i = 0; i <= 60; i++) {
            int t = i * 1000;
            float x = (float) t / 1 * pixelsPerMs + (-groupOffset);
            if(x < 0){
                continue;
            }else if(i > width){
                break;
            }else{
                // Even seconds get a centred label textMargin above the bottom and a
                // tickMargin-long tick, e.g. second 4 prints "0:04"; the prefix is fixed, so
                // second 60 prints "0:60".
                if(i % 2 == 0){
                    String time = String.format("0:%02d", i / 1);
                    float timeSize = paint.measureText(time);
                    canvas.drawText(time, x - timeSize * 0.5F, this.getHeight() - this.textMargin, this.paint);
                    canvas.drawLine(x, this.getHeight() - this.tickMargin, x, this.getHeight(), this.paint);
                }else{
                    canvas.drawLine(x, this.getHeight() - this.shortTickLength, x, this.getHeight(), this.paint);
                }
            }
        }
        //画下方直线
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
    }

    /**
     * Negative values are ignored, and the view is not invalidated here, so a new scale shows on
     * the next draw.
     */
    public void setMaxSecondsShow(int maxSeconds) {
        if(maxSeconds < 0){
            return ;
        }
        this.maxMillis = maxSeconds * 1000;
    }

    public void setOffset(float offset) {
        this.groupOffset = offset;
        invalidate();
    }

}
