/*
 * Draws a scrollable audio waveform with a seconds timeline and passes touch and fling gestures to
 * a listener. Callers fill samples or call setBgData, set scroll seconds or the offset, and
 * invalidate. onDraw then derives pixelsPerMillisecond from the measured width and
 * maxDurationMillis. It paints the background, the background wave, the foreground wave and the
 * timeline in that order, then reports onDrawn. The shared offset field, in pixels, shifts every x
 * coordinate, and the wave passes can overwrite it, so the timeline follows whichever pass set it
 * last.
 */
package com.qk.audiotool.v4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qk.audiotool.R;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.FilePathUtil;

public class WaveformView extends View {

    /**
     * Receives raw touch positions in view pixels, flings with their horizontal velocity, a
     * callback after each draw that has data, and the background sample count shortly after
     * setBgData.
     */
    public interface WaveformListener {
        void onTouchDown(float x);

        void onFling4(float velocityX, WaveformView mWaveformView);

        void onTouchMove(float x, WaveformView mWaveformView);

        void onDrawn(WaveformView mWaveformView);

        void onTouchUp(float x);

        // 背景数据更新
        void onBgDataChanged(int size);
    }

    public WaveformListener listener;

    /**
     * Horizontal spacing between consecutive samples, taken from FilePathUtil at construction;
     * sample i sits at i * pixelsPerSample before scrolling and margin are applied.
     */
    public float pixelsPerSample;
    /**
     * Recomputed on every onDraw as width / maxDurationMillis; for example 1080 px over 60000 ms
     * gives 0.018, so one second spans 18 px.
     */
    public float pixelsPerMillisecond;//每毫秒占用多少个像素

    public Paint waveformPaint;
    public Paint backgroundPaint;
    public Paint selectedAreaPaint;

    /**
     * Horizontal scroll in pixels, subtracted from every sample and tick x; the draw passes may
     * recompute it from the scroll seconds fields.
     */
    public float offset;

    /**
     * Created on the constructing thread's looper and used only to delay the background-data
     * callback.
     */
    public Handler handler;

    public GestureDetector gestureDetector;
    /**
     * Foreground scroll position in seconds; only values above zero replace offset when drawing.
     */
    public float scrollSeconds;
    public float totalPlayingMillisecond;

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int marginLeft = 0;
    public int marginRight = 0;
    public int topMargin = 0;
    public int labelOffset;
    public int majorTickLength;
    public int midTickLength;
    public int minWaveY;
    public boolean showTimeline = true;
    /**
     * Length of each dash and of each gap in the 10-second marker line.
     */
    public int dashLength;

    /**
     * Negative values are ignored; 30 makes maxDurationMillis 30000, so the next onDraw spreads 30
     * seconds over the view width.
     */
    public void setMaxSecondsShow(int seconds) {
        if (seconds < 0) return;
        maxDurationMillis = seconds * 1000;
    }

    public ArrayList<Short> samples = new ArrayList<>();

    //时间线相关的系数
    public Paint tickPaint;
    public Paint dashPaint;
    public Paint accentPaint;
    public int maxDurationMillis = 60000;

