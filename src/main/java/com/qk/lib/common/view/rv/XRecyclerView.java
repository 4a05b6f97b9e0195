/*
 * Wraps the caller's adapter so a load-more footer row follows its rows, and paints the refresh
 * header itself in dispatchDraw. Touch moves change the header's height through onMove; syncHeader
 * turns that height into extra top padding so rows sit below the header, and startHeaderSync keeps
 * copying it each animation frame while the header animates. An idle scroll that reaches the last
 * caller row calls startLoadMore; isLoadingData and isNoMore hold back further loads until
 * loadMoreComplete, loadComplete, setNoMore or refreshComplete clear them. DataObserver forwards
 * the inner adapter's changes to the wrapper and switches the empty view.
 */
package com.qk.lib.common.view.rv;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * RecyclerView with pull to refresh and load more. The refresh header (ArrowRefreshHeader) is
 * drawn by this view above the first row while it is pulled down (the rows move down by the
 * header's height, as top padding), so it is no row of the adapter and the adapter's positions
 * stay as they are. The load-more footer (LoadingMoreFooter) is one extra row after the last one
 * while loading more is enabled.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View type of the footer row; the wrapped adapter must not return this value itself, since
     * onCreateViewHolder answers it with the footer's holder.
     */
    public static final int TYPE_FOOTER = 10001;

    // 下拉距离与头部高度变化的比例
    public static final float DRAG_RATE = 3;

    /**
     * True from startLoadMore until a load is ended; while set, no scroll starts another page.
     */
    public boolean isLoadingData = false;
    /**
     * Set by setNoMore; while true no further page is requested and loadComplete keeps the footer
     * in state 2.
     */
    public boolean isNoMore = false;
    public boolean pullRefreshEnabled = true;
    public boolean loadingMoreEnabled = true;
    /**
     * Raw Y of the last touch event; -1 means no gesture is tracked, so the next event starts from
     * its own position.
     */
    public float lastY = -1;

    public ArrowRefreshHeader refreshHeader;
    public LoadingMoreFooter footerView;
    public View emptyView;
    public WrapAdapter wrapAdapter;
    public LoadingListener loadingListener;

    /**
     * One observer instance, registered on each inner adapter by setAdapter and unregistered when
     * that adapter is replaced.
     */
    public final AdapterDataObserver dataObserver = new DataObserver();
    // top padding of the view itself, below the header
    public int basePaddingTop;
    /**
     * Uptime in ms until which headerSync keeps rescheduling even when the header has no height.
     */
    public long headerSyncUntil;
    /**
     * Runs once per animation frame: copies the header height into the padding and posts itself
     * again while the header is still open or the deadline has not passed, so it stops by itself
     * after a collapse; started at uptime 5000 it runs to at least 5700.
     */
    public final Runnable headerSync = new Runnable() {
        @Override
        public void run() {
            syncHeader();
            if (refreshHeader.getVisibleHeight() > 0 || SystemClock.uptimeMillis() < headerSyncUntil) {
                postOnAnimation(this);
            }
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(getContext());
        // Read here so header heights are later added on top of the padding the view was built
        // with.
        basePaddingTop = getPaddingTop();
        footerView = new LoadingMoreFooter(getContext());
        footerView.setVisibility(GONE);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean getPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    /**
     * The footer row count depends on this flag, so the wrapper reports a full change; disabling
     * also puts the footer in state 1, the state loadMoreComplete uses.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footerView.setState(1);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMoreText(String text) {
        footerView.setNoMoreHint(text);
    }

    /**
     * Also clears isLoadingData, so setNoMore(false) both ends a load and lets the next idle
     * scroll at the end load again.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        footerView.setState(noMore ? 2 : 1);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Runs the observer at once so the empty view and this list get the right visibility for the
     * current item count.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        dataObserver.onChanged();
    }

    /**
     * Shows the header in its refreshing state and asks the listener for fresh data.
     */
    public void refresh() {
        // Without a listener nobody fetches data, so nothing is shown.
        if (pullRefreshEnabled && loadingListener != null) {
            refreshHeader.setState(2);
            refreshHeader.animateHeight(refreshHeader.headerHeight);
            // The header animates its own height; the sync copies it into the top padding each
            // frame.
            startHeaderSync();
            // Scrolls to the first row so the header, drawn above it, can be seen.
            scrollToPosition(0);
            loadingListener.onRefresh();
        }
    }

    /**
     * Ends the header's refresh and lets startHeaderSync follow it back down; the "no more" state
     * is cleared since fresh data may have further pages.
     */
    public void refreshComplete() {
        refreshHeader.refreshComplete();
        startHeaderSync();
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footerView.setState(1);
    }

    /**
     * Loads the next page now. Used when so few items are left that the list can no longer be
     * scrolled to its end to start loading.
     */
    public void loadMoreNow() {
        // Three cases: a load can start, so it starts; nothing is loading and more pages may exist
        // but there is no listener or load more is off, so the rows are just refreshed; otherwise,
        // with a load running or no more pages, the rows are only re-notified.
        if (loadingListener != null && loadingMoreEnabled && !isLoadingData && !isNoMore) {
            startLoadMore();
        } else if (!isLoadingData && !isNoMore) {
            refreshRows();
        } else if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The data changed without a new page: end a pending load and refresh the rows.
     */
    public void refreshRows() {
        loadMoreComplete();
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A load finished (refresh or next page): close the header and the footer.
     */
    public void loadComplete() {
        // Only a header in state 2, the state refresh() sets, is closed; a header pulled but not
        // released is left as it is.
        if (refreshHeader.getState() == 2) {
            refreshHeader.refreshComplete();
            startHeaderSync();
        }
        // keeps "no more" shown when the loader has just said so
        isLoadingData = false;
        footerView.setState(isNoMore ? 2 : 1);
    }

    public final void startLoadMore() {
        // Set before the listener runs, so a listener that ends the load at once through
        // loadMoreComplete is not overwritten; callers make sure loadingListener is not null.
        isLoadingData = true;
        footerView.setState(0);
        loadingListener.onLoadMore();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old inner adapter to the new one, so changes to the old
        // adapter no longer reach the wrapper.
        if (wrapAdapter != null && wrapAdapter.adapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Run once by hand so the empty view matches the new adapter at once; with a null adapter
        // it does nothing.
        dataObserver.onChanged();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Grid layouts get a span lookup that gives the footer the whole row and sends every other
        // position to the grid's previous lookup; a lookup set on the grid after this call
        // replaces the footer rule.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapAdapter != null && wrapAdapter.isFooter(position)) {
                        return grid.getSpanCount();
                    }
                    return lookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only an idle scroll, with load more possible, nothing loading, more pages left and no
        // refresh in state 2, may start a page.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || isLoadingData || isNoMore || refreshHeader.getState() == 2) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span; the largest is taken, e.g. {7, 9,
            // 8} gives 9.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = last[0];
            for (int p : last) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        // The last row has come into view: load the next page.
        if (wrapAdapter != null && layoutManager.getChildCount() > 0 && lastVisible >= wrapAdapter.adapter.getItemCount() - 1) {
            // The footer sits at the inner item count, so with 20 rows lastVisible 19, or 20 for
            // the footer, starts a load; getChildCount() > 0 is needed because with no rows laid
            // out the position is -1, which would pass against an empty adapter's count - 1 of -1.
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // lastY is -1 before any gesture and after each release, so a move that arrives without a
        // down seen here starts from its own position.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen pixels since the last event; positive is downward.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pull only at the top, with refresh possible and the header below state 2; an
                // upward move still shrinks a header that is already open.
                if (isOnTop() && pullRefreshEnabled && loadingListener != null && refreshHeader.getState() < 2
                        && (deltaY > 0 || refreshHeader.getVisibleHeight() > 0)) {
                    // With DRAG_RATE 3, a 90 px finger move changes the header by 30 px.
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    syncHeader();
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // the pull moves the header, not the rows
                        return true;
                    }
                }
                break;
            // Up, cancel and every other action end tracking and release the header.
            default:
                lastY = -1;
                if (pullRefreshEnabled && loadingListener != null && refreshHeader.getVisibleHeight() > 0
                        && refreshHeader.getState() < 2) {
                    // A true result from releaseRefresh asks the listener for data; either way the
                    // sync follows the header as it animates.
                    if (refreshHeader.releaseRefresh()) {
                        loadingListener.onRefresh();
                    }
                    startHeaderSync();
                }
                break;
        }
        // The event still reaches RecyclerView unless the header took it above, so scrolling keeps
        // its own tracking.
        return super.onTouchEvent(ev);
    }

    /**
     * The first row is at the top: nothing above it to scroll to.
     */
    public boolean isOnTop() {
        return !canScrollVertically(-1);
    }

    /**
     * Keeps following the header's height (it animates by itself) for a while.
     */
    public final void startHeaderSync() {
        // 700 ms of frames even while the header height is still 0, so an animation that has not
        // moved yet is still followed; a running sync is restarted rather than doubled.
        headerSyncUntil = SystemClock.uptimeMillis() + 700;
        removeCallbacks(headerSync);
        postOnAnimation(headerSync);
    }

    /**
     * Rows start below the header: top padding = own padding + header height.
     */
    public final void syncHeader() {
        int height = refreshHeader.getVisibleHeight();
        int top = basePaddingTop + height;
        // super.setPadding is used so the override does not overwrite basePaddingTop with a value
        // that already includes the header; base 10 with a 40 px header gives top 50.
        if (getPaddingTop() != top) {
            super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
        // Redraws even when the padding is unchanged, because dispatchDraw paints the header at
        // its current height.
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Callers give padding without the header; their top is kept and the header height added
        // back, e.g. top 8 with a 50 px header gives 58.
        basePaddingTop = top;
        // refreshHeader is checked for null since the call can come before the constructor has
        // created it; no header height is added then.
        super.setPadding(left, top + (refreshHeader == null ? 0 : refreshHeader.getVisibleHeight()), right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = refreshHeader.getVisibleHeight();
        if (height > 0 && getWidth() > 0) {
            // The header is not a child of this view, so it is measured and laid out by hand to
            // the full width and its visible height each time it is drawn.
            refreshHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            refreshHeader.layout(0, 0, getWidth(), height);
            int save = canvas.save();
            // Drawn after the rows, at the caller's top padding, into exactly the gap the extra
            // padding opens.
            canvas.translate(0, basePaddingTop);
            canvas.clipRect(0, 0, getWidth(), height);
            refreshHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Inserts and removes are handled as a full change so the footer row and the empty view are
     * recomputed; range changes and moves keep their positions, as the wrapper adds rows only
     * after the caller's.
     */
    public class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
            if (emptyView != null && wrapAdapter != null) {
                boolean empty = wrapAdapter.adapter.getItemCount() == 0;
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                // Hides this list while the adapter is empty, so the empty view shows in its
                // place.
                XRecyclerView.this.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    /**
     * The caller's rows, then the footer (only while load more is enabled).
     */
    public class WrapAdapter extends Adapter<ViewHolder> {

        /**
         * The caller's adapter; its positions are the wrapper's positions, since the footer comes
         * after them.
         */
        public final Adapter adapter;

        public WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        public boolean isFooter(int position) {
            // The footer sits just past the caller's rows: with 12 rows it is position 12, and it
            // does not exist while load more is off.
            return loadingMoreEnabled && position == adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            if (isFooter(position)) {
                return NO_ID;
            }
            return adapter.getItemId(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // The holder wraps the footerView created in the constructor.
                return new SimpleViewHolder(footerView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (isFooter(position)) {
                // Nothing to bind: the footer's look comes from its own state.
                return;
            }
            adapter.onBindViewHolder(holder, position);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isFooter(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, position, payloads);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Footer holders span every column in staggered grids; the attach call is not passed
            // to the caller's adapter, which did not create them.
            if (holder instanceof SimpleViewHolder) {
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                return;
            }
            adapter.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            // Holders are told apart by type, so the caller's adapter must not create
            // SimpleViewHolder itself, or these calls skip its rows.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Marks the footer row in the attach, detach and recycle checks.
     */
    public static class SimpleViewHolder extends ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onRefresh follows refresh() or a released pull for which releaseRefresh returns true;
     * onLoadMore comes from startLoadMore.
     */
    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * Listener form whose load-more callback is loadMore().
     */
    public abstract static class LoadMoreListener implements LoadingListener {

        public abstract void loadMore();

        @Override
        public void onLoadMore() {
            loadMore();
        }
    }
}
