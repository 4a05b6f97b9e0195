/*
 * Builds a row of tab titles with an indicator layered over it inside a horizontal scroll view,
 * and rebuilds it on attach and whenever an adapter is set after a build. Pager events arrive
 * through the IPagerNavigator methods: titles get enter/leave progress and select/deselect calls,
 * the indicator gets the same events, and the scroll view follows. onLayout measures each title's
 * bounds into positions, which both the indicator and scrollToTab read, so those bounds exist only
 * after a layout pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigator of a MagicIndicator: a row of tab titles from a TabNavigatorAdapter with its indicator
 * over them, following the pager. In adjust mode the titles share the width equally; otherwise
 * the row scrolls so the current tab sits at scrollPivotX of the width.
 */
public class TabNavigator extends FrameLayout implements IPagerNavigator {

    public TabNavigatorAdapter adapter;
    public boolean adjustMode;
    /**
     * Fraction of the navigator's width where scrollToTab holds the current tab's centre; 0.5
     * centres it.
     */
    public float scrollPivotX = 0.5f;
    public HorizontalScrollView scrollView;
    public LinearLayout titleContainer;
    public FrameLayout indicatorContainer;
    public TabIndicator indicator;
    public final List<TabTitleView> titleViews = new ArrayList<>();
    /**
     * Bounds of the title views in content coordinates, rebuilt on every layout; index i matches
     * titleViews only when every title is a View.
     */
    public final List<RectF> positions = new ArrayList<>();
    public int currentIndex;
    /**
     * The tab last given onSelected, so onPageSelected can deselect just that one; -1 means none.
     */
    public int lastIndex = -1;
    /**
     * Set by build so that the next onLayout passes positions to the indicator even if the layout
     * itself did not change.
     */
    public boolean positionsDirty;

    public TabNavigator(Context context) {
        super(context);
    }

    public void setAdapter(TabNavigatorAdapter adapter) {
        this.adapter = adapter;
        // Before the first build there is nothing to rebuild; onAttachToMagicIndicator builds with
        // this adapter later.
        if (scrollView != null) {
            a();
        }
    }

    public TabNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Read only by build, so a change shows after the next build.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    @Override
    public void onAttachToMagicIndicator() {
        build();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    /**
     * The adapter's data changed: rebuild the tabs.
     */
    @Override
    public void a() {
        build();
    }

    public final void build() {
        positionsDirty = true;
        // Drops the old views and bounds; positions stay empty until the next layout pass, so
        // scrollToTab does nothing until then.
        removeAllViews();
        titleViews.clear();
        positions.clear();
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        // In adjust mode, filling the viewport lets the weighted titles stretch to the navigator's
        // width instead of wrapping.
        scrollView.setFillViewport(adjustMode);
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(getContext());
        content.addView(titleContainer, new LayoutParams(adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TabTitleView title = adapter.getTitleView(getContext(), i);
            titleViews.add(title);
            // A title that is not a View is still told of selection changes, but it takes no space
            // and gets no bounds.
            if (title instanceof View) {
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, lp);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection in range after the count shrinks: currentIndex 5 with 3 tabs becomes
        // 2, and with no tabs it becomes 0.
        currentIndex = Math.min(currentIndex, Math.max(0, count - 1));
        // Cleared before the loop and set after it, so every title starts in a defined selected or
        // deselected state.
        lastIndex = -1;
        for (int i = 0; i < titleViews.size(); i++) {
            if (i == currentIndex) {
                titleViews.get(i).onSelected(i, count);
                titleViews.get(i).onEnter(i, count, 1f, false);
            } else {
                titleViews.get(i).onDeselected(i, count);
                titleViews.get(i).onLeave(i, count, 1f, false);
            }
        }
        lastIndex = currentIndex;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            positions.add(new RectF(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
        }
        // Bounds are resent only when the layout changed or after a build, and the indicator is
        // then told the current page again so it moves to it.
        if (indicator != null && (changed || positionsDirty)) {
            positionsDirty = false;
            // Passes a copy, so the next layout's clear does not empty the list the indicator
            // holds.
            indicator.onTabPositions(new ArrayList<>(positions));
            indicator.onPageSelected(currentIndex);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleViews.size();
        if (count == 0) {
            return;
        }
        // The guard covers position -1; the last tab has no next tab to enter.
        if (position >= 0 && position < count) {
            titleViews.get(position).onLeave(position, count, positionOffset, true);
        }
        if (position + 1 < count) {
            // positionOffset serves as the progress of both the leaving and the entering tab, and
            // the direction flag is always true here.
            titleViews.get(position + 1).onEnter(position + 1, count, positionOffset, true);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        int count = titleViews.size();
        currentIndex = position;
        // Only the new tab and lastIndex change; every other title keeps the state it had.
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titleViews.get(i).onSelected(i, count);
                titleViews.get(i).onEnter(i, count, 1f, false);
            } else if (i == lastIndex) {
                titleViews.get(i).onDeselected(i, count);
                titleViews.get(i).onLeave(i, count, 1f, false);
            }
        }
        lastIndex = position;
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * Keeps the current tab at scrollPivotX of the width while the pager moves.
     */
    public final void scrollToTab(int position, float offset) {
        // Adjust mode never scrolls, and nothing happens before the first layout fills positions.
        if (adjustMode || scrollView == null || positions.isEmpty() || position >= positions.size()) {
            return;
        }
        RectF current = positions.get(position);
        // For the last tab, next is the tab itself, so the offset adds nothing.
        RectF next = positions.get(Math.min(position + 1, positions.size() - 1));
        // Example: centres 500 and 700 with offset 0.25 give 550; with width 400 and pivot 0.5,
        // the row scrolls to 350.
        float centre = current.centerX() + (next.centerX() - current.centerX()) * offset;
        scrollView.scrollTo((int) (centre - getWidth() * scrollPivotX), 0);
    }
}
