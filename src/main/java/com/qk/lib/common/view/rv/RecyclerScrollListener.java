/*
 * Turns raw scroll deltas into top, bottom, direction and direction-change callbacks for
 * subclasses to override. The top check runs first, so a list too short to scroll reports onTop,
 * not onBottom. In between, moves smaller than threshold (1 dp) are ignored; scrolledDown
 * remembers the last direction so each start callback fires only on a change.
 */
package com.qk.lib.common.view.rv;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.DensityUtils2;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    public int threshold = DensityUtils2.dp2px(1);
    /**
     * Starts false, so the first downward move fires onScrollDownStart but the first upward move
     * does not fire onScrollUpStart.
     */
    public boolean scrolledDown;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!recyclerView.canScrollVertically(-1)) {
            onTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onBottom();
        } else {
            // dy is negative when the content moves toward the top; with a 3 px threshold, dy -5
            // counts as up and dy -2 is ignored.
            if (dy < -threshold) {
                onScrollingUp();
                if (scrolledDown) {
                    scrolledDown = false;
                    onScrollUpStart();
                }
            } else if (dy > threshold) {
                onScrollingDown();
                if (!scrolledDown) {
                    scrolledDown = true;
                    onScrollDownStart();
                }
            }
        }
    }

    public void onScrollUpStart() {

    }

    public void onScrollingUp() {
    }

    public void onScrollingDown() {
    }

    public void onScrollDownStart() {

    }

    public void onTop() {
    }

    public void onBottom() {
    }
}
