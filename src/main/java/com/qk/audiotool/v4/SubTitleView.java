/*
 * Draws a list of timed segments as labelled boxes on a horizontally scrolled strip and reports
 * taps as seek positions. Each segment supplies its own start, end and offset in pixels. onDraw
 * renders each segment into its own bitmap and draws that bitmap shifted left by scrollOffset.
 * setData triggers a redraw, while setParameters only stores the scroll offset. A touch that ends
 * without moving past the touch slop calls SeekListener.onSeek with the tap's x coordinate.
 */
package com.qk.audiotool.v4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.qk.audiotool.R;

import java.util.List;

import unnamed.DensityUtils;
import unnamed.Segment;

public class SubTitleView extends View {
    public SubTitleView.SeekListener listener;

    public float scrollOffset = 0F;

    public List<Segment> data;

    public Paint textPaint;
    public Paint fillPaint;
    public Paint borderPaint;
    public Paint whitePaint;

    /**
     * Recomputed on each draw as width / maxSecondsShow; for example, 800 px over 8 s gives 100
     * px/s and 0.1 px/ms. Box positions come from the pixel values stored in each segment, not
     * from these scales.
     */
    public float pixelsPerSecond = 1f;
    public float pixelsPerMillisecond;

    public int maxSecondsShow = 8;

    public int maxMillis = maxSecondsShow * 1000;
    /**
     * Set to true once the finger moves beyond the slop; while it is true, the up event does not
     * seek. Cleared on up and on cancel.
     */
    public boolean pendingClick;
    public float downX;
    public float downY;
    public int touchSlop;

    public boolean canTouch = true;

    public SubTitleView(Context context) {
        this(context, null);
    }

    public SubTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint();
        textPaint.setColor(0xffcecfd6);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.TextSize.toPx(context, 12));

        fillPaint = new Paint();
        fillPaint.setColor(0xff1e233d);
        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(0xff626781);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        whitePaint = new Paint();
        whitePaint.setColor(context.getResources().getColor(R.color.white));

        DensityUtils.dpToPx(context, 4);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) return true;
        // Events with two pointers are consumed without changing the tap state.
        if (event.getPointerCount() == 2) {
            return true;
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move past the touch slop makes it a drag; finger jitter still taps.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    pendingClick = true;
                }
                break;
            // A cancel, such as when a parent intercepts a horizontal drag, clears the state
            // without seeking.
            case MotionEvent.ACTION_CANCEL:
                pendingClick = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!pendingClick && listener != null) { //没有滑动 么有长按 =》点击
                    // Passes the view-local x, not adjusted by scrollOffset.
                    listener.onSeek(event.getX());
                }
                pendingClick = false;
                invalidate();
                break;
        }
        return true;
    }

    public void setListener(SubTitleView.SeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }


    @Override
    public void onDraw(Canvas canvas) {

        Log.i("devtrace", "onDraw SubTitleView start " );
        super.onDraw(canvas);
        int width = this.getMeasuredWidth();

        pixelsPerSecond = (float) ( (float) (width ) / maxSecondsShow);
        pixelsPerMillisecond = (float) ((float)width  / (maxMillis));
        Log.i("devtrace", "onDraw SubTitleView start " + pixelsPerSecond + " " + width + "  " + pixelsPerMillisecond);
        int height =  (this.getHeight()/2);

        // Null or empty data draws nothing; segments are drawn in list order, so a later segment
        // covers an earlier one where they overlap.
        if (data != null && data.size() > 0) {
            for(int i = 0 ; i < data.size() ; i++) {
                data.get(i).isSelected();
                float startOffset = data.get(i).getStartPixel();
                float endOffset = data.get(i).getEndPixel() ;

                String label = data.get(i).getLabel();

                Rect bounds = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), bounds);

                // Box width is end minus start in pixels; the bitmap width below is this value
                // truncated to int, so a box narrower than 1 px is skipped.
                float textLength = endOffset - startOffset;

                RectF background = new RectF(0, 0, textLength, this.getHeight());
                int size = (int) Math.max(textLength, background.width());
                Log.i("devtrace", "onDraw SubTitleView" + startOffset + "," + endOffset + "," + textLength+","+background.width()+"," + size);
                if (size > 0) {
                    // A new ARGB_4444 bitmap as tall as the view is allocated for every segment on
                    // every draw.
                    Bitmap mutableBitmap = Bitmap.createBitmap((int)size, this.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas1 = new Canvas(mutableBitmap);
                    Log.i("devtrace", "onDraw SubTitleView" + background.left+","+background.top+","+background.right+","+background.bottom);
                    Log.i("devtrace", "onDraw SubTitleView" + mutableBitmap.getWidth()+" "+mutableBitmap.getHeight());
                    canvas1.save();
                    canvas1.clipRect(background.left, background.top, background.right, background.bottom, Region.Op.INTERSECT);
                    canvas1.drawRoundRect(background, 0, 0, fillPaint);
                    Rect clip = canvas1.getClipBounds();

                    // Strokes the 2 px border along the clip bounds, which equal the box rounded
                    // out to whole pixels.
                    canvas1.drawRect(clip, borderPaint);
                    canvas1.restore();

                    // 1. baseX文本绘制的起始x轴坐标
                    float baseX = 10;
                    // 2.计算baseY的值
                    int baseY = -(bounds.top + bounds.bottom) / 2;

                    height =  (int) ((background.top+  background.bottom) / 2);
                    canvas1.drawText(label, baseX, height  + baseY, textPaint);
                    Log.i("devtrace", "onDraw SubTitleView" + height  + "----- " + baseY);

                    // The segment's offset minus scrollOffset places the box; for example, offset
                    // 500 with scrollOffset 300 draws it at x 200.
                    canvas.drawBitmap(mutableBitmap, data.get(i).getPixelOffset() - scrollOffset,0, textPaint);
                }
            }
        }

    }


    public void setParameters(float scrollOffset) {
        Log.v("devtrace", "setParameters" + scrollOffset);
        // No redraw is requested here, so the caller must invalidate for the new offset to show.
        this.scrollOffset = scrollOffset;

    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setData(List<Segment> data) {
        this.data = data;
        invalidate();
    }

    public void setMaxSecondsShow(int maxSecondsShow) {
        // Negative values are ignored; otherwise maxMillis is kept at maxSecondsShow × 1000 for
        // the next draw.
        if (maxSecondsShow < 0) {
            return;
        }
        this.maxSecondsShow = maxSecondsShow;
        maxMillis = maxSecondsShow * 1000;
    }

    public interface SeekListener {
        void onSeek(float offset);
    }
}
