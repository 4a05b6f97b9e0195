/*
 * Hosts the home screen's two-page pager and its tab bar, and routes outside signals to whichever
 * child page is current. onInitViews wires the views, the two child pages and the listeners.
 * onInitData then selects page 0 and registers this fragment with MainActivity and MessageManager;
 * onRelease drops that listener and the static tab bar. onResult marks new follow activity, which
 * shows a dot on tab 1 and on the main tab; selecting page 1 or calling showFollowTab clears it.
 * Pause and resume are passed to the visible child as visibility changes.
 */
package com.qk.right.module.home;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyFragmentPagerAdapter;
import com.qk.lib.common.base.BaseFragment;
import com.qk.lib.common.view.TitleMenuView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.main.MainActivity;
import com.qk.right.module.search.SearchActivity;
import com.qk.right.module.test.DeveloperModelActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.Callback;
import unnamed.DebugFlags;
import unnamed.MessageManager;
import unnamed.OnResultListener;
import unnamed.UserPrefs;

/**
 * Callback supplies onComplete and onProgress, and OnResultListener supplies onResult. Each of
 * these acts on the page the ViewPager currently shows.
 */
public class HomeFragment extends MyFragment implements Callback, OnResultListener {

    /**
     * Title order must match the order of the fragments list built in onInitViews: index 0 is the
     * recommend page and index 1 is the follow page, which is the index the new-activity dot uses.
     */
    public static final String[] tabTitles=new String[]{"推荐","关注"};

    /**
     * Static, so it outlives the instance: it is set in onInitViews and nulled in onRelease.
     * onProgress and onResult treat null as "views not ready or released" and skip their tab bar
     * work.
     */
    public static TitleMenuView titleMenu;
    public List<BaseFragment> fragments;
    public ViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;

    @Override
    public void onInitViews() {
        // The developer test entry is shown and wired only when the debug flag is on; otherwise it
        // is removed from the layout.
        if(DebugFlags.debug) {
            rootView.findViewById(R.id.test_btn).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.test_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(DeveloperModelActivity.class);
                }
            });
        }else{
            rootView.findViewById(R.id.test_btn).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });
        // INVISIBLE rather than GONE keeps the search button's space, so the title bar layout does
        // not shift when search is turned off.
        rootView.findViewById(R.id.search).setVisibility(UserPrefs.isShowSearch() ? View.VISIBLE : View.INVISIBLE);

        viewPager=(ViewPager)rootView.findViewById(R.id.viewpager);
        // Pager positions come from this list's order, so position 1 in onPageSelected, and in the
        // dot calls, always means HomeFollowFragment.
        fragments=new ArrayList<>();
        fragments.add(new HomeRecommendFragment());
        fragments.add(new HomeFollowFragment());
        pagerAdapter=new MyFragmentPagerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);

        titleMenu=(TitleMenuView)rootView.findViewById(R.id.titleTabView);
        titleMenu.setTitles(Arrays.asList(tabTitles));
        titleMenu.setViewPager(viewPager);
        // When the click callback reports the tab as selected, the click is forwarded to
        // onComplete, which passes it to the current child page.
        titleMenu.setOnTabClickListener(new TitleMenuView.OnTabClickListener() {
            @Override
            public void onTabClick(int pos, boolean isSelected) {
                if(isSelected){
                    onComplete();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                // Leaving the follow page unflagged does nothing. The dot is cleared only on
                // arriving at page 1 while the new-activity flag is set, and it is cleared in
                // three places: the stored flag, the tab dot and the main activity's tab dot.
                if(position==1&&UserPrefs.isNewFollowDynamic()) {
                    UserPrefs.clearNewFollowDynamic();
                    titleMenu.setPointVisible(1,false);
                    ((MainActivity)getActivity()).setHomeTabDotVisible(false);
                }
            }
        });
    }

    @Override
    public void onInitData() {
        // Starts on page 0 and registers this instance in slot 0 of MainActivity.tabFragments. It
        // also becomes the MessageManager listener, which onRelease clears again.
        viewPager.setCurrentItem(0);
        MainActivity.tabFragments[0]=this;
        MessageManager.getInstance().msgListener=this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first because the status bar height is applied to a view inside
        // rootView.
        inflateAndLoad(R.layout.fragment_home);
        ActivityHelper.setStatusBarHeight(rootView,R.id.fl_status_height);
    }

    @Override
    public void onPause() {
        // The child is told it is hidden before super.onPause runs. The null checks cover a pause
        // that arrives before onInitViews has built the pager.
        if(fragments!=null&&viewPager!=null){
            fragments.get(viewPager.getCurrentItem()).onVisibilityChanged(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.setStatusBarStyle(getActivity());
        if(fragments!=null&&viewPager!=null){
            fragments.get(viewPager.getCurrentItem()).onVisibilityChanged(true);
        }
    }

    @Override
    public void onComplete() {
        // Delegates to the visible child, so a tab reselect or a main-tab signal refreshes only
        // the page on screen.
        if(fragments!=null) {
            fragments.get(viewPager.getCurrentItem()).onComplete();
        }
    }

    @Override
    public void onProgress(int position) {
        // Switches pages without the scroll animation. A null titleMenu means the views are not
        // set up yet or have been released, and then the request is ignored.
        if(titleMenu!=null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onRelease() {
        MessageManager.getInstance().msgListener=null;
        titleMenu=null;
    }

    /**
     * Clears the follow-activity flag and both dots, but it does not change the pager's current
     * page.
     */
    public synchronized void showFollowTab(){
        UserPrefs.clearNewFollowDynamic();
        titleMenu.setPointVisible(1,false);
        ((MainActivity)getActivity()).setHomeTabDotVisible(false);
    }

    @Override
    public void onResult(final int code, final Object value) {
        // The result may arrive off the UI thread, so the dot updates are posted to the handler.
        // Both code and value are ignored; any result marks new follow activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(titleMenu!=null) {
                    titleMenu.setPointVisible(1,true);
                }
                UserPrefs.markNewFollowDynamic();
                ((MainActivity)getActivity()).setHomeTabDotVisible(true);
            }
        });
    }
}
