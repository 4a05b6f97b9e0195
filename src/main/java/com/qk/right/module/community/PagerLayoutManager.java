/*
 * Lays out a RecyclerView as pages in the given orientation, snapping through a ScrollPageHelper
 * and reporting page events to a ValueListener. Attaching to a RecyclerView hooks the snap helper
 * onto it and registers attachListener, and detaching removes that listener again. Scroll-state
 * changes report the snapped view's position. The scroll hooks record the last scroll delta, and
 * child detaches use that delta's sign to report a direction together with the detached view's
 * position. Horizontal scrolling is never allowed, and vertical scrolling follows scrollEnabled.
 */
package com.qk.right.module.community;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ValueListener;

public class PagerLayoutManager extends LinearLayoutManager {
    /**
     * Kept so initPageHelper can pick the snap gravity; the constructor sets it before calling
     * initPageHelper, which reads it.
     */
    public int orientation;
    public RecyclerView recyclerView;
    public ValueListener pageListener;
    public boolean scrollEnabled = true;
    /**
     * Holds the last nonzero dx or dy. Only its sign is read, by attachListener, to tell the
     * direction of a detach.
     */
    public int scrollDelta;
    public ScrollPageHelper pageHelper;

    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        this.orientation = orientation;
        initPageHelper();
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling also needs scrollEnabled to be true.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        if (view == null) {
            throw new IllegalArgumentException("The attach RecycleView must not null!!");
        }
        super.onAttachedToWindow(view);
        recyclerView = view;
        // pageHelper is public, so it is rebuilt here if it has been cleared.
        if (pageHelper == null) {
            initPageHelper();
        }
        try {
            // The helper is attached only when the RecyclerView has no fling listener yet. An
            // IllegalStateException from attaching is printed, and the rest of the attach still
            // runs.
            if (recyclerView.getOnFlingListener() == null) {
                pageHelper.attachToRecyclerView(recyclerView);
            }
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }

        // Registered on every attach and removed on every detach, so a reattach does not stack a
        // second copy.
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        }
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Each state looks up the currently snapped view; when there is none, position 0 is reported.
     */
    @Override
    public void onScrollStateChanged(int state) {
        int position = 0;
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                View startView = pageHelper.findSnapView(this);
                if (startView != null) {
                    position = getPosition(startView);
                }
                if (pageListener != null) {
                    pageListener.onProgress(position);
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                View targetView = pageHelper.findSnapView(this);
                int currentPosition = 0;
                if (targetView != null) {
                    currentPosition = getPosition(targetView);
                }

                int lastPosition = getChildCount();
                // The idle report fires only when exactly one child view is laid out.
                if (pageListener != null && lastPosition == 1) {
                    pageListener.onStateChanged(currentPosition,
                            currentPosition == lastPosition - 1 || position != 0);
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                View settleView = pageHelper.findSnapView(this);
                if (settleView != null) {
                    position = getPosition(settleView);
                }
                if (pageListener != null) {
                    pageListener.onError(position);
                }
                break;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty layout or a zero-length call returns 0 without touching scrollDelta, so
        // scrollDelta keeps the sign of the last real scroll.
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);

    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public final void initPageHelper() {
        // Horizontal pages snap to START; vertical and any other orientation snap to TOP.
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
                pageHelper = new ScrollPageHelper(Gravity.START, false);
                break;
            case LinearLayout.VERTICAL:
                pageHelper = new ScrollPageHelper(Gravity.TOP, false);
                break;
            default:
                pageHelper = new ScrollPageHelper(Gravity.TOP, false);
                break;
        }
    }

    public void setPageListener(ValueListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * On attach, onComplete is reported only when the attached view is the single child. On
     * detach, the view's position is reported with true when scrollDelta is zero or positive and
     * false when it is negative; for example, dy = -40 gives onResult(false, position).
     */
    public RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            if (pageListener != null && getChildCount() == 1) {
                pageListener.onComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
            if (scrollDelta >= 0) {
                if (pageListener != null) {
                    pageListener.onResult(true, getPosition(view));
                }
            } else {
                if (pageListener != null) {
                    pageListener.onResult(false, getPosition(view));
                }
            }
        }
    };
}
