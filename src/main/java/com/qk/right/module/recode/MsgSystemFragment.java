package com.qk.right.module.recode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.module.chat.ChatActivity;
import com.qk.right.module.recode.sys.SysMsgActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.IdRanges;
import unnamed.ItemClickListener;
import unnamed.ListDialogFactory;
import unnamed.LogUtil2;
import unnamed.MessageManager;
import unnamed.RecordAdapter;
import unnamed.RecordListCache;
import unnamed.EventTracker;
import unnamed.ViewUtils;

/**
 * 消息-提醒
 */

public class MsgSystemFragment extends MyFragment implements ItemClickListener {

    public RecordAdapter adapter;
    public ListView listView;
    public RecordListCache msgManager = RecordListCache.getInstance();
    public List<String> lists;

    /**
     * Builds the action menu and wires row clicks. Entry 0 is the pin toggle and entry 1 is
     * delete, and onListItemClick relies on this order.
     */
    @Override
    public void onInitViews() {
        listView = rootView.findViewById(R.id.listView);
        lists = new ArrayList();
        lists.add("置顶");
        lists.add("删除");
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row gets the action menu, so any row can be pinned or deleted from
                // here.
                if (position >= 0) {
                    final RecordInfo info = (RecordInfo) adapter.getItem(position);
                    // The same list is reused, so its first label is rewritten on every long press
                    // to match the row's current pin state.
                    lists.set(0, info.isTop ? "取消置顶" : "置顶");
                    // The row position is handed on and comes back as p in onListItemClick.
                    ListDialogFactory.showListDialog(activity2, true, position, lists, MsgSystemFragment.this).show();
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.recordEventWithParam("click_my_news_details", "type", "提醒");
                if (position >= 0) {
                    RecordInfo info = (RecordInfo) adapter.getItem(position);
                    LogUtil2.info(TAG, "onClick:" + info.toString());
                    // Uids that pass either IdRanges check open a chat. Other uids in the error
                    // range open the system message page. Any other uid does nothing.
                    if (IdRanges.isCommonError(info.uid) || IdRanges.isSpecificError(info.uid)) {
                        Intent intent = new Intent(activity2, ChatActivity.class);
                        intent.putExtra("type", info.idType);
                        intent.putExtra("uid", info.uid);
                        intent.putExtra("name", info.name);
                        intent.putExtra("head", info.iconUrl);
                        startActivity(intent);
                    } else if (IdRanges.isInErrorRange(info.uid)) {
                        startActivity(new Intent(activity2, SysMsgActivity.class)
                                .putExtra("uid", info.uid)
                                .putExtra("name", info.name));
                    }
                }
            }
        });
    }

    @Override
    public void onInitData() {
        adapter = new RecordAdapter(activity2);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Reminders are record type 1.
        adapter.setRecords(msgManager.getRecordList(true, 1));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout(R.layout.frag_list);
    }

    @Override
    public void onComplete() {
        ViewUtils.scrollToTop(listView);
    }

    @Override
    public void onItemClick(int p, int op) {
        // p indexes the cached type-1 list, so that list must be in the same order as the
        // adapter's rows.
        RecordInfo info = (RecordInfo) msgManager.getRecordList(false, 1).get(p);
        switch (op) {
            case 0:
                if (info.isTop) {
                    msgManager.setTop(info, false);
                } else {
                    msgManager.setTop(info, true);
                }
                break;
            case 1:
                msgManager.removeRecord(info.uid, 1);
                // 3 is the reminder tab's index in RecordActivity, not the record type.
                if (DatabaseManager.countRecords(1) == 0) {
                    MessageManager.getInstance().notifyChatListener(3, null);
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTitleBound(Object type) {
        if (adapter != null) {
            adapter.setRecords(msgManager.getRecordList(false, 1));
            adapter.notifyDataSetChanged();
        }
    }
}
