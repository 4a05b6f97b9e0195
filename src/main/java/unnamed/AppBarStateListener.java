/*
 * Turns AppBarLayout offset callbacks into one of three states and calls onStateChanged only when
 * the new state differs from the one stored in state, so subclasses see transitions rather than
 * every scroll step.
 */
package unnamed;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 父类：监听列表滚动，AppBarLayout的状态<p>
 * 状态：EXPANDED(展开)、COLLAPSED(折叠的)、IDLE(中间状态)
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts as IDLE, so a first callback at a partial offset reports nothing.
     */
    public AppBarState state = AppBarState.IDLE;
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example with a total scroll range of 300: offset 0 is EXPANDED, -300 or beyond is
        // COLLAPSED, and -150 is IDLE.
        if (verticalOffset == 0) {
            if (state != AppBarState.EXPANDED) {
                onStateChanged(appBarLayout, AppBarState.EXPANDED);
            }
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != AppBarState.COLLAPSED) {
                onStateChanged(appBarLayout, AppBarState.COLLAPSED);
            }
            state = AppBarState.COLLAPSED;
        } else {
            if (state != AppBarState.IDLE) {
                onStateChanged(appBarLayout, AppBarState.IDLE);
            }
            state = AppBarState.IDLE;
        }
    }
    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState newState);
    public enum AppBarState {
        EXPANDED, COLLAPSED, IDLE;
        AppBarState() {
        }
    }
}
