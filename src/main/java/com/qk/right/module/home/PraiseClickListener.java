/*
 * Handles a tap on a card's praise button. praiseType is 2 when the item is already praised,
 * meaning a removal, and 1 otherwise. That value, the 1-based index and the content id go into an
 * analytics event chosen by the adapter's type. The tap then goes through SessionManager's login
 * check with a PraiseCallback, which starts a PraiseRequest. The fields are shared across all
 * three classes: info is flipped on success, requesting blocks overlapping requests, and either
 * recyclerAdapter or praiseView gets refreshed.
 */
package com.qk.right.module.home;

import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.right.info.ContentBaseInfo;
import com.qk.right.main.account.MyInfo;

import java.util.HashMap;
import java.util.Map;

import unnamed.EventTracker;
import unnamed.SessionManager;

public class PraiseClickListener implements View.OnClickListener {
    /**
     * Read only for its type and userId; refreshing goes through recyclerAdapter.
     */
    public final ContentsAdapter adapter;
    public final ContentBaseInfo info;
    public final int position;
    public final BaseActivity activity;
    public final RecyclerViewAdapter recyclerAdapter;
    public final TextView praiseView;
    /**
     * Set true by PraiseCallback when a request starts and cleared by PraiseRequest.onComplete.
     */
    public boolean requesting;

    public PraiseClickListener(ContentsAdapter adapter, ContentBaseInfo info, int position,
                               BaseActivity activity, RecyclerViewAdapter recyclerAdapter, TextView praiseView) {
        this.adapter = adapter;
        this.info = info;
        this.position = position;
        this.activity = activity;
        this.recyclerAdapter = recyclerAdapter;
        this.praiseView = praiseView;
    }

    @Override
    public void onClick(View v) {
        final int praiseType;
        if (info.isPraise) {
            praiseType = 2;
        } else {
            praiseType = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("index", String.valueOf(this.position + 1));
        map.put("content_id", String.valueOf(this.info.id));
        map.put("type", String.valueOf(praiseType));
        // Types 1 and 2 always log. Types 3 and 4 log only on another user's list. Every other
        // type logs nothing.
        switch (adapter.type) {
            case 1:
                EventTracker.reportEventWithParams("click_home_recommend_like", map);
                break;
            case 2:
                EventTracker.recordEventWithParams("click_home_follow_like", map);
                break;
            case 3:
                map.put("enter", "作品");
                // Only a tap on another user's list is logged; a tap on the user's own list sends
                // no event.
                if (adapter.userId != MyInfo.getUid()) {
                    EventTracker.recordEventWithParams("click_others_like", map);
                }
                break;
            case 4:
                map.put("enter", "点赞");
                if (adapter.userId != MyInfo.getUid()) {
                    EventTracker.recordEventWithParams("click_others_like", map);
                }
                break;
        }
        // The event above is logged before the login check, even if login is not completed.
        SessionManager.getInstance().checkLogin(activity, new PraiseCallback(this));
    }
}
