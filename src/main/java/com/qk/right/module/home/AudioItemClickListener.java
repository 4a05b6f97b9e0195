/*
 * Handles a tap on one audio card in a ContentsAdapter list. It first logs an analytics event
 * picked by the adapter's type, with the tapped position, content id and sometimes a "type" value.
 * In type 8, when the card's check icon is visible, the tap toggles the item's chosen state and
 * notifies the adapter's selection listener. Otherwise a deleted item only shows a toast. Type 1
 * hands off to AudioPageLoader, and every other type posts event 1001 with the adapter's current
 * list and opens ShortAudioPageActivity.
 */
package com.qk.right.module.home;

import android.view.View;
import android.widget.ImageView;

import com.qk.right.R;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.community.ShortAudioPageActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.EventDispatcher;
import unnamed.EventTracker;
import unnamed.MessageEvent2;
import unnamed.ToastUtil;

public class AudioItemClickListener implements View.OnClickListener {
    public final ContentsAdapter adapter;
    public final int position;
    public final ShortAudioInfo info;
    public final ImageView checkView;

    public AudioItemClickListener(ContentsAdapter adapter, int position, ShortAudioInfo info, ImageView checkView) {
        this.adapter = adapter;
        this.position = position;
        this.info = info;
        this.checkView = checkView;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap();
        // The reported index is 1-based, so position 0 is sent as "1".
        map.put("index", String.valueOf(this.position + 1));
        map.put("content_id", String.valueOf(this.info.id));
        // Only types 1, 2, 3, 4 and 10 log an event here; type 8 and any other value skip logging.
        // Case 10 is last, so it needs no break.
        switch(adapter.type) {
            case 1:
                EventTracker.reportEventWithParams("click_home_recommend_item", map);
                break;
            case 2:
                EventTracker.recordEventWithParams("click_home_follow_item", map);
                break;
            case 3:
                map.put("type", "作品");
                // A match between the adapter's user id and the logged-in uid means the list
                // belongs to the current user's own profile.
                if (adapter.userId == MyInfo.getUid()) {
                    EventTracker.recordEventWithParams("click_my_details", map);
                } else {
                    EventTracker.recordEventWithParams("click_others_details", map);
                }
                break;
            case 4:
                map.put("type", "点赞");
                if (adapter.userId == MyInfo.getUid()) {
                    EventTracker.recordEventWithParams("click_my_details", map);
                } else {
                    EventTracker.recordEventWithParams("click_others_details", map);
                }
                break;
            case 10:
                map.put("type", "2");
                EventTracker.recordEventWithParams("click_search_item", map);
        }
        // Selection mode is recognised by the check icon's visibility, which convert sets from the
        // item's showDeleted flag. If the icon is hidden, a type-8 tap opens the page like any
        // other type.
        if (adapter.type == 8 && checkView.getVisibility() == View.VISIBLE) {
            info.setChoosed(!this.info.isChoosed());
            checkView.setImageResource(info.isChoosed() ? R.drawable.icon_choosed_sel : R.drawable.icon_unchoosed);
            if (adapter.selectionListener != null) {
                adapter.selectionListener.onSelectionChanged(info.isChoosed());
            }
        } else {
            if (info.deleted) {
                ToastUtil.show("内容不存在");
            } else {
                if (adapter.type == 1) {
                    // For type 1, the tapped item's id goes to AudioPageLoader, which builds the
                    // page list itself and opens the page when its load succeeds.
                    new AudioPageLoader(AudioItemClickListener.this, ContentsAdapter.activityOf(adapter), false);
                } else {
                    // The tapped position indexes into the adapter's own list. The event is posted
                    // before the page is started.
                    EventDispatcher.getInstance().post(new MessageEvent2(1001, adapter.type,
                            position, adapter.getItems(), adapter.userId));
                    ContentsAdapter.activityOf(adapter).startActivityPage(ShortAudioPageActivity.class);
                }

            }
        }

    }
}
