/*
 * Draws a circular progress ring with optional centred text. A full circle in the inside color
 * serves as the track. Over it goes an arc in the outside color whose sweep is progress /
 * maxProgress × 360 degrees. When showText is on, a whole-number percentage is drawn in the
 * middle. The constructor reads every setting from styled attributes, each with a default, and
 * builds the three paints from them once. setProgress clamps the value and posts a redraw, and
 * onDraw reads the current progress and maxProgress. The nested Direction enum turns the integer
 * direction attribute into the arc's starting angle.
 */
package com.qk.audiotool;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import unnamed.DensityUtils;

public class CustomCircleProgressBar extends View {
    public Paint insidePaint;
    public Paint progressPaint;
    public Paint textPaint;
    /**
     * Matched against Direction.index. The default 3 is BOTTOM, so the arc starts at 90 degrees,
     * the bottom of the circle, because Canvas angles start at the right and grow clockwise.
     */
    public int direction; // direction circle progress will go
    /**
     * Used both as the track circle's radius and as the half-side of the arc's bounding square.
     * The stroke is centred on this radius, which is why onMeasure adds one full progressWidth to
     * the diameter.
     */
    public float outsideRadius; // radius of outside circle
    public int insideColor;
    public int outsideColor;
    public float progressWidth; // width of progress
    public boolean showText; // show progress text or not
    public String progressText; // progress text
    public float progressTextSize; // text size of progress
    public int progressTextColor; // text color of progress
    public Rect textBounds; // Bounds of text
    public float progress; // current progress
    public int maxProgress; // maximum progress
    public int textY; // baseline of text

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads each attribute from the theme with its default and recycles the TypedArray before
     * creating the paints. Both ring paints use progressWidth as their stroke width, so the track
     * and the arc are equally thick.
     */
    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources.Theme theme = context.getTheme();
        TypedArray typedArray =
                theme.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressBar, defStyleAttr, 0);
        outsideColor = typedArray.getColor(
                R.styleable.CustomCircleProgressBar_outside_color, ContextCompat.getColor(getContext(), R.color.white));
        outsideRadius = typedArray.getDimension(
                R.styleable.CustomCircleProgressBar_outside_radius, DensityUtils.dp2px(getContext(), 60.0F));
        // The default track color is white at alpha 0x33 (51 of 255), so the track shows faintly
        // behind the arc.
        insideColor = typedArray.getColor(R.styleable.CustomCircleProgressBar_inside_color, 0x33FFFFFF);
        progressTextColor = typedArray.getColor(
                R.styleable.CustomCircleProgressBar_progress_text_color, ContextCompat.getColor(getContext(), R.color.white));
        showText = typedArray.getBoolean(R.styleable.CustomCircleProgressBar_show_text, true);
        progressTextSize = typedArray.getDimension(
                R.styleable.CustomCircleProgressBar_progress_text_size, DensityUtils.dp2px(getContext(), 10.0F));
        progressWidth = typedArray.getDimension(
                R.styleable.CustomCircleProgressBar_progress_width, DensityUtils.dp2px(getContext(), 10.0F));
        // The attribute is read as a float with a default of 50. With the default maxProgress of
        // 100, a fresh view therefore draws half a ring and the text 50%.
        progress = typedArray.getFloat(R.styleable.CustomCircleProgressBar_progress, 50);
        maxProgress = typedArray.getInt(R.styleable.CustomCircleProgressBar_max_progress, 100);
        direction = typedArray.getInt(R.styleable.CustomCircleProgressBar_direction, 3);
        typedArray.recycle();

        insidePaint = new Paint();
        insidePaint.setColor(insideColor);
        insidePaint.setStyle(Paint.Style.STROKE);
        insidePaint.setStrokeWidth(progressWidth);
        insidePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(outsideColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(progressTextColor);
        textPaint.setTextSize(progressTextSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
    }

    /**
     * The division is done in float because progress is a float, and the cast then truncates
     * toward zero. For example, progress 33.9 of 100 gives 33.9 / 100 * 100 = 33.9, shown as
     * "33%".
     */
    private String getProgressText() {
        return (int) (progress / maxProgress * 100) + "%";
    }

    public int getInsideColor() {
        return insideColor;
    }

    /**
     * Synchronized together with the setters, so a caller on another thread sees the latest value
     * written.
     */
    public synchronized int getMaxProgress() {
        return maxProgress;
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public float getOutsideRadius() {
        return outsideRadius;
    }

    public synchronized float getProgress() {
        return progress;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring is centred at (width / 2, width / 2), and the arc's bounds below use xCenter on
        // both axes in the same way. getWidth() / 2 is integer division, so a width of 131 gives a
        // centre of 65.
        float xCenter = (getWidth()) / 2;
        float yCenter = (getWidth()) / 2;
        // The full track is painted first so that the progress arc drawn next lies on top of it.
        canvas.drawCircle(xCenter, yCenter, outsideRadius, insidePaint);
        RectF rectF =
                new RectF(
                        xCenter - outsideRadius,
                        xCenter - outsideRadius,
                        xCenter + outsideRadius,
                        xCenter + outsideRadius);
        // Example: progress 25 with maxProgress 100 sweeps 25 / 100 * 360 = 90 degrees clockwise
        // from the Direction start angle. Passing useCenter false draws only the stroked arc, not
        // a pie wedge.
        canvas.drawArc(
                rectF, Direction.angleOf(direction), (float) progress / maxProgress * 360, false, progressPaint);
        if (showText) {
            textBounds = new Rect();
            progressText = getProgressText();
            textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // This centres the text box vertically: top is negative and bottom is positive.
            // Example: height 200, top -30, bottom 8 gives (200 - 8 - 30) / 2 + 30 = 111, so the
            // box spans 81 to 119 with its middle at 100.
            int dy = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
            textY = dy;
            // Horizontal centring uses the measured width and the text's pixel bounds, and both
            // halvings are integer divisions.
            canvas.drawText(progressText, (getMeasuredWidth() / 2 - (textBounds.width() /2)), dy, textPaint);
        }
    }

    /**
     * Any dimension that is not EXACTLY gets the ring's diameter plus one stroke width, so half
     * the stroke fits outside the radius on each side. For example, radius 60 px and width 10 px
     * give 130 px. In AT_MOST mode the offered size is not consulted.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int Width;
        int Height;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            Width = (int) (outsideRadius * 2 + progressWidth);
        } else {
            Width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            Height = (int) (outsideRadius * 2 + progressWidth);
        } else {
            Height = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(Width, Height);
    }

    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
    }

    /**
     * Negative values throw, while zero is accepted.
     */
    public synchronized void setMaxProgress(int maxProgress) {
        if (maxProgress < 0) {
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        }
        this.maxProgress = maxProgress;
    }

    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    public void setOutsideRadius(float outsideRadius) {
        this.outsideRadius = outsideRadius;
    }

    /**
     * Negative values throw, and values above maxProgress are stored as maxProgress, so 150 with a
     * max of 100 stores 100. postInvalidate queues the redraw on the UI thread, so this can be
     * called from a worker thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress should not be less than 0");
        }
        this.progress = progress > maxProgress ? maxProgress : progress;
        postInvalidate();
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
    }

    /**
     * Maps the attribute index to a start angle in Canvas degrees, where 0 points right and angles
     * grow clockwise, so TOP is 270 and BOTTOM is 90.
     */
    public enum Direction {
        LEFT(0, 180),
        TOP(1, 270),
        RIGHT(2, 0),
        BOTTOM(3, 90);

        public final float angle;
        public final int index;

        Direction(int index, float angle) {
            this.index = index;
            this.angle = angle;
        }

        public static float angleOf(int index) {
            Direction direction = fromIndex(index);
            if (direction == null) {
                return 0;
            }
            return direction.getAngle();
        }

        /**
         * A linear search over the constants. An index with no match falls back to RIGHT, so
         * angleOf returns 0 for it.
         */
        public static Direction fromIndex(int index) {
            final Direction[] directions = Direction.values();
            for (Direction direction : directions) {
                if (direction.matches(index)) {
                    return direction;
                }
            }
            return RIGHT;
        }

        public float getAngle() {
            return angle;
        }

        public boolean matches(int index) {
            return this.index == index;
        }
    }
}
