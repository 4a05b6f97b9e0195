/*
 * Draws a vertical wheel picker: a few rows of strings around a center row, which is larger, fully
 * opaque and framed by two divider lines, while rows further out shrink and fade. A drag sets
 * scrollOffset, updateScrollPosition turns whole rows of it into scrollIndexOffset, and snapToItem
 * folds that into selectedIndex and clears the offsets. A fast release hands off to a Scroller,
 * whose frames computeScroll feeds back through the same path. Taps in the top or bottom third
 * step one row through smoothScrollToIndex. In recycle mode indices wrap around the list,
 * otherwise they stop at its ends, and a listener hears each row change and each settle.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.qk.lib.common.R;

import java.util.ArrayList;
import java.util.List;

public class EasyPickerView extends View {
    public TextPaint textPaint;
    public Paint.FontMetrics fontMetrics;
    public Paint dividerPaint = new Paint();

    public List<String> dataList = new ArrayList<>();
    public Scroller scroller;
    public VelocityTracker velocityTracker;
    public OnScrollChangedListener scrollListener;

    public int touchSlop;
    public int minFlingVelocity;
    public int maxFlingVelocity;

    public float touchDownY;
    /**
     * Pixels moved since the gesture began, positive when content moves down; whole rows of it are
     * held in scrollIndexOffset and only the remainder shifts the drawing.
     */
    public float scrollOffset;
    /**
     * scrollOffset at the moment a fling starts; the Scroller runs from 0, so computeScroll adds
     * this to its y.
     */
    public float flingBaseOffset;
    public float settleOffset;
    /**
     * Whole rows covered by scrollOffset, truncated toward zero; a positive value means earlier
     * items have moved into the center.
     */
    public int scrollIndexOffset;
    public boolean isDragging = false;

    /**
     * Index at the center after the last settle; while a gesture is in progress the visible center
     * is selectedIndex minus scrollIndexOffset.
     */
    public int selectedIndex;
    public int contentWidth;
    public int contentHeight;

    public int centerX;
    public int centerY;
    public float maxTextWidth;

    public int textSize;
    public int textColor;
    public int textPadding;
    public float textMaxScale;
    public float textMinAlpha;
    /**
     * Height of one text line at the base size, set only in onMeasure; one row step is itemHeight
     * plus textPadding.
     */
    public int itemHeight;
    public boolean recycleMode;

    /**
     * Rows drawn run from -maxShowNum / 2 to +maxShowNum / 2 around the center, so an even value
     * such as 4 draws 5 rows.
     */
    public int maxShowNum;

    public EasyPickerView(Context context) {
        this(context, null);
    }

    public EasyPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are 16dp text, 20dp padding between rows, a center scale of 2, an alpha drop of
        // 0.4 at the outer rows, wrapping on and 3 rows.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CommonEasyPickerView,
                defStyleAttr, 0);

        textSize = ta.getDimensionPixelSize(R.styleable.CommonEasyPickerView_epvTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        textColor = ta.getColor(R.styleable.CommonEasyPickerView_epvTextColor, Color.BLACK);
        textPadding = ta.getDimensionPixelSize(R.styleable.CommonEasyPickerView_epvTextPadding,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        textMaxScale = ta.getFloat(R.styleable.CommonEasyPickerView_epvTextMaxScale, 2f);
        textMinAlpha = ta.getFloat(R.styleable.CommonEasyPickerView_epvTextMinAlpha, 0.4f);
        recycleMode = ta.getBoolean(R.styleable.CommonEasyPickerView_epvRecycleMode, true);
        maxShowNum = ta.getInteger(R.styleable.CommonEasyPickerView_epvMaxShowNum, 3);
        ta.recycle();

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        fontMetrics = textPaint.getFontMetrics();
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(0xfff2f2f2);
        dividerPaint.setStrokeWidth(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Index at the center right now, including rows dragged but not yet settled; it is not passed
     * through wrapIndex.
     */
    public int getCurIndex() {
        return selectedIndex - scrollIndexOffset;
    }

    public List<String> getDataList() {
        return dataList;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (dataList != null && dataList.size() > 0) {
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            // The divider band is a fixed 45dp tall, centred in the padded height and independent
            // of itemHeight; each line is pulled in by a third of textPadding.
            float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            float lineTop = (height - lineHeight) / 2;
            float startY = lineTop + textPadding/3;
            float endY = lineTop + lineHeight - textPadding/3;
            canvas.drawLine(0, startY, getWidth(), startY, dividerPaint);
            canvas.drawLine(0, endY, getWidth(), endY, dividerPaint);


            int size = dataList.size();
            float itemSize = itemHeight + textPadding;
            int half = maxShowNum / 2;
            for (int i = -half; i <= half; i++) {
                int index = selectedIndex - scrollIndexOffset + i;
                // Wrapping example with 5 items: -1 becomes 0 % 5 + 4 = 4, -2 becomes -1 % 5 + 4 =
                // 3, and 6 becomes 1; without recycle mode an out-of-range row is skipped.
                if (recycleMode) {
                    if (index < 0) {
                        index++;
                        index = index % dataList.size() + dataList.size() - 1;
                    } else if (index > dataList.size() - 1) {
                        index = index % dataList.size();
                    }
                }
                if (index >= 0 && index < size) {
                    if (i != 0) {
                        textPaint.setColor(0xff9b9b9b);
                    } else {
                        textPaint.setColor(textColor);
                    }
                    // Scale falls linearly from textMaxScale at the center, and alpha from 1; with
                    // defaults 2, 0.4 and 3 rows, i = ±1 gives scale 2 - 1 / 1.5 ≈ 1.33 and alpha
                    // 1 - 0.4 / 1.5 ≈ 0.73, drawn as 187.
                    float curScale = textMaxScale - Math.abs(i) * (textMaxScale - 1) / (maxShowNum / 2f);
                    float curAlpha = 1 - Math.abs(i) * textMinAlpha / (maxShowNum / 2f);
                    textPaint.setTextSize(textSize * curScale);
                    textPaint.setAlpha((int) (curAlpha * 255));

                    // Metrics are re-read because the size just changed; subtracting (ascent +
                    // descent) / 2 centres the glyphs vertically on baseY.
                    Paint.FontMetrics metrics = textPaint.getFontMetrics();
                    // Only the sub-row remainder of scrollOffset shifts rows, e.g. itemSize 60 and
                    // scrollOffset 130 give scrollIndexOffset 2 and a 10px shift.
                    float baseY = centerY + i * itemSize + scrollOffset % itemSize;
                    String text = dataList.get(index);
                    float curTextWidth = textPaint.measureText(text);
                    canvas.drawText(text,
                            centerX - curTextWidth / 2,
                            baseY - (metrics.ascent + metrics.descent) / 2,
                            textPaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width fits the widest string at the center scale unless the spec is EXACTLY; setDataList
        // requests layout so this runs again with the new maxTextWidth.
        contentWidth = (int) (maxTextWidth * textMaxScale + getPaddingLeft() + getPaddingRight());
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = contentWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Scrolling maths divides by itemHeight + textPadding, so gestures rely on a measure pass
        // having set this.
        itemHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        contentHeight = maxShowNum * itemHeight + maxShowNum * textPadding;
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = contentHeight + getPaddingTop() + getPaddingBottom();
        }

        centerX = widthSize / 2;
        centerY = heightSize / 2;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList == null || dataList.isEmpty()) return true;
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling or smooth scroll stops it and settles on the nearest row,
                // so the new drag starts from zero offsets.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    snapToItem();
                }
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is the total since ACTION_DOWN, not a per-move delta; once past the
                // slop, dragging stays on until release.
                scrollOffset = event.getY() - touchDownY;
                if (isDragging || Math.abs(scrollOffset) > touchSlop) {
                    isDragging = true;
                    updateScrollPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity, in pixels per second capped at the platform maximum, is damped to two
                // thirds before the threshold test and the fling.
                int velocityY = getScrollYVelocity() * 2 / 3;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    // 已抬手，还在滚动
                    flingBaseOffset = scrollOffset;
                    // The Scroller has unlimited bounds; in non-recycle mode the list ends are
                    // enforced by updateScrollPosition instead.
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    invalidate();
                } else {
                    snapToItem();
                }
                // A release that never crossed the slop is a tap: above a third of contentHeight
                // steps to the previous item, below two thirds to the next, e.g. zones below 100
                // and above 200 for 300.
                if (!isDragging) {
                    if (touchDownY < contentHeight / 3) {
                        smoothScrollByItems(-1);
                    } else if (touchDownY > contentHeight * 2 / 3) {
                        smoothScrollByItems(1);
                    }
                }
                isDragging = false;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 不拦截父控件对子控件的touch事件分发
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public final void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private int getScrollYVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return (int) velocityTracker.getYVelocity();
    }

    public final void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; updateScrollPosition posts another invalidate, which keeps frames
        // coming until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollOffset = flingBaseOffset + scroller.getCurrY();
            if (!scroller.isFinished()) {
                updateScrollPosition();
            } else {
                // The last frame moves the offset too, so its whole rows are counted before the
                // snap.
                updateScrollPosition();
                snapToItem();
            }
        }
    }

    public final void updateScrollPosition() {
        if (dataList == null) return;
        // Truncation toward zero matches onDraw's remainder, e.g. -1.5 rows gives -1 here and a
        // half-row shift there.
        int newIndexOffset = (int) (scrollOffset / (itemHeight + textPadding));

        if (!recycleMode) {
            // 不允许循环滚动，滚动边界处理
            int refIndex = selectedIndex - newIndexOffset;
            if (refIndex < 0 || refIndex >= dataList.size()) {
                // 于数据列表边界处，抬手吸附滚动
                scroller.forceFinished(true);
                snapToItem();
                return;
            }
        }

        // The listener hears only whole-row changes, with the center item resolved through
        // wrapIndex.
        if (scrollIndexOffset != newIndexOffset) {
            scrollIndexOffset = newIndexOffset;
            if (scrollListener != null) {
                scrollListener.onItemScrolled(wrapIndex(-scrollIndexOffset));
            }
        }
        postInvalidate();
    }

    /**
     * Lands immediately on the nearest row: with itemSize 60 and scrollOffset 100,
     * scrollIndexOffset 1 plus remainder 40 > 30 rounds to 2, so selectedIndex moves back two
     * rows, wrapped or clamped.
     */
    public final void snapToItem() {
        int itemSize = itemHeight + textPadding;
        float overScrollOffset = scrollOffset % itemSize;
        if (overScrollOffset > 0.5f * itemSize) {
            scrollIndexOffset += 1;
        } else if (overScrollOffset < -0.5f * itemSize) {
            scrollIndexOffset -= 1;
        }
        selectedIndex = wrapIndex(-scrollIndexOffset);

        settleOffset = scrollIndexOffset * itemSize - scrollOffset;
        scrollOffset += settleOffset;
        if (scrollListener != null) {
            // 结束
            scrollListener.onItemSettled(selectedIndex);
        }

        // Offsets are cleared after selectedIndex absorbs them, so the settled row draws with no
        // shift and the next gesture starts from zero.
        resetScrollState();
        postInvalidate();
    }

    public final void resetScrollState() {
        scrollOffset = 0f;
        flingBaseOffset = 0f;
        scrollIndexOffset = 0;
        settleOffset = 0f;
    }

    /* *********************************************** api方法 **************************************************************** */
    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        if (this.dataList != null && this.dataList.size() > 0) {
            int size = this.dataList.size();
            for (int i = 0; i < size; i++) {
                float curTextWidth = textPaint.measureText(this.dataList.get(i));
                // maxTextWidth only grows here, so the width keeps the widest string of any list
                // set so far.
                if (curTextWidth > maxTextWidth) {
                    maxTextWidth = curTextWidth;
                }
            }
            // A new non-empty list restarts at its first item; an empty or null list leaves
            // selectedIndex as it was.
            selectedIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void smoothScrollToIndex(int targetIndex) {
        if (targetIndex < 0 || targetIndex >= dataList.size() || selectedIndex == targetIndex) return;

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        // Settling first makes selectedIndex the real start and zeroes flingBaseOffset, so
        // computeScroll applies the Scroller's y directly.
        snapToItem();
        int itemSize = itemHeight + textPadding;
        int distance;
        // A positive distance moves content down toward earlier items, e.g. selectedIndex 5,
        // target 2 and itemSize 60 give 180, three rows back.
        if (!recycleMode) {
            distance = (selectedIndex - targetIndex) * itemSize;
        } else {
            // Recycle mode takes the shorter way round: with 10 items, going from 1 to 8 is 7 rows
            // directly or 3 by the loop, so distance is +180 at itemSize 60 and the wheel wraps
            // past index 0.
            int tmpDistance = Math.abs(selectedIndex - targetIndex) * itemSize;
            int tmpDistanceLoop = (dataList.size() - Math.abs(selectedIndex - targetIndex)) * itemSize;
            if (selectedIndex - targetIndex > 0) {
                distance = tmpDistance < tmpDistanceLoop ? tmpDistance : -tmpDistanceLoop;
            } else {
                distance = tmpDistance < tmpDistanceLoop ? -tmpDistance : tmpDistanceLoop;
            }
        }
        scroller.startScroll(0, 0, 0, distance, 500);
        invalidate();
    }

    public void smoothScrollByItems(int offsetIndex) {
        smoothScrollToIndex(wrapIndex(offsetIndex));
    }

    /**
     * With 5 items, selectedIndex 1 and offset -3 give 3 when wrapping and 0 when clamping.
     */
    public final int wrapIndex(int offset) {
        int newIndex = selectedIndex + offset;
        if (recycleMode) {
            if (newIndex < 0) {
                newIndex++;
                newIndex = newIndex % dataList.size() + dataList.size() - 1;
            } else if (newIndex > dataList.size() - 1) {
                newIndex = newIndex % dataList.size();
            }
        } else {
            if (newIndex < 0) {
                newIndex = 0;
            } else if (newIndex > dataList.size() - 1) {
                newIndex = dataList.size() - 1;
            }
        }
        return newIndex;
    }


    /**
     * onItemScrolled fires during motion each time the center row changes; onItemSettled fires
     * once per snap with the final selectedIndex.
     */
    public interface OnScrollChangedListener {
        void onItemScrolled(int index);

        void onItemSettled(int index);
    }
}
