/*
 * Draws the tab indicator as one rounded rect whose bounds are recomputed from the tab rects given
 * to onTabPositions and from the pager's scroll state. onTabPositions, onPageSelected and
 * onSizeChanged all go through onPageScrolled, which stores the position and offset, blends the
 * colour, interpolates lineRect and invalidates. onDraw only paints lineRect. The setters change
 * fields only, so their effect shows at the next scroll callback.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rounded line at the bottom under the current tab that slides (and stretches) to the next tab
 * while the pager scrolls: its left end follows startInterpolator, its right end endInterpolator.
 * Mode 0 spans the whole tab, 1 the tab's text, 2 exactly lineWidth centred under the tab. The
 * line is drawn from x 0 to its width, so a shader on getPaint() spans the line.
 */
public class LineIndicator extends View implements TabIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    public int mode = MODE_MATCH_EDGE;
    public float lineHeight;
    public float lineWidth;
    public float roundRadius;
    public float yOffset;
    public Interpolator startInterpolator = new LinearInterpolator();
    public Interpolator endInterpolator = new LinearInterpolator();
    public List<Integer> colors;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    public List<RectF> positions = new ArrayList<>();
    public final RectF lineRect = new RectF();
    /**
     * Last scroll state, replayed by onSizeChanged because the line's vertical place depends on
     * getHeight(), which is 0 before layout.
     */
    private int lastPosition;
    private float lastPositionOffset;

    public LineIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = DensityUtils2.dp2px(3);
        lineWidth = DensityUtils2.dp2px(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // lineRect stays empty until tab positions arrive. A WRAP_CONTENT tab narrower than twice
        // the inset gives a negative width. Neither case is drawn.
        if (lineRect.width() <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(lineRect.left, lineRect.top);
        canvas.drawRoundRect(new RectF(0, 0, lineRect.width(), lineRect.height()), roundRadius, roundRadius, paint);
        canvas.restore();
    }

    @Override
    public void onTabPositions(List<RectF> positions) {
        this.positions = positions;
        // New tab rects put the line under the first tab with offset 0, whatever page the pager is
        // on.
        onPageScrolled(0, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        lastPosition = position;
        lastPositionOffset = positionOffset;
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Both indices are clamped to the last tab, so on the last page the line stays put; with 3
        // tabs and position 2, current is 2 and next is min(3, 2) = 2.
        int current = Math.min(position, positions.size() - 1);
        int next = Math.min(position + 1, positions.size() - 1);
        RectF currentTab = positions.get(current);
        RectF nextTab = positions.get(next);

        if (colors != null && !colors.isEmpty()) {
            // Colours cycle by page index: with 3 colours, position 4 and offset 0.5 blend
            // colors[1] and colors[2] half and half.
            int currentColor = colors.get(Math.abs(position) % colors.size());
            int nextColor = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, currentColor, nextColor));
        }

        float[] a = lineBounds(currentTab);
        float[] b = lineBounds(nextTab);
        // Each end moves from the current tab's bound to the next tab's with its own interpolator;
        // with linear ones, a = [100, 140], b = [200, 260] and offset 0.5 give left 150 and right
        // 200. Unequal interpolators make the line stretch mid-scroll.
        float left = a[0] + (b[0] - a[0]) * startInterpolator.getInterpolation(positionOffset);
        float right = a[1] + (b[1] - a[1]) * endInterpolator.getInterpolation(positionOffset);
        lineRect.set(left, getHeight() - lineHeight - yOffset, right, getHeight() - yOffset);
        invalidate();
    }

    /**
     * Left and right end of the line under a tab, by mode.
     */
    public final float[] lineBounds(RectF tab) {
        float centre = tab.centerX();
        switch (mode) {
            case MODE_EXACTLY:
                return new float[]{centre - lineWidth / 2f, centre + lineWidth / 2f};
            case MODE_WRAP_CONTENT:
                // The text width is approximated by insetting the tab 10dp on each side; no text
                // is measured.
                float inset = DensityUtils2.dp2px(10);
                return new float[]{tab.left + inset, tab.right - inset};
            default:
                return new float[]{tab.left, tab.right};
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onPageScrolled(lastPosition, lastPositionOffset, 0);
    }

    @Override
    public void onPageSelected(int position) {
        // A selected page counts as a scroll with offset 0, which snaps the line fully under that
        // tab.
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public Paint getPaint() {
        return paint;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        // A null interpolator falls back to linear, so onPageScrolled always has one to call.
        startInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    /**
     * Colour of the line under tab i is colors[i % n], blended while scrolling.
     */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }
}
