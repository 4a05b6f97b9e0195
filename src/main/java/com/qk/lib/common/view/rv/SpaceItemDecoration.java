/*
 * Sets item spacing for a two-column staggered grid, with a fixed top and bottom gap for one view
 * type. Left column items get 10 dp outside and 5 dp inside, right column items the reverse, so
 * both edges and the gap between columns come to 10 dp. Items in any other layout manager, span
 * count or unknown span keep the offsets set by the base class.
 */
package com.qk.lib.common.view.rv;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import unnamed.DensityUtils2;

/**
 * 设置间隔线
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int viewType = viewHolder.getItemViewType();


        // This view type skips the grid rules and gets vertical spacing only, even outside a
        // staggered grid.
        if (viewType == 16) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = DensityUtils2.dp2px(5);
            outRect.bottom = DensityUtils2.dp2px(10);
            return;
        }

        RecyclerView.Adapter adapter = parent.getAdapter();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (adapter == null || layoutManager == null) {
            return;
        }

        // Both stay 0 for other layout managers, so the span check below returns for them.
        int spanCount = 0;
        int position = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            position = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }

        int adapterCount = adapter.getItemCount();
        int layoutCount = layoutManager.getChildCount();
        if (itemPosition > adapterCount) {
            return;
        }

        // A span index of -1 means the view has no column yet, so no offset is applied.
        if (spanCount != 2 || position == -1) {
            return;
        }


        // Even span indexes are the left column in a two-span grid.
        if (position % 2 == 0) {
            outRect.left = DensityUtils2.dp2px(10);
            outRect.right = DensityUtils2.dp2px(5);
        } else {
            outRect.left = DensityUtils2.dp2px(5);
            outRect.right = DensityUtils2.dp2px(10);
        }

        // Only a top gap is added; the bottom gap comes from the next item's top.
        outRect.top = DensityUtils2.dp2px(6);
        outRect.bottom = DensityUtils2.dp2px(0);
    }

}
