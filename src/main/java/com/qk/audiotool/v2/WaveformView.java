/*
 * Draws a horizontally scrollable strip of audio clips: each WaveformModel's frame amplitudes
 * become a filled outline mirrored about the vertical center, over a background block, with a name
 * label (or a collection icon and caption) and an optional seconds ruler along the bottom. Callers
 * supply the models through setData and a content scroll offset through setParameters, and onDraw
 * derives the pixel scale from the view width and maxSecondsShow. For touch, dispatchTouchEvent
 * runs first: it hit-tests with findWaveformAt, which also sets each model's touched flag, and
 * schedules longPressRunnable. onTouchEvent then reports down, move, up and click to the
 * WaveformListener, forwarding moves only after a long press and withholding the click when one
 * happened.
 */
package com.qk.audiotool.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.qk.audiotool.R;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.FilePathUtil;
import unnamed.WaveformModel;

public class WaveformView extends View {
    public Context context;

    public Paint wavePaint;//音轨波形画笔
    public Paint selectedWavePaint;//音轨波形画笔
    public Paint labelPaint;//音轨名称画笔
    public Paint iconTextPaint;
    public Paint labelBgPaint;//音轨文字背景画笔
    public Paint waveBgPaint;//音轨背景画笔
    public Paint selectedBgPaint;//音轨选中背景画笔
    public Paint longPressPaint;//音轨长按效果背景画笔
    public Paint highlightPaint;//高亮画笔
    public Paint groupBgPaint;//音乐集合背景画笔
    public Paint redPaint;

    public Paint selectionLinePaint;    // 选中音轨的上下边框画笔
    public int lineWidth;
    public Paint rulerPaint;// 时间标尺画笔

    public ArrayList<WaveformModel> waveforms;
    public float scrollX = 0;//波形图偏移量（用于滑动）
    /**
     * Recomputed in each onDraw as width / maxMsShow, and drawTimeRuler reads it, so it only holds
     * a real value after a draw; for example 800 px over 8000 ms gives 0.1 px per ms.
     */
    public float pixelsPerMs;

    public Drawable icon;// 音乐集合图标

    public boolean showTimeRuler = false;

    /**
     * Recomputed in onDraw as width / maxSecondsShow / 20, so every frame takes 1/20 of a visible
     * second; 800 px over 8 s gives 5 px per frame.
     */
    public float samplePixelWidth = 1;//注意，是像素，非 dip

    public int waveTopPadding = 0;

    public int maxSecondsShow = 8;
    /**
     * Derived once from the default; setMaxSecondsShow keeps the two fields in step afterwards.
     */
    public int maxMsShow = maxSecondsShow * 1000;

    /**
     * Whole milliseconds scrolled past the left edge; drawTimeRuler rewrites it on each call.
     */
    public int offsetMs;

    public int timeLabelOffset;

    public int majorTickLength;
    public int mediumTickLength;
    public int minorTickLength;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        this.context = context;

