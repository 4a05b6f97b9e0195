/*
 * Passes a sub-tab index to the tab's callback in MainActivity.tabFragments; if that callback is
 * not registered yet, it retries once, one second later, through TabSelectRetryTask.
 */
package com.qk.right.main;

import unnamed.AppPaths;

public final class TabSelectTask implements Runnable {

    public final int tabIndex;
    public final int subTabIndex;

    public TabSelectTask(int tabIndex, int subTabIndex) {
        this.tabIndex = tabIndex;
        this.subTabIndex = subTabIndex;
    }

    @Override
    public void run() {
        if (MainActivity.tabFragments[tabIndex] != null) {
            MainActivity.tabFragments[tabIndex].onProgress(subTabIndex);
        } else {
            AppPaths.postDelayed(new TabSelectRetryTask(this), 1000L);
        }
    }
}
