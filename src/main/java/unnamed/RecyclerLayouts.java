/*
 * Installs a layout manager on a RecyclerView. setupLayoutManager picks a linear, grid or
 * staggered layout by type code. When scrolling is off, it uses an anonymous subclass whose
 * canScrollVertically returns false. The three helpers call it with fixed codes.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerLayouts {

    // layoutManagerType：1.线性；2.网格；3.瀑布流。orientation为0时纵向，否则横向
    public static void setupLayoutManager(RecyclerView recyclerView, int orientation,
                                          boolean isScrollable, int layoutManagerType, int columnNum) {
        // Type codes other than 1, 2 and 3 set no layout manager. Orientation is read only by type
        // 1; grid and staggered layouts stay vertical and use columnNum as their span count.
        switch (layoutManagerType) {
            case 2:
                GridLayoutManager layoutManager;
                if (isScrollable) {
                    layoutManager = new GridLayoutManager(recyclerView.getContext(), columnNum);
                } else {
                    layoutManager = new GridLayoutManager(recyclerView.getContext(), columnNum) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                }
                recyclerView.setLayoutManager(layoutManager);
                break;
            case 3:
                final StaggeredGridLayoutManager staggeredGridLayoutManager;
                if (isScrollable) {
                    staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnNum, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnNum, StaggeredGridLayoutManager.VERTICAL) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                }
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                // When scrolling stops with item 1 as the first fully visible item of span 0 or 1,
                // the span assignments are cleared so that the items are placed in spans again.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        try {
                            // findFirstCompletelyVisibleItemPositions needs an array at least
                            // spanCount long. The minimum of 2 keeps into[1] readable, and with a
                            // single span it stays 0.
                            int[] into = new int[Math.max(2, staggeredGridLayoutManager.getSpanCount())];
                            staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(into);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                                    (into[0] == 1 || into[1] == 1)) {
                                staggeredGridLayoutManager.invalidateSpanAssignments();
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
            case 1:
                LinearLayoutManager llManager;
                if (isScrollable) {
                    llManager = new LinearLayoutManager(recyclerView.getContext());
                } else {
                    llManager = new LinearLayoutManager(recyclerView.getContext()) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                }
                // When isScrollable is false, only vertical scrolling is blocked, so a horizontal
                // list still scrolls.
                llManager.setOrientation(orientation != 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(llManager);
        }
    }

    public static void setupVerticalLinear(RecyclerView recyclerView, boolean isScrollable) {
        // The linear branch does not read columnNum, so 0 has no effect here.
        setupLayoutManager(recyclerView, 0, isScrollable, 1, 0);
    }

    public static void setupHorizontalLinear(RecyclerView recyclerView, boolean isScrollable) {
        setupLayoutManager(recyclerView, 1, isScrollable, 1, 0);
    }

    public static void setupStaggeredGrid(RecyclerView recyclerView, boolean isScrollable, int columnNum) {
        // Always vertical, because the staggered branch does not read orientation.
        setupLayoutManager(recyclerView, 0, isScrollable, 3, columnNum);
    }
}
