// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout; not on Maven
// Central). The app only uses its child layout params, whose fields its build reads by their
// obfuscated names: a = background colour, b = spinner style.
package com.scwang.smartrefresh.layout;

import android.view.ViewGroup;

import unnamed.SpinnerStyle;

public class SmartRefreshLayout {

    private SmartRefreshLayout() {
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** backgroundColor (0 = none). */
        public int a = 0;
        /** spinnerStyle (null = chosen by the component). */
        public SpinnerStyle b = null;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