    //背景音频的数据
    public ArrayList<Short> bgSamples = new ArrayList<>();
    /**
     * Background scroll position in seconds; any value of zero or more, including the default 0,
     * resets offset in drawBgWave.
     */
    public float bgScrollSeconds;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);

        pixelsPerSample = FilePathUtil.getPixelsPerSample(context);

        waveformPaint = new Paint();
        waveformPaint.setAntiAlias(true);
        waveformPaint.setColor(0xff7ea1dc);
        waveformPaint.setStrokeCap(Paint.Cap.ROUND);
        waveformPaint.setStrokeWidth(FilePathUtil.getWaveStrokeWidth(context));


        accentPaint = new Paint();
        accentPaint.setColor(Color.rgb(0xf6, 0x83, 0x7e));

        dashPaint = new Paint();
        dashPaint.setColor(0xff656580);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1);
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtils.dpToPx(context, 4), DensityUtils.dpToPx(context, 4)}, 1));
        tickPaint = new Paint();
        tickPaint.setColor(0xff656580);
        tickPaint.setStrokeWidth(1);
        tickPaint.setAntiAlias(true);
        tickPaint.setFilterBitmap(true);

        tickPaint.setTextSize(DensityUtils.dpToPx(context, 9));
        tickPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_group));

        selectedAreaPaint = new Paint();
        selectedAreaPaint.setColor(0xff0f192b);

        handler = new Handler();

        // onFling returns true, so the detector reports the release as consumed and onTouchEvent
        // skips the ACTION_UP callback for that gesture.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onFling4(velocityX, WaveformView.this);
                }
                return true;
            }
        });

        marginLeft = DensityUtils.dpToPx(context, 15);
        marginRight = DensityUtils.dpToPx(context, 15);
        labelOffset = DensityUtils.dpToPx(context, 12);
        majorTickLength = DensityUtils.dpToPx(context, 10);
        midTickLength = DensityUtils.dpToPx(context, 7);
        minWaveY = DensityUtils.dpToPx(context, 5);
        dashLength = DensityUtils.dpToPx(context, 2);
    }

    public class Point {
        public float x, y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops parent containers from intercepting this gesture, so drags reach this view instead
        // of scrolling the parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public float getTotalPlayingMillisecond() {
        return totalPlayingMillisecond;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.v("jimwind", "-----------onDraw----------------------" + samples.size());
        int width = getMeasuredWidth();

        pixelsPerMillisecond = (float) width / maxDurationMillis;
        Log.v("jimwind", "onDraw pixelsPerMillisecond " + pixelsPerMillisecond);

        // With any data the full pipeline runs; otherwise only the background and timeline are
        // drawn and onDrawn is not reported.
        if (samples.size() != 0 || bgSamples.size() != 0) {
            Log.v("jimwind", "waveform width " + width);
            int centerY = getHeight() / 2;
            int samplesMax = (int) (width / pixelsPerSample);
            Log.v("jimwind", "waveform onDraw samplesMax " + samplesMax);
            Log.v("jimwind", "waveform onDraw " + bgSamples.size());

            canvas.drawRect(0, topMargin, getMeasuredWidth(), getBottomY(), backgroundPaint);

            // The background wave goes first so the foreground wave draws over it; drawWave also
            // runs later, so a positive scrollSeconds decides the offset the timeline then uses.
            if (bgSamples.size() > 0) {
                drawBgWave(canvas, centerY);
            }

            if (samples.size() > 0) {
                drawWave(canvas, centerY);
            }
            drawTimeline(canvas, width);
            if (listener != null) {
                listener.onDrawn(this);
            }

            return;
        }

        canvas.drawRect(0, topMargin, getMeasuredWidth(), getBottomY(), backgroundPaint);
        drawTimeline(canvas, width);
    }

    public final void drawTimeline(Canvas canvas, int width) {
        if (!showTimeline) return;

        Log.v("jimwind", "onDraw--- mOffset " + offset);
        int startSecond = 0;
        float offsetMillisecond = 0;
        int offsetInMillisecond = 0;
        if (offset >= 0) offsetInMillisecond = (int) (offset / pixelsPerMillisecond);
        if (offsetInMillisecond > 0) {
            offsetMillisecond = offsetInMillisecond % 1000;
            startSecond = offsetInMillisecond / 1000;
        }

        Log.v("jimwind", "onDraw--- offsetMillisecond " + offsetMillisecond);
        Log.v("jimwind", "onDraw--- startSecond " + startSecond);
        // One tick per second from 0 to 60 s, placed at i seconds' worth of pixels minus offset
        // plus marginLeft; at 0.018 px/ms, offset 0 and a 45 px margin, second 10 lands at 180 +
        // 45 = 225 px. Ticks left of the view are skipped.
        for (int i = 0; i <= 60; i++) {
            float x = (float) i * 1000 * pixelsPerMillisecond + -offset + marginLeft;
            if (x < 0) continue;
            if (i > width) break;
            // Every 10 s gets a centred label and the longest tick, every 5 s a medium tick, and
            // the rest a short tick of minWaveY length.
            if (i % 10 == 0) {
                String text = String.format("00:%02d", i);
                canvas.drawText(text, x - tickPaint.measureText(text) * 0.5f,
                        getBottomY() - labelOffset, tickPaint);
                canvas.drawLine(x, getBottomY() - majorTickLength, x, getBottomY(), tickPaint);

                // At 10 s a dashed vertical line runs from the top margin down to just above the
                // label and tick area, drawn as dashLength segments with equal gaps.
                if (i == 10) {
                    //在刻度10秒上画虚线
                    for (int y = topMargin; y < getBottomY() - labelOffset - majorTickLength; y += dashLength * 2) {
                        canvas.drawLine(x, y, x, y + dashLength, dashPaint);
                    }
                }

            } else if (i % 5 == 0) {
                canvas.drawLine(x, getBottomY() - midTickLength, x, getBottomY(), tickPaint);
            } else {
                canvas.drawLine(x, getBottomY() - minWaveY, x, getBottomY(), tickPaint);
            }
        }

        //画时间线
        canvas.drawLine(0, getBottomY(), getWidth(), getBottomY(), tickPaint);
    }

    public final void drawWave(Canvas canvas, int centerY) {
        // A positive scrollSeconds is converted to pixels, for example 2.5 s at 0.018 px/ms gives
        // an offset of 45; otherwise the existing offset is kept.
        if (scrollSeconds > 0)
            offset = scrollSeconds * 1000 * pixelsPerMillisecond;

        //相邻采样点的x坐标
        ArrayList<Point> topPoints = new ArrayList<>();
        ArrayList<Point> bottomPoints = new ArrayList<>();

        for (int i = 0; i < samples.size(); i++) {
            // Samples left of the view are skipped and the loop stops at the first one past the
            // right edge, so only visible points are built.
            float x = i * pixelsPerSample + -offset + marginLeft;

            if (x < 0) continue;
            if (x > getWidth()) break;

            // Each sample is a half-height in pixels above the centre, and the bottom edge mirrors
            // it as height minus topY; with height 200 and sample 30, topY is 70 and bottomY 130.
            // topY is clamped to at least minWaveY so tall samples stay inside the view.
            float topY = (float) (centerY - samples.get(i)) + topMargin;

            if (topY < minWaveY) topY = minWaveY;
            float bottomY = getHeight() - topY;

            topPoints.add(new Point(x, topY));
            bottomPoints.add(new Point(x, bottomY));
        }

        // The path walks the top edge left to right and the bottom edge right to left, giving one
        // outline that the default fill style closes into a solid shape.
        Path wavePath = new Path();
        for (int i = 0; i < topPoints.size(); i++) {
            if (i == 0) {
                wavePath.moveTo(topPoints.get(i).x, topPoints.get(i).y);
            } else {
                wavePath.lineTo(topPoints.get(i).x, topPoints.get(i).y);
            }
        }

        for (int i = bottomPoints.size() - 1; i >= 0; i--) {
            wavePath.lineTo(bottomPoints.get(i).x, bottomPoints.get(i).y);
        }

        canvas.drawPath(wavePath, waveformPaint);
    }

    /**
     * Y of the timeline baseline, topMargin above the bottom edge.
     */
    public final int getBottomY() {
        return getHeight() - topMargin;
    }

    public final void drawBgWave(Canvas canvas, int centerY) {
        // Runs before drawWave in onDraw, so this offset stays in effect unless scrollSeconds is
        // positive.
        if (bgScrollSeconds >= 0)
            offset = bgScrollSeconds * 1000 * pixelsPerMillisecond;

        ArrayList<Point> topPoints = new ArrayList<>();
        ArrayList<Point> bottomPoints = new ArrayList<>();
        // startX holds the first sample's x even when it is off-screen. endX holds the last x
        // computed, which is the first point past the right edge if the loop breaks.
        float startX = 0;
        float endX = startX;
        for (int i = 0; i < bgSamples.size(); i++) {
            float x = (float) i * pixelsPerSample + -offset + marginLeft;
            endX = x;
            if (i == 0) startX = x;
            if (x < 0) continue;
            if (x > getWidth()) break;
            float topY = (float) (centerY - bgSamples.get(i) + topMargin);
            if (topY < minWaveY) topY = minWaveY;
            float bottomY = getHeight() - topY;

            topPoints.add(new Point(x, topY));
            bottomPoints.add(new Point(x, bottomY));
        }

        Path wavePath = new Path();

        for (int i = 0; i < topPoints.size(); i++) {
            if (i == 0) {
                wavePath.moveTo(topPoints.get(i).x, topPoints.get(i).y);
            } else {
                wavePath.lineTo(topPoints.get(i).x, topPoints.get(i).y);
            }
        }

        for (int i = bottomPoints.size() - 1; i >= 0; i--) {
            wavePath.lineTo(bottomPoints.get(i).x, bottomPoints.get(i).y);
        }

        // The shaded rectangle spans the background data's extent and is drawn before the wave
        // path so the wave sits on top.
        canvas.drawRect(startX, topMargin, endX, getBottomY(), selectedAreaPaint);
        canvas.drawPath(wavePath, waveformPaint);
        //画时间线
        canvas.drawLine(0, getBottomY(), getWidth(), getBottomY(), tickPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gesture detection sees every event first, and a detected fling ends handling here.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Without a listener nothing is consumed, so after a false ACTION_DOWN the view gets no
        // further events of that gesture.
        if (listener == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                listener.onTouchDown(event.getX());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Log.v("jimwind", "onTouch " + event.getX());
                listener.onTouchMove(event.getX(), this);
                break;
            }
            case MotionEvent.ACTION_UP: {
                listener.onTouchUp(event.getX());
                break;
            }
        }

        return true;
    }

    public float getmOffset() {
        return offset;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the scroll offset in pixels; a later draw pass may overwrite it from the scroll seconds
     * fields.
     */
    public void setmOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Replaces the background data: it clears the foreground samples, resets scrolling, copies
     * buffer and requests a redraw.
     */
    public void setBgData(ArrayList<Short> buffer) {
        if (samples.size() > 0) samples.clear();
        offset = 0;
        bgSamples.clear();
        bgSamples.addAll(buffer);
        invalidate();
        // The size callback runs 100 ms later on the handler's thread and reads bgSamples at that
        // time, so later changes show in the reported size.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onBgDataChanged(bgSamples.size());
                }
            }
        }, 100);

        Log.i("jimwind", "waveform data_changed bg " + bgSamples.size());
    }
}
