package com.qk.right.module.community;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a paged list one page per fling, lining the page up with the list's start edge
 * (Gravity.START/TOP) or end edge (Gravity.END/BOTTOM) instead of its centre.
 */
public class ScrollPageHelper extends PagerSnapHelper {

    public final int gravity;
    /** When false, the last page may rest short of the edge so the list is not over-scrolled. */
    public final boolean snapLastItem;

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public ScrollPageHelper(int gravity, boolean snapLastItem) {
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
    }

    private boolean alignToEnd() {
        return gravity == Gravity.END || gravity == Gravity.BOTTOM || gravity == Gravity.RIGHT;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(targetView, horizontal(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distance(targetView, vertical(layoutManager));
        }
        return out;
    }

    private int distance(View targetView, OrientationHelper helper) {
        if (alignToEnd()) {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * The page that is (or will be) lined up with the edge: of the children on screen, the one
     * whose edge is nearest to the list's edge. Null when the list shows nothing.
     */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return null;
        }
        OrientationHelper helper = layoutManager.canScrollHorizontally() ? horizontal(layoutManager) : vertical(layoutManager);
        if (!snapLastItem && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int last = alignToEnd() ? 0 : layoutManager.getItemCount() - 1;
            int edgeVisible = alignToEnd() ? llm.findFirstCompletelyVisibleItemPosition()
                    : llm.findLastCompletelyVisibleItemPosition();
            if (edgeVisible == last && layoutManager.getChildCount() > 1) {
                // The list is at its end: no further snapping past the last page.
                return llm.findViewByPosition(last);
            }
        }
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int d = Math.abs(distance(child, helper));
            if (d < best) {
                best = d;
                closest = child;
            }
        }
        return closest;
    }

    private OrientationHelper vertical(RecyclerView.LayoutManager lm) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != lm) {
            verticalHelper = OrientationHelper.createVerticalHelper(lm);
        }
        return verticalHelper;
    }

    private OrientationHelper horizontal(RecyclerView.LayoutManager lm) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != lm) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(lm);
        }
        return horizontalHelper;
    }
}
