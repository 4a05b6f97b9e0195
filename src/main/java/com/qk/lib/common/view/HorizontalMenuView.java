/*
 * Shows a row of text tabs in a horizontal scroll view with a colored bar under the current tab,
 * optionally kept in step with a ViewPager. setTitles inflates one tab per title into a
 * LinearLayout; page scroll events move the bar and the scroll position, and page selection or
 * setSelectPosition restyles the old and new tab. Clicks go to a listener when one is set,
 * otherwise they switch the pager's page. setExpand and setTabPadding only affect tabs built after
 * them.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.R;

import java.util.List;

import unnamed.DensityUtils2;

public class HorizontalMenuView extends HorizontalScrollView {
    /**
     * wrapParams keep each tab at its content width; expandParams give every tab width 0 and
     * weight 1 so they share the width equally.
     */
    public LinearLayout.LayoutParams wrapParams, expandParams;
    public LinearLayout tabContainer;
    public List<String> titles;
    public ViewPager viewPager;

    public int normalColor = 0xff999999;
    /**
     * Text sizes go to TextView.setTextSize(float), which reads them as sp.
     */
    public int normalTextSize = 14;
    public int curPosition;
    public int lastPosition;
    public int selectedColor = 0xff222222;
    public int selectedTextSize = 14;
    public int tabCount;
    /**
     * Tab the bar starts from; indicatorOffset is the fraction, 0 to 1, of the way toward the next
     * tab, as reported by onPageScrolled.
     */
    public int indicatorIndex;
    public float indicatorOffset;
    /**
     * Scrolling leaves this many pixels left of the target tab so its neighbours stay visible.
     */
    public int scrollOffsetMargin = DensityUtils2.dp2px(100);
    public int lastScrollX = 0;

    public int tabPadding = 0;
    public OnTabClickListener clickListener;
    public OnTabLongClickListener longClickListener;
    public int indicatorHeight = 2;
    public int indicatorColor = 0xffff4467;
    public Paint indicatorPaint;
    public boolean expand = true;


    public HorizontalMenuView(Context context) {
        this(context, null);
    }

    public HorizontalMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the tab container stretch to the full width when the tabs are narrower, which the
        // weighted tabs rely on.
        setFillViewport(true);
        // The 2dp default is converted to pixels once here.
        indicatorHeight = DensityUtils2.dp2px(indicatorHeight);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public int getCurPosition() {
        return curPosition;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) return;

        int height = getHeight();
        indicatorPaint.setColor(indicatorColor);

        View currentTab = tabContainer.getChildAt(indicatorIndex);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // The bar interpolates toward the next tab; e.g. current at 0-100, next at 100-220 and
        // offset 0.5 give a bar from 50 to 160.
        if (indicatorOffset > 0f && indicatorIndex < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(indicatorIndex + 1);
            float nextTabLeft = nextTab.getLeft();
            float nextTabRight = nextTab.getRight();
            lineLeft += (nextTabLeft - lineLeft) * indicatorOffset;
            lineRight += (nextTabRight - lineRight) * indicatorOffset;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    //公有方法************************************

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setOnTabClickListener(OnTabClickListener l) {
        clickListener = l;
    }

    public void setOnTabLongClickListener(OnTabLongClickListener l) {
        longClickListener = l;
    }

    /**
     * Moves the bar and restyles tabs without a ViewPager; tabs must already exist for the
     * position.
     */
    public void setSelectPosition(int position) {
        if (position == curPosition) {
            return;
        } else {
            lastPosition = curPosition;
            curPosition = position;
            indicatorIndex = position;
            invalidate();
            updateTabStyles();
        }
    }

    public void setTabPadding(int padding) {
        tabPadding = padding;
    }

    public void setViewPager(final ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorIndex = position;
                indicatorOffset = positionOffset;
                // Scrolling follows the same fraction of the current tab's width as the page
                // offset.
                scrollToTabOffset(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                lastPosition = curPosition;
                curPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When the pager comes to rest the strip realigns on the current tab with no
                    // partial offset.
                    scrollToTabOffset(pager.getCurrentItem(), 0);
                }
            }
        });
    }

    public final void updateTabStyles() {
        // Only the previously and currently selected tabs are restyled, so lastPosition must be
        // updated before curPosition changes.
        TextView lastView = tabContainer.getChildAt(lastPosition).findViewById(R.id.tv_title);
        lastView.setTextSize(normalTextSize);
        lastView.setTextColor(normalColor);
        TextView curView = tabContainer.getChildAt(curPosition).findViewById(R.id.tv_title);
        curView.setTextSize(selectedTextSize);
        curView.setTextColor(selectedColor);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        rebuildTabs();
    }

    public final void rebuildTabs() {
        if (viewPager != null) {
            curPosition = viewPager.getCurrentItem();
            indicatorIndex = viewPager.getCurrentItem();
        }
        if (tabContainer == null) {
            tabContainer = new LinearLayout(getContext());
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            addView(tabContainer);
        } else {
            // The container is reused on later calls; only its children are replaced.
            tabContainer.removeAllViews();
        }
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        expandParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // titles must be non-null; tab i is added at index i.
        tabCount = titles.size();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, titles.get(i));
        }
        // Tab positions are known only after layout, so the first scroll waits for one global
        // layout pass and then unregisters itself, using the older method name below API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                scrollToTabOffset(curPosition, 0);
            }
        });
    }

    public final void scrollToTabOffset(int position, int offset) {
        if (tabCount == 0) {
            return;
        } else {
            // Puts the tab's left edge plus offset scrollOffsetMargin from the left, except that
            // the first tab at offset 0 stays flush; e.g. left 400, offset 30 and margin 300 give
            // 130.
            int newScrollX = tabContainer.getChildAt(position).getLeft() + offset;
            if (position > 0 || offset > 0) {
                newScrollX -= scrollOffsetMargin;
            }
            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }


    public final void addTab(final int index, String title) {
        View tabView = View.inflate(getContext(), R.layout.common_item_horizontal_menu, null);
        TextView tvTitle = tabView.findViewById(R.id.tv_title);
        if (index == curPosition) {
            tvTitle.setTextSize(selectedTextSize);
            tvTitle.setTextColor(selectedColor);
        } else {
            tvTitle.setTextSize(normalTextSize);
            tvTitle.setTextColor(normalColor);
        }
        View pointView = tabView.findViewById(R.id.v_point);
        pointView.setVisibility(GONE);
        tvTitle.setText(title);
        RelativeLayout tabLayout = tabView.findViewById(R.id.v_body);
        tabLayout.setPadding(tabPadding, 0, tabPadding, 0);

        tabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a click listener set, the caller decides what happens; without one a
                // ViewPager must be attached.
                if (clickListener != null) {
                    clickListener.onTabClick(index);
                } else {
                    viewPager.setCurrentItem(index);
                }
            }
        });

        tabLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onTabLongClick(index);
                }
                // Returning false leaves the long press unconsumed, so the click can still fire on
                // release.
                return false;
            }
        });
        // All tabs share the single LayoutParams instance chosen by expand.
        tabContainer.addView(tabView, index, expand ? expandParams : wrapParams);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnTabLongClickListener {
        boolean onTabLongClick(int position);
    }
}
