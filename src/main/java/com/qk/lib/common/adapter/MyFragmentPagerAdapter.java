/*
 * Feeds a fixed list of BaseFragment pages to a ViewPager by position, and switches each page's
 * statistics from its own resume/pause calls to page-selection calls.
 */
package com.qk.lib.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qk.lib.common.base.BaseFragment;

import java.util.List;

/**
 * 使用FragmentPagerAdapter进行管理多个Fragment.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    public List<BaseFragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        fragments = fragmentList;
        //页面统计改由页面切换触发
        for (BaseFragment fragment : fragments) {
            fragment.pageStatsEnabled = true;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
