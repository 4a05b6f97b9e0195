/*
 * Adds the refresh header as a fixed first list item and, on the first setAdapter, the load-more
 * footer as the last, then handles touches and scrolls itself. Downward moves at the first
 * position grow the header through onMove; on release a true result from releaseRefresh asks the
 * listener to refresh. It registers itself as the ListView's scroll listener, passes events on to
 * a listener the caller sets, and starts a load when the footer scrolls into view while load more
 * is enabled and no load is running. stopRefresh, stopLoadMore and loadComplete put the header and
 * footer back at rest.
 */
package com.qk.lib.common.view.xlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qk.lib.common.view.rv.ArrowRefreshHeader;
import com.qk.lib.common.view.rv.LoadingMoreFooter;

/**
 * ListView with pull to refresh (ArrowRefreshHeader on top) and load more (LoadingMoreFooter at the
 * bottom, started when the last row comes into view).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    // 下拉距离与头部高度变化的比例
    public static final float DRAG_RATE = 1.8f;

    public float lastY = -1;
    public OnScrollListener scrollListener;
    public XListViewListener listViewListener;

    public ArrowRefreshHeader headerView;
    public LoadingMoreFooter footerView;

    public boolean enablePullRefresh = true;
    /**
     * Load more is off until setPullLoadEnable(true).
     */
    public boolean enablePullLoad = false;
    /**
     * True from startLoadMore until stopLoadMore or disabling; while set, onScroll starts no
     * further load.
     */
    public boolean pullLoading = false;
    public boolean footerAdded = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    public final void initWithContext(Context context) {
        // super is used because the override only stores the caller's listener; this view stays
        // the real one.
        super.setOnScrollListener(this);
        headerView = new ArrowRefreshHeader(context);
        // Not selectable, so the header gives no item clicks.
        addHeaderView(headerView, null, false);
        footerView = new LoadingMoreFooter(context);
        // Starts in state 1, the state stopLoadMore returns it to.
        footerView.setState(1);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 保证footer最后添加
        if (!footerAdded) {
            footerAdded = true;
            // Added before super.setAdapter so the footer is part of the list from the first
            // adapter on, after every other footer.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Collapses the header at once.
            headerView.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            pullLoading = false;
            footerView.setState(1);
        }
    }

    public void stopRefresh() {
        // Only a header in state 2, the state set while refreshing, is closed.
        if (headerView.getState() == 2) {
            headerView.refreshComplete();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(1);
        }
    }

    /**
     * A load finished: close the header and the footer.
     */
    public void loadComplete() {
        stopRefresh();
        stopLoadMore();
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    public final void startLoadMore() {
        pullLoading = true;
        footerView.setState(0);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the first position a downward move grows the header, and an upward move
                // shrinks one already open.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // With DRAG_RATE 1.8, an 18 px finger move changes the header by 10 px.
                    headerView.onMove(deltaY / DRAG_RATE);
                    // Keeps the list pinned to the header while it changes height.
                    setSelection(0);
                }
                break;
            default:
                lastY = -1;
                // Up, cancel and other actions end the gesture; the header is only released when
                // the first position is in view.
                if (enablePullRefresh && getFirstVisiblePosition() == 0) {
                    if (headerView.releaseRefresh() && listViewListener != null) {
                        listViewListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener only; events reach it through onScrollStateChanged and
        // onScroll below.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer (last row) has come into view: load the next page.
        if (enablePullLoad && !pullLoading && visibleItemCount > 0 && footerView.getParent() != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // getParent() != null means the footer row is laid out; the sum check means the last
            // item is in view, e.g. first 15 plus 6 visible reaches 21 total, header and footer
            // included.
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Pull to refresh and load more callbacks.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
