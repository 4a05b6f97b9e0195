/*
 * A horizontally scrolling row of title tabs tied to a ViewPager, with a gradient pill indicator
 * drawn beneath them. setTitles inflates one tab per title into a RelativeLayout and measures each
 * title at the normal and selected text sizes. setViewPager subscribes to page scrolls and feeds
 * each position and offset into scrollIndicatorTo. That method restyles every tab through
 * updateTabState (left margin, color, size) and stores the position and offset that onDraw uses to
 * place the indicator between the current tab and the next one. Taps and long presses switch the
 * pager and notify the optional listeners.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.R;

import java.util.List;

import unnamed.DensityUtils2;
import unnamed.KeyboardUtils;

public class TitleMenuView extends HorizontalScrollView {

    public List<String> titles; // title集合
    public ViewPager viewPager;

    /**
     * Set from titles.size() in rebuildTabs. While it is 0, onDraw draws nothing.
     */
    public int tabCount; // tab数量
    /**
     * These two fields are written by scrollIndicatorTo and read by onDraw. rebuildTabs also
     * resets currentPosition from the pager.
     */
    public int currentPosition; // 当前第几个tab
    public float positionOffset; // 当前tab偏移百分比

    /**
     * Created on the first rebuildTabs. Tabs are placed by their leftMargin rather than laid out
     * in a row.
     */
    public RelativeLayout tabContainer;
    /**
     * These three start in dp and are turned into px in the constructor. Afterwards tabGap holds
     * the gap minus the inset. At density 2, tabInset is 12 and tabGap is 48 - 12 = 36, so each
     * step after a title is 48px.
     */
    public int tabInset = 6; // tab左右边距
    public int tabGap = 24; // tab间距
    public int bottomPadding = 12; // 底部留白

    // 标题风格
    public int normalTextColor = 0xff999999; // 默认字体颜色
    public int selectedTextColor = Color.BLACK; // 选中匹配字体颜色
    /**
     * Passed to TextView.setTextSize(float), so the unit is sp.
     */
    public int normalTextSize = 16; // 默认字体大小
    public int selectedTextSize = 18; // 选中字体大小
    /**
     * Indexed by tab position and filled in addTab. updateTabState uses them to compute left
     * margins.
     */
    public int[] normalTextWidths; // 未选中字体宽度
    public int[] selectedTextWidths; // 选中字体宽度

    // 点击事件
    public OnTabClickListener tabClickListener;
    public OnTabLongClickListener tabLongClickListener;

    // 指示器
    public Paint indicatorPaint;
    public int indicatorStartColor = 0xff1AC8FF;
    public int indicatorEndColor = 0xff0B97FF;
    /**
     * The constructor always overwrites these three sizes from attributes, falling back to 16, 4
     * and 2 px.
     */
    public int indicatorWidth = 25;
    public int indicatorHeight = 4;
    public int indicatorBottom = 4;

    public TitleMenuView(Context context) {
        this(context, null);
    }

    public TitleMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setFillViewport stretches the tab container to the scroll view's width when the tabs are
        // narrower than the view.
        setFillViewport(true);

        TypedArray ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.TitleMenuView,
                defStyleAttr,
                0
        );

        indicatorWidth = ta.getDimensionPixelSize(R.styleable.TitleMenuView_indicatorWidth, 16);
        indicatorHeight = ta.getDimensionPixelSize(R.styleable.TitleMenuView_indicatorHeight, 4);
        indicatorBottom = ta.getDimensionPixelSize(R.styleable.TitleMenuView_indicatorBottom, 2);
        ta.recycle();

        tabInset = DensityUtils2.dp2px(tabInset);
        // Subtracting the inset here means the step between tabs, tabGap + tabInset, comes out to
        // exactly the gap in dp.
        tabGap = DensityUtils2.dp2px(tabGap) - tabInset;
        bottomPadding = DensityUtils2.dp2px(bottomPadding);

        // 绘制指示器
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns -1 when no pager is attached.
     */
    public int getCurIndex() {
        if (viewPager != null) return viewPager.getCurrentItem();
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This guard also covers the time before setTitles, when tabContainer is still null.
        if (tabCount == 0) {
            return;
        }

        int leftIndex = currentPosition;
        float leepPercent = positionOffset;

        // 根据Tab位置和开始指示器
        View leftTab = tabContainer.getChildAt(leftIndex);
        // The last tab has no right neighbor, so the indicator cannot move past it.
        View rightTab = leftIndex < (tabCount - 1) ? tabContainer.getChildAt(leftIndex + 1) : null;

        // The indicator is centered in the tab's width minus the inset, using integer math. With
        // the tab left at 100, width 80, inset 12 and indicator 16: (80 - 12 - 16) / 2 = 26, so
        // curX is 126.
        float curX = leftTab.getLeft() + (leftTab.getWidth() - tabInset - indicatorWidth) / 2;

        // Interpolates toward the next tab's center. If that tab gives 216 and the offset is 0.5,
        // curX becomes 126 + 45 = 171.
        if (leepPercent > 0 && rightTab != null) {
            float nextX = rightTab.getLeft() + (rightTab.getWidth() - tabInset - indicatorWidth) / 2;
            float offset = (nextX - curX) * leepPercent;
            curX += offset;
        }
        Log.i("samdoe", "TitleMenuView onDraw "+indicatorWidth);
        // The gradient spans only the indicator's own x range, so the full start-to-end color
        // shows wherever the indicator is.
        indicatorPaint.setShader(new LinearGradient(
                curX, 0,
                curX + indicatorWidth, 0,
                new int[]{indicatorStartColor, indicatorEndColor},
                null,
                Shader.TileMode.CLAMP
        ));
        // The indicator sits indicatorBottom px above the view's bottom edge, inside the space
        // reserved by bottomPadding.
        float top = getHeight() - indicatorHeight - indicatorBottom;
        RectF rect = new RectF(
                curX, top,
                curX + indicatorWidth, top + indicatorHeight
        );
        // A radius of half the height gives round ends. It is integer-halved, so a height of 5
        // yields 2.
        canvas.drawRoundRect(rect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint);
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setOnTabLongClickListener(OnTabLongClickListener tabLongClickListener) {
        this.tabLongClickListener = tabLongClickListener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Only scroll progress is used. A completed page selection arrives as onPageScrolled with
        // an offset of 0.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dispatchPageScroll(TitleMenuView.this, position, positionOffset, false);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // force bypasses the tag cache. updateTabState reads the tab at the pager's current item,
        // so the tabs must already exist.
        scrollIndicatorTo(this.viewPager.getCurrentItem(), 0, true);
    }

    public static void dispatchPageScroll(TitleMenuView titleMenuView, int position, float positionOffset, boolean force) {
        titleMenuView.scrollIndicatorTo(position, positionOffset, force);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        onTabsChanged();
        // The tab list is rebuilt on every call, even when the titles are unchanged.
        rebuildTabs();
    }

    public final void rebuildTabs() {
        // With no pager attached, currentPosition keeps its old value.
        if (viewPager != null) {
            currentPosition = viewPager.getCurrentItem();
        }

        if (tabContainer == null) {
            this.tabContainer = new RelativeLayout(getContext());
            // HorizontalScrollView is a FrameLayout, so its child takes FrameLayout params. The
            // bottom padding keeps the titles clear of the indicator.
            this.tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.tabContainer.setPadding(0, 0, 0, bottomPadding);

            addView(tabContainer);
        } else {
            // Later calls reuse the container and drop the old tabs. The width arrays below are
            // replaced to match the new count.
            tabContainer.removeAllViews();
        }

        tabCount = titles.size();
        normalTextWidths = new int[tabCount];
        selectedTextWidths = new int[tabCount];
        for (int i = 0; i < tabCount; i++) {
            addTab(i, titles.get(i));
        }
    }

    public final void onTabsChanged() {

    }

    /**
     * @param position tab位置
     * @param title    标题
     */
    public final void addTab(int position, String title) {

        View tabView = View.inflate(getContext(), R.layout.common_item_title_menu, null);

        TextView textView = tabView.findViewById(R.id.tv_title);
        // Each title is measured once at the selected size and once at the normal size. The view
        // is left at the normal size, so every tab starts unselected.
        textView.setTextSize(selectedTextSize);
        selectedTextWidths[position] = KeyboardUtils.measureTextWidth(textView, title);
        textView.setTextSize(normalTextSize);
        normalTextWidths[position] = KeyboardUtils.measureTextWidth(textView, title);

        textView.setTextColor(normalTextColor);
        textView.setText(title);

        // The red point starts hidden. setPointVisible toggles it for each tab.
        View pointView = tabView.findViewById(R.id.v_point);

        pointView.setVisibility(GONE);

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getViewPager(TitleMenuView.this) == null) {
                    return;
                }

                // The current index is captured before switching pages. For example, with page 2
                // showing, tapping tab 2 reports (2, true) and changes nothing, while tapping tab
                // 0 smooth-scrolls and reports (0, false).
                int curIndex = getViewPager(TitleMenuView.this).getCurrentItem();
                if (getViewPager(TitleMenuView.this).getCurrentItem() != position) {
                    getViewPager(TitleMenuView.this).setCurrentItem(position, true);
                }

                if (getOnTabClickListener(TitleMenuView.this) != null) {
                    // 位置 是否已是当前页
                    getOnTabClickListener(TitleMenuView.this).onTabClick(position, curIndex == position);
                }
            }
        });

        tabView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed. The listener's own return
                // value is ignored, and true is returned otherwise.
                if (getViewPager(TitleMenuView.this) == null || getOnTabLongClickListener(TitleMenuView.this) == null) {
                    return false;
                }

                getOnTabLongClickListener(TitleMenuView.this).onTabLongClick(position, getViewPager(TitleMenuView.this).getCurrentItem() == position);
                return true;
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Inserting at the given position keeps child indexes aligned with the width arrays.
        tabContainer.addView(tabView, position, layoutParams);
    }

    public interface OnTabClickListener {
        void onTabClick(int position, boolean selected);
    }

    public interface OnTabLongClickListener {
        boolean onTabLongClick(int position, boolean selected);
    }

    public static ViewPager getViewPager(TitleMenuView titleMenuView) {
        return titleMenuView.viewPager;
    }

    public static OnTabClickListener getOnTabClickListener(TitleMenuView titleMenuView) {
        return titleMenuView.tabClickListener;
    }

    public static OnTabLongClickListener getOnTabLongClickListener(TitleMenuView titleMenuView) {
        return titleMenuView.tabLongClickListener;
    }

    public void setPointVisible(int position, boolean visible) {
        // position must refer to an existing tab; otherwise getChildAt returns null.
        View pointView = tabContainer.getChildAt(position).findViewById(R.id.v_point);
        pointView.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void updateTabState(int position, int leftIndex, float leftPercent, boolean force) {
        View tabView = tabContainer.getChildAt(position);
        // The tag stores the last (leftIndex, leftPercent) pair applied to this tab. An unchanged
        // pair skips the work unless force is set.
        String key = leftIndex + "|" + leftPercent;
        Object oldKey = tabView.getTag();
        if (oldKey != null && oldKey.equals(key) && !force) {
            return;
        }

        tabView.setTag(key);


        // Adds up the widths of the tabs before this one. The left tab counts at its selected
        // width, the others at normal width, each followed by one step. Example with normal widths
        // [40, 50], selected width of tab 0 at 48, and a step of 48, for position 2 and leftIndex
        // 0: 48 + 48 + 50 + 48 = 194.
        int curX = 0;
        for (int i = 0; i < position; i++) {
            if (i == leftIndex) {
                curX += selectedTextWidths[i];
            } else {
                curX += normalTextWidths[i];
            }
            curX += tabGap + tabInset;
        }

        // Only tabs after leftIndex with a fractional percent get here, in practice the right
        // neighbor during a drag. The left tab's growth is removed in proportion: selected 48,
        // normal 40 and percent 0.25 subtract 2.
        if (leftIndex < position && leftPercent > 0 && leftPercent < 1) {
            curX -= (selectedTextWidths[leftIndex] - normalTextWidths[leftIndex]) * leftPercent;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        layoutParams.leftMargin = curX;

        TextView titleView = tabView.findViewById(R.id.tv_title);
        // A percent of 0 or 1 applies the end style, including the typeface. Values in between
        // change only color and size and keep the last typeface.
        if (leftPercent == 0) {
            titleView.setTextColor(normalTextColor);
            titleView.setTextSize(normalTextSize);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (leftPercent == 1) {
            titleView.setTextColor(selectedTextColor);
            titleView.setTextSize(selectedTextSize);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            // Each RGB channel is blended linearly and alpha is forced to FF. Gray 0x99 to black
            // at 0.5 gives 153 + (int)(-76.5) = 77, so the color is 0xFF4D4D4D.
            int nR = (selectedTextColor & 0x00FF0000) >> 16;
            int lR = (normalTextColor & 0x00FF0000) >> 16;
            nR = lR + (int) ((nR - lR) * leftPercent);
            nR <<= 16;

            int nG = (selectedTextColor & 0x0000FF00) >> 8;
            int lG = (normalTextColor & 0x0000FF00) >> 8;
            nG = lG + (int) ((nG - lG) * leftPercent);
            nG <<= 8;

            int nB = (selectedTextColor & 0x000000FF);
            int lB = (normalTextColor & 0x000000FF);
            nB = lB + (int) ((nB - lB) * leftPercent);

            titleView.setTextColor(0xFF000000 + nR + nG + nB);

            // For example, 16 + (18 - 16) * 0.5 = 17 sp.
            float size = normalTextSize + (selectedTextSize - normalTextSize) * leftPercent;
            titleView.setTextSize(size);
        }

    }

    /**
     * 滚动指示器
     *
     * @param leftIndex   左边第几个tab索引
     * @param leftPercent 占左边tab偏移百分比
     */
    public final void scrollIndicatorTo(int leftIndex, float leftPercent, boolean force) {
        // During a drag the left tab gets 1 - offset and the right tab gets offset. At position 1
        // and offset 0.3, tab 1 gets 0.7, tab 2 gets 0.3, and every other tab gets 0.
        if (leftPercent > 0) {
            // 左边
            updateTabState(leftIndex, leftIndex, 1 - leftPercent, force);

            // 右边
            int rightIndex = leftIndex + 1;
            // The last tab has no right neighbor to fade in.
            if (rightIndex < tabCount) {
                updateTabState(rightIndex, leftIndex, leftPercent, force);
            }

            // 清除其余
            for (int i = 0; i < tabCount; i++) {
                if (i != leftIndex && i != rightIndex) {
                    updateTabState(i, leftIndex, 0, force);
                }
            }
        } else {
            // At rest only leftIndex is fully selected.
            updateTabState(leftIndex, leftIndex, 1, force);

            // 清除其余
            for (int i = 0; i < tabCount; i++) {
                if (i != leftIndex) {
                    updateTabState(i, leftIndex, 0, force);
                }
            }
        }

        // Stores the state onDraw reads. invalidate redraws the indicator at its new place.
        currentPosition = leftIndex;
        positionOffset = leftPercent;
        invalidate();
    }
}
