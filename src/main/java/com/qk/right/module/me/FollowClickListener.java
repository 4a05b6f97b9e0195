/*
 * Handles a tap on a row's follow button: it logs an analytics event named by the adapter's list
 * type, with the row's current follow status as parameter. It then asks SessionManager to require
 * login and hands over a FollowConfirmCallback, which reads this listener's adapter, row data and
 * holder.
 */
package com.qk.right.module.me;

import android.view.View;

import com.qk.right.info.MyFansNewInfo;

import unnamed.EventTracker;
import unnamed.OnFooterClickListener;
import unnamed.SessionManager;

public class FollowClickListener extends OnFooterClickListener {

    public final MyFansRecyclerAdapter adapter;
    public final MyFansNewInfo.FansClass fansInfo;
    public final MyFansRecyclerAdapter.FansViewHolder fansHolder;

    public FollowClickListener(MyFansRecyclerAdapter adapter, MyFansNewInfo.FansClass fansInfo,
            MyFansRecyclerAdapter.FansViewHolder fansHolder) {
        this.adapter = adapter;
        this.fansInfo = fansInfo;
        this.fansHolder = fansHolder;
    }

    @Override
    public void onViewClick(View view) {
        // List type 1 picks the fans-list event name; any other value picks the follow-list name.
        if (MyFansRecyclerAdapter.getListType(adapter) == 1) {
            EventTracker.recordEventWithParam("click_my_fans_attention", "type", String.valueOf(fansInfo.flowed));
        } else {
            EventTracker.recordEventWithParam("click_my_follow_attention", "type", String.valueOf(fansInfo.flowed));
        }

        SessionManager.getInstance().requireLogin(MyFansRecyclerAdapter.getAttentionActivity(adapter), new FollowConfirmCallback(this));
    }
}
