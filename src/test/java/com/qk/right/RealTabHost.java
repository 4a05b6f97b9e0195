package com.qk.right;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code. Robolectric's built-in ShadowTabHost keeps the tabs in a list of
 * its own and never adds their indicator views to the TabWidget, so an app that looks up a tab view
 * (MainActivity.onInitViews: getTabWidget().getChildTabViewAt(1)) gets null. This shadow and the one
 * of TabSpec replace them and implement nothing (robolectric.properties: shadows=...).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabHost.TabSpec keep its own indicator and content (ShadowTabHost.ShadowTabSpec does not). */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