        selectedWavePaint = new Paint();
        selectedWavePaint.setAntiAlias(true);
        selectedWavePaint.setColor(0xFF7EA1DC);
        selectedWavePaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xFF207399);
        wavePaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));

        longPressPaint = new Paint();
        longPressPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_long_press));

        selectionLinePaint = new Paint();
        selectionLinePaint.setColor(0xFFFFFFFF);
        selectionLinePaint.setStrokeWidth(lineWidth);

        labelPaint = new Paint();
        labelPaint.setTextSize(DensityUtils.Companion.sp(context, 12));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAntiAlias(true);

        iconTextPaint = new Paint();
        iconTextPaint.setTextSize(DensityUtils.Companion.sp(context, 12));
        iconTextPaint.setColor(0xffffffff);
        iconTextPaint.setAntiAlias(true);
        iconTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        labelBgPaint = new Paint();//文字背景
        labelBgPaint.setColor(0x66000000);
        labelBgPaint.setAntiAlias(true);
        labelBgPaint.setStyle(Paint.Style.FILL);

        waveBgPaint = new Paint();
        waveBgPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform));

        selectedBgPaint = new Paint();
        selectedBgPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_selected));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0xFF6E96);
        highlightPaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));

        groupBgPaint = new Paint();
        groupBgPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_group));

        redPaint = new Paint();
        redPaint.setColor(Color.rgb(0xf6, 0x83, 0x7e));

        rulerPaint = new Paint();
        rulerPaint.setColor(0xff656570);
        rulerPaint.setStrokeWidth(1);
        rulerPaint.setAntiAlias(true);
        rulerPaint.setFilterBitmap(true);
        rulerPaint.setTextSize(DensityUtils.dp(context, 9f));
        rulerPaint.setStyle(Paint.Style.FILL);

        // Added to the upper edge's y, and the lower edge mirrors that point, so the padding pulls
        // both edges toward the center.
        waveTopPadding = DensityUtils.dp(context, 4);
        DensityUtils.dp(context, 10);
        DensityUtils.dp(context, 10);
        DensityUtils.dp(context, 15);
        timeLabelOffset = DensityUtils.dp(context, 12);
        majorTickLength = DensityUtils.dp(context, 10);   // 主刻度 10（長）
        mediumTickLength = DensityUtils.dp(context, 7);   // 次刻度 7
        minorTickLength = DensityUtils.dp(context, 5);    // 細刻度 5
        lineWidth = DensityUtils.dp(context, 1);
        // Reapplied now that lineWidth holds 1dp; onDraw insets the bottom border by the same
        // lineWidth, so that border stays inside the view.
        selectionLinePaint.setStrokeWidth(lineWidth);
        icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_all_sound);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Posted on DOWN only when the touch lands on a waveform. When it fires it flags the long
     * press, redraws, and stops ancestors from intercepting, so a scrolling parent cannot take the
     * following moves away from onTouchEvent.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("wavedev", "performLongClick");
            longPressed = true;
            invalidate();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    /**
     * onTouchEvent reads this to choose between forwarding moves and reporting a click; it is
     * cleared on UP and on CANCEL.
     */
    public boolean longPressed;// 是否长按波形
    public boolean touchMoved;
    public int downX;
    public int downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                Log.i("wavedev", "touch_feedback waveform dispatchTouchEvent CANCEL x:" + event.getX());
                removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_DOWN:
                Log.i("wavedev", "touch_feedback waveform dispatchTouchEvent DOWN x:" + event.getX());
                longPressed = false;
                downX = x;
                downY = y;
                touchMoved = false;
                touchDownX =  event.getX();
                // findWaveformAt also updates each model's touched flag here, before
                // onTouchEvent's own DOWN handling calls it again with the same x.
                if (findWaveformAt(touchDownX) != -1) {
                    // 在波形上触摸，才有长按事件
                    //触摸开始的时候就开始制造事件
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    Log.i("wavedev","touch_feedback waveform dispatchTouchEvent DOWN touch waveform");
                }else {
                    Log.i("wavedev","touch_feedback waveform dispatchTouchEvent DOWN outside waveform");
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i("wavedev", "touch_feedback waveform dispatchTouchEvent MOVE x:" + event.getX());
                // Checked only until the first slop overrun; for example, with a slop of 8 px, a
                // 10 px drift on either axis cancels the pending long press for the rest of the
                // gesture.
                if (!touchMoved && (Math.abs(downX - x) > ViewConfiguration.getTouchSlop() || Math.abs(downY - y) > ViewConfiguration.getTouchSlop())) {
                    touchMoved = true;
                    //触摸点发生移动时取消长按事件
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("wavedev", "touch_feedback waveform dispatchTouchEvent UP x:" + event.getX());
                // A tap lifted before the timeout never becomes a long press. If the runnable
                // already ran, longPressed stays true until onTouchEvent handles this same UP.
                removeCallbacks(longPressRunnable);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean highlighted = false;
    /**
     * Combined with longPressed and the touched flag in onDraw: when all three are true, that
     * waveform is not drawn at all.
     */
    public boolean pressedView = false;// 为true时，不对longPressed的背景进行显示

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveforms == null) return;
        int width = getMeasuredWidth();
        // For example, width 800 and 8 seconds gives 5 px per frame, so a 160-frame clip spans 800
        // px of content.
        samplePixelWidth = (float) width / (float) maxSecondsShow / 20f;
        Log.i("wavedev", "onDraw start " + samplePixelWidth + " " + width);

        pixelsPerMs = (float) width / maxMsShow;

        int middleY = getHeight() / 2;

        int yA, yB;
        float xWave = 0;

        for (int i = 0; i < waveforms.size(); i++) {
            ArrayList<WaveformPoint> pointUps = new ArrayList<>();
            ArrayList<WaveformPoint> pointDowns = new ArrayList<>();

            ArrayList<Short> frames = waveforms.get(i).getFrames();

            // Models with no frames produce no points, so they get no background, outline or
            // label.
            if (frames.size() == 0) continue;

            float offset = 0;
            if (waveforms.get(i).isSelected()) {
                // Widening by one frame on each side lets a selected clip's background show past
                // its samples.
                offset = samplePixelWidth;//选中时，左右两边多显示一个像素，形成选择效果
            }

            // Compared with xWave, which is j * samplePixelWidth, so these bounds share the
            // unscrolled pixel space of the frame positions.
            float waveStart = waveforms.get(i).getWaveStart() - offset;
            float waveEnd = waveforms.get(i).getWaveEnd() + offset;
            Log.i("wavedev", "onDraw frames " + frames.size() + " xl " + waveStart + " xr " + waveEnd);

            for (int j = 0; j < frames.size(); j++) {
                xWave = j * samplePixelWidth;

                if (xWave < waveStart) continue;

                if (xWave > waveEnd) break;

                // The screen position subtracts both the global scroll and this model's own draw
                // offset from the frame's content position.
                float xSuitableScroll = -scrollX - waveforms.get(i).getDrawOffset();

                float x = xSuitableScroll + xWave;

                // Culling keeps at most one frame beyond each view edge, so the outline still
                // reaches just past the visible border.
                if (x < -samplePixelWidth) continue;

                if (x > getWidth() + samplePixelWidth) break;

                // Frame values are used directly as pixel heights. For example, height 100 (middle
                // 50), frame 20 and padding 8 give yA 38, and yB = 100 − 38 = 62 mirrors it below
                // center.
                yA = middleY - frames.get(j) + waveTopPadding;
                yB = getHeight() - yA;

                if (xWave >= waveStart - samplePixelWidth && xWave <= waveEnd + samplePixelWidth) {
                    pointUps.add(new WaveformPoint(x, yA));
                    pointDowns.add(new WaveformPoint(x, yB));
                }
            }
            //音量条

            Log.i("wavedev", "onDraw xWave max " + xWave);

            Path wavePath = new Path();
            // The upper edge runs left to right, then the lower edge runs back right to left. With
            // the paint's default fill style, drawPath fills this as one closed shape.
            for (int j = 0; j < pointUps.size(); j++) {
                if (j == 0) {
                    wavePath.moveTo(pointUps.get(j).x, pointUps.get(j).y);
                } else {
                    wavePath.lineTo(pointUps.get(j).x, pointUps.get(j).y);
                }
            }

            for (int j = pointDowns.size() - 1; j >= 0; j--) {
                wavePath.lineTo(pointDowns.get(j).x, pointDowns.get(j).y);
            }

            // At least two points are needed for the block to have a left and a right edge.
            if (getHeight() > 0 && pointUps.size() > 1) {
                // The waveform is skipped only when it is touched, a long press is active and
                // pressedView is set.
                if (!waveforms.get(i).isTouched() || !longPressed || !pressedView) {
                    // This class only ever sets highlighted to true, through setHighlighted, and
                    // while it is set every waveform gets the long-press fill and white borders
                    // instead of its normal background.
                    if (highlighted) {
                        float l = pointUps.get(0).x;
                        float r = pointUps.get(pointUps.size() - 1).x;
                        canvas.drawRect(l, 0, r, getHeight(), longPressPaint);

                        canvas.drawLine(l, 0, r, 0, selectionLinePaint);
                        // A side border is drawn only when that edge is more than one frame inside
                        // the view, so an edge clipped by the screen border shows no vertical
                        // line.
                        if (l > samplePixelWidth) {
                            canvas.drawLine(l, 0, l, getHeight() - lineWidth, selectionLinePaint);
                            Log.i("wavedev", "x1x1x1x1 " + l);
                        }
                        // Inset by lineWidth so the bottom border is not cut off by the view's
                        // lower edge.
                        canvas.drawLine(l, getHeight() - lineWidth, r, getHeight() - lineWidth, selectionLinePaint);
                        if (r < getWidth() - samplePixelWidth) {
                            canvas.drawLine(r, 0, r, getHeight() - lineWidth, selectionLinePaint);
                            Log.i("wavedev", "x2x2x2x2x2 " + r);
                        }

                    } else if (waveforms.get(i).isSelected()) {
                        canvas.drawRect(pointUps.get(0).x, 0, pointUps.get(pointUps.size() - 1).x, getHeight(), selectedBgPaint);
                    } else {
                        canvas.drawRect(pointUps.get(0).x, 0, pointUps.get(pointUps.size() - 1).x, getHeight(), waveBgPaint);
                    }
                }

                if (!waveforms.get(i).isTouched() || !longPressed || !pressedView) {

                    // Marked audio uses selectedWavePaint for its outline, separately from the
                    // selected state, which only changes the background.
                    if (waveforms.get(i).getAudio().isMarked()) {
                        canvas.drawPath(wavePath, selectedWavePaint);
                    } else {
                        canvas.drawPath(wavePath, wavePaint);
                    }
                    String name = waveforms.get(i).getAudio().getName();// TODO: 应该剪切名字

                    Log.i("wavedev", "onDraw draw name " + name);
                    // The label bitmap's width is the smaller of the text box and the clip span,
                    // so a short clip crops its name.
                    if (getHeight() > 0 && waveEnd > waveStart && !TextUtils.isEmpty(name)) {
                        Rect bounds = new Rect();

                        labelPaint.getTextBounds(name, 0, name.length(), bounds);

                        // This adds 10 px of padding on each side; for example, 60×16 text bounds
                        // give an 80×36 box.
                        RectF rf = new RectF(0, 0, bounds.width() + 20, bounds.height() + 20);

                        Bitmap bmp = Bitmap.createBitmap((int) Math.min(waveEnd - waveStart, rf.width()), (int) rf.height(), Bitmap.Config.ARGB_4444);
                        Canvas cv = new Canvas(bmp);
                        Log.i("wavedev", "onDraw " + rf.left + "," + rf.top + "," + rf.right + "," + rf.bottom);
                        Log.i("wavedev", "onDraw " + bmp.getWidth() + " " + bmp.getHeight());

                        cv.save();
                        // Clipping off the bottom 5 px leaves the rounded box with flat bottom
                        // corners. The bitmap is later drawn 5 px below the view's bottom, so the
                        // flat edge sits flush with it.
                        cv.clipRect(rf.left, rf.top, rf.right, rf.bottom - 5, Region.Op.INTERSECT);
                        cv.drawRoundRect(rf, 5, 5, labelBgPaint);
                        cv.restore();

                        // bounds.top is negative and bounds.bottom positive, so this shifts the
                        // text baseline to center the glyphs; for example, top −12 and bottom 4
                        // give y = 4, so a box center of 18 puts the baseline at 22.
                        int y = -(bounds.top + bounds.bottom) / 2;
                        int x = (int) (rf.left + 10);
                        cv.drawText(name, x, (int) ((rf.top + rf.bottom) / 2f) + y, labelPaint);

                        // Collections get the icon and fixed caption drawn straight onto the view
                        // canvas instead of the name bitmap.
                        if (waveforms.get(i).isCollection()) {
                            int radio;
                            // While the clip's start is right of the scroll origin, the label
                            // anchors to the first drawn point. When waveStart is non-negative,
                            // the selection widening is added back. Otherwise it uses start −
                            // scrollX + 4, which moves left with the clip.
                            if (waveforms.get(i).getStartPosition() - scrollX > 0) {

                                radio = (int) (pointUps.get(0).x + (waveStart >= 0 ? offset : 0)) + DensityUtils.dp(context, 10);

                            } else {
                                radio = (int) (waveforms.get(i).getStartPosition() - scrollX + 4) + DensityUtils.dp(context, 10);
                            }
                            int roundY = getHeight() / 2;
                            icon.setBounds(radio, roundY - icon.getIntrinsicHeight() / 2
                                    , radio + icon.getIntrinsicWidth(), roundY + icon.getIntrinsicHeight() / 2);
                            icon.draw(canvas);

                            Paint.FontMetrics fontMetrics = iconTextPaint.getFontMetrics();
                            float fontHeight = fontMetrics.bottom - fontMetrics.top;
                            // This puts the baseline so the font box is centered on roundY; for
                            // example, top −14 and bottom 4 give height 18 and textbase 9 − 4 = 5.
                            float textbase = fontHeight / 2 - fontMetrics.bottom;
                            String iconText = "音乐合集";
                            radio += icon.getIntrinsicWidth() + DensityUtils.dp(context, 5);
                            canvas.drawText(iconText, radio, roundY + textbase, iconTextPaint);

                        } else {
                            if (waveforms.get(i).getStartPosition() - scrollX > 0) {
                                canvas.drawBitmap(bmp, pointUps.get(0).x + (waveStart >= 0 ? offset : 0), getHeight() - rf.height() + 5, labelPaint);
                            } else {
                                canvas.drawBitmap(bmp, waveforms.get(i).getStartPosition() - scrollX + 4, getHeight() - rf.height() + 5, labelPaint);
                            }
                        }
                    }
                    Log.i("wavedev", "onDraw draw name " + name + " finish---");
                }
            }
        }
        // 绘制时间标尺，但是这里没有使用时间标尺了
        drawTimeRuler(canvas, width);
        Log.i("wavedev", "onDraw finish ------------------");
    }

    public float touchDownX = 0;

    /**
     * Negative values are ignored. There is no invalidate here, so the new scale takes effect on
     * the next draw.
     */
    public void setMaxSecondsShow(int maxSecondsShow) {
        if (maxSecondsShow < 0) {
            return;
        }
        this.maxSecondsShow = maxSecondsShow;
        this.maxMsShow = maxSecondsShow * 1000;
    }

    /**
     * Converts a view x to content x by adding scrollX, then tests strict start/end bounds; for
     * example, scrollX 300 and a tap at 50 give 350, which hits a clip spanning 200 to 500. Every
     * model's touched flag is rewritten, and if clips overlap, the last match is returned; −1
     * means no hit.
     */
    public final int findWaveformAt(float x) {
        if (waveforms == null) {
            return -1;
        }
        x += scrollX;
        int index = -1;
        for (int i = 0; i < waveforms.size(); i++) {
            if (x > waveforms.get(i).getStartPosition() && x < waveforms.get(i).getEndPosition()) {
                waveforms.get(i).setTouched(true);
                index = i;
            } else {
                waveforms.get(i).setTouched(false);
            }
        }
        return index;
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onClick2(this.getMeasuredWidth() / 2 + 10);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.d("touchdev", "touch_feedback waveform onTouchEvent count" + e.getPointerCount());
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("wavedev", "touch_feedback waveform onTouchEvent DOWN x:" + e.getX());
                if (listener != null) {
                    listener.onDown(e.getX(), findWaveformAt(e.getX()));
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("wavedev", "touch_feedback waveform onTouchEvent UP ----------------------------------- " + longPressed);
                if (listener != null) {
                    listener.onUp(e.getX(), e.getY());
                }

                // A long press ends the gesture without a click, because the lift belongs to the
                // drag.
                if (!longPressed) {
                    if (listener != null) {
                        listener.onClick2(e.getX());
                    }
                }
                longPressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves reach the listener only after longPressRunnable has fired.
                if (longPressed) {
                    if (listener != null) {
                        listener.onMove(e.getX(), e.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("wavedev", "touch_feedback waveform onTouchEvent CANCEL -----------------------------------" + e.getPointerCount());
                longPressed = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Returns at once unless showTimeRuler is set. For example, with 0.1 px per ms and scrollX
     * 250, offsetMs is 2500, firstMs 500 and firstSecond 2, so the first tick is at x = 50 and
     * stands for second 3 (250 + 50 px = 3000 ms).
     */
    public final void drawTimeRuler(Canvas canvas, int width) {
        if (!showTimeRuler) return;

        if (scrollX > 0) {
            offsetMs = (int) (scrollX / pixelsPerMs);
        } else {
            offsetMs = 0;
        }

        float firstMs;
        int firstSecond;
        if (this.offsetMs > 0) {
            firstMs = offsetMs % 1000;
            firstSecond = offsetMs / 1000;
        } else {
            firstMs = 0;
            firstSecond = 0;
        }

        int seconds = maxSecondsShow;

        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), rulerPaint);

        float startX = (1000 - firstMs) * pixelsPerMs;

        float x;

        // The loop runs maxSecondsShow + 1 times, one tick per second, and the last ticks can fall
        // past the right edge.
        for (int i = 0; i <= seconds; i++) {
            x = i * 1000 * pixelsPerMs + startX;
            // A negative scroll shifts every tick right by the same amount the content moved.
            x += scrollX < 0 ? -scrollX : 0;

            int sec = i + firstSecond + 1;
            // Every tenth second gets a long tick and an m:ss label (70 becomes "1:10"), every
            // fifth a medium tick, and the rest short ticks.
            if (sec % 10 == 0) {
                String text = String.format("%d:%02d", sec / 60, sec % 60);
                canvas.drawText(text, x - rulerPaint.measureText(text) * 0.5f, getHeight() - timeLabelOffset, rulerPaint);
                canvas.drawLine(x, getHeight() - majorTickLength, x, getHeight(), rulerPaint);
            } else if (sec % 5 == 0) {
                canvas.drawLine(x, getHeight() - mediumTickLength, x, getHeight(), rulerPaint);
            } else {
                canvas.drawLine(x, getHeight() - minorTickLength, x, getHeight(), rulerPaint);
            }
        }

        //横轴
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), rulerPaint);
    }

    /**
     * An x/y pair collected per frame in onDraw to build the upper and lower outline.
     */
    public class WaveformPoint {
        public float x;
        public float y;

        public WaveformPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public void setData(ArrayList<WaveformModel> waveforms) {
        // Keeps the caller's list itself, so later changes to it show up on the next redraw.
        this.waveforms = waveforms;
        invalidate();
    }

    public void setParameters(float scrollX) {
        Log.v("wavedev", "setParameters" + scrollX);
        // This only stores the offset; the caller has to trigger a redraw.
        this.scrollX = scrollX;
    }

    public void setHighlighted() {
        this.highlighted = true;
    }

    public void setPressedView(boolean pressedView) {
        this.pressedView = pressedView;
    }

    public interface WaveformListener {
        /**
         * Receives either the touch x on a plain tap or, from performClick, the view center plus
         * 10.
         */
        void onClick2(float x);

        void onMove(float x, float y);

        /**
         * The index comes from findWaveformAt and is −1 when the touch misses every clip.
         */
        void onDown(float x, int index);

        void onUp(float x, float y);
    }

    public WaveformListener listener;

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

}
