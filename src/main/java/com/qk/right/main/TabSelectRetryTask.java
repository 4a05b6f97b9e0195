/*
 * Second and final attempt to pass a sub-tab index to a tab's callback; it does nothing if the
 * callback is still unregistered.
 */
package com.qk.right.main;

public class TabSelectRetryTask implements Runnable {
    private final TabSelectTask task;

    public TabSelectRetryTask(TabSelectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (MainActivity.tabFragments[task.tabIndex] != null) {
            MainActivity.tabFragments[task.tabIndex].onProgress(task.subTabIndex);
        }
    }
}
