/*
 * A horizontal scroll view holding a LinearLayout of tab views. It colors the selected tab's
 * title, shows that tab's indicator, and scrolls so the selected tab sits near the middle. Colors
 * come from the CommonSlidingTabLayout attributes. setCurrentTab stores the index, restyles all
 * tabs, then scrolls. The index also survives state save and restore inside a Bundle. tabCount,
 * tabOffset and tabBounds are public fields that the shown code only reads, and both loops expect
 * tabCount to match the container's child count.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.lib.common.R;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {

    public interface OnTabSelectListener {
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayout tabsContainer; // tab容器
    public int currentTab; // 当前位置
    public int tabCount; // 页面数量
    public float tabOffset; // 偏移量 0.0-1.0
    /**
     * Only its width is used, in scrollToTab, where half of it is added to the scroll target. An
     * empty rect adds 0.
     */
    public Rect tabBounds = new Rect();

    // tab
    public int textUnselectColor; // 未选中颜色
    public int textSelectColor;

    /**
     * Last value passed to scrollTo. It starts at 0, so a first target of 0 causes no scroll.
     */
    public int lastScrollX; // 滚动offset

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ArrayList<>();

        // 初始
        setFillViewport(true); // 满屏
        // A ViewGroup skips onDraw by default. This flag turns drawing back on.
        setWillNotDraw(false); // onDraw
        setClipChildren(false); // 不裁剪
        setClipToPadding(false); // 不设置边界

        // The single child that HorizontalScrollView allows. All tab views go inside it.
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer);

        loadAttributes(context, attrs);

        String width = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");

        // Raw attribute values -1 and -2 are the forms of match_parent and wrap_content, so only
        // an explicit dimension reaches the else branch.
        if (width.equals("-1") || width.equals("-2")) {
        } else {
            int[] maxAttrs = new int[]{
                    android.R.attr.layout_height
            };
            context.obtainStyledAttributes(attrs, maxAttrs).recycle();
        }
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {

        // The unselected default 0x99FFFFFF is white at alpha 0x99, roughly 60% opacity.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSlidingTabLayout);

        // 选中颜色
        textSelectColor = typedArray.getColor(R.styleable.CommonSlidingTabLayout_tl_textSelectColor, Color.WHITE);
        // 未选中颜色
        textUnselectColor = typedArray.getColor(R.styleable.CommonSlidingTabLayout_tl_textUnSelectColor, 0x99FFFFFF);

        typedArray.recycle();
    }

    /**
     * 刷新状态样式
     */
    public final void updateTabStyles(int currentTab) {
        // Every child is expected to hold tv_title and v_indicator. Children without a title are
        // skipped.
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabsContainer.getChildAt(i);
            TextView textView = tabView.findViewById(R.id.tv_title);
            View vIndicator = tabView.findViewById(R.id.v_indicator);

            if (textView != null) {

                int selectColor = i == currentTab ? textSelectColor : textUnselectColor;

                textView.setTextColor(selectColor);

                // INVISIBLE keeps the indicator's space, so tab sizes do not shift when the
                // selection moves.
                int visibility = i == currentTab ? VISIBLE : INVISIBLE;

                vIndicator.setVisibility(visibility);

            }
        }
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle produced by onSaveInstanceState is unpacked. The wrapped parent state is
        // then passed on to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentTab = bundle.getInt("mCurrentTab");

            state = bundle.getParcelable("instanceState");

            // Tab 0, or a container with no children yet, leaves the tab styles and scroll
            // untouched.
            if (currentTab != 0 && tabsContainer.getChildCount() > 0) {
                updateTabStyles(currentTab);
                scrollToTab(currentTab);
            }
        }

        super.onRestoreInstanceState(state);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The keys here must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mCurrentTab", currentTab);
        return bundle;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabStyles(currentTab);
        scrollToTab(currentTab);
    }

    /**
     * 将当前选中tab移动到中间
     */
    public void scrollToTab(int currentTab) {
        // With no tabs there is no child to measure, so nothing is scrolled.
        if (tabCount <= 0) {
            return;
        }

        int tabWidth = 0;

        // 保持最少一个
        if (tabCount > 1 && currentTab == 0) {
            // When there are several tabs, index 0 is scrolled to as if it were tab 1, and the
            // centering step below always runs.
            currentTab = 1;
        }

        // tabOffset is a fraction of the tab's width. A value of 0.5 on a 120px tab moves the
        // target 60px.
        tabWidth = (int) (tabOffset * tabsContainer.getChildAt(currentTab).getWidth());
        int newScrollX = tabsContainer.getChildAt(currentTab).getLeft() + tabWidth;

        // This is skipped only for a lone tab at offset 0, which aligns the tab's left edge.
        // Example with the tab left edge at 300, a view 400 wide, no padding and empty bounds: 300
        // - 200 = 100. HorizontalScrollView clamps negative or too-large targets to its scroll
        // range.
        if (currentTab > 0 || tabWidth > 0) {
            newScrollX -= getWidth() / 2 - getPaddingLeft();
            newScrollX += (tabBounds.right - tabBounds.left) / 2;
        }

        // Repeated calls with the same target do not trigger a new scroll.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
    }
}
