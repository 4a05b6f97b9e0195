/*
 * Hosts tabs whose content is a fragment. setupTabs must come before addFragmentTab, which uses
 * the stored context and FragmentManager. Every tab switch goes through onTabChanged to
 * doTabChanged, which hides the last fragment and adds or shows the new one. lastTab records which
 * tab's fragment is in front. onAttachedToWindow shows the current tab's fragment and runs the
 * transaction at once.
 */
package com.qk.right.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * TabHost whose tabs are fragments. A tab's fragment is added once (tagged with the tab's tag)
 * and then only shown and hidden, so each tab keeps its state while another tab is in front.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    public final ArrayList<TabInfo> tabs = new ArrayList<>();
    public Context context;
    public FragmentManager fragmentManager;
    public int containerId;
    public OnTabChangeListener onTabChangeListener;
    public TabInfo lastTab;
    public boolean attached;

    public MyFragmentTabHost(Context context) {
        super(context, null);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the TabWidget/FrameLayout children of the layout (android:id/tabs and
     * android:id/tabcontent) and the id of the view the fragments go into.
     */
    public void setupTabs(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // This goes through super because the override below only stores an outside listener; it
        // routes TabHost's own events to onTabChanged.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // The caller's listener is called by onTabChanged after the fragment switch.
        onTabChangeListener = l;
    }

    public void addFragmentTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        // 恢复时已有的fragment先隐藏
        info.fragment = fragmentManager.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isHidden()) {
            fragmentManager.beginTransaction().hide(info.fragment).commitAllowingStateLoss();
        }
        // The tab goes into the list before addTab, so doTabChanged can find it if adding the tab
        // switches to it.
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        FragmentTransaction ft = doTabChanged(getCurrentTabTag(), null);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            // Runs the commit at once, so the first tab's fragment is present as soon as the view
            // is attached.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (fragmentManager != null) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    public final FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // If tags repeat, the last matching tab wins.
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // An unknown tag, or the tab already in front, returns ft untouched, possibly null, which
        // is why callers check for null before committing.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        // No transaction is started on a destroyed manager; ft passes back unchanged.
        if (fragmentManager.isDestroyed()) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.hide(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // The fragment is created the first time its tab is chosen. The tag lets
            // findFragmentByTag find it again after a restore.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        // lastTab changes here, before the caller commits the transaction.
        lastTab = newTab;
        return ft;
    }

    /**
     * Links a tab tag to its fragment class and arguments. fragment stays null until it is created
     * or found in the manager.
     */
    public static final class TabInfo {
        public final String tag;
        public final Class<?> clss;
        public final Bundle args;
        public Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The tab content is the fragment, so the TabHost itself gets an empty view.
     */
    public static class DummyTabFactory implements TabContentFactory {
        public final Context context;

        public DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty view with no minimum size, since the fragment in containerId shows the real
            // content.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
