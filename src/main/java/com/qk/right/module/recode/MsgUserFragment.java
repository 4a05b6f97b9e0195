package com.qk.right.module.recode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.module.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.EventTracker;
import unnamed.ItemClickListener;
import unnamed.ListDialogFactory;
import unnamed.MessageManager;
import unnamed.RecordAdapter;
import unnamed.RecordListCache;
import unnamed.ViewUtils;

/**
 * 消息-私信
 */

public class MsgUserFragment extends MyFragment implements ItemClickListener {

    public RecordAdapter adapter;
    public ListView listView;
    public List<String> lists;
    public RecordListCache msgManager = RecordListCache.getInstance();

    @Override
    public void onInitViews() {
        listView = rootView.findViewById(R.id.listView);
        lists = new ArrayList();
        lists.add("置顶");
        lists.add("删除");
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RecordInfo info = (RecordInfo) adapter.getItem(position);
                lists.set(0, info.isTop ? "取消置顶" : "置顶");
                ListDialogFactory.showListDialog(activity2, true, position, lists, MsgUserFragment.this).show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.recordEventWithParam("click_my_news_details", "type", "私信");
                if (position >= 0) {
                    RecordInfo info = (RecordInfo) adapter.getItem(position);
                    Intent intent = new Intent(activity2, ChatActivity.class);
                    intent.putExtra("type", info.idType);
                    intent.putExtra("uid", info.uid);
                    intent.putExtra("name", info.name);
                    intent.putExtra("head", info.iconUrl);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onInitData() {
        adapter = new RecordAdapter(activity2);
        listView.setAdapter(adapter);
    }

    /**
     * Private messages are record type 0. An empty list shows the empty-state placeholder instead
     * of the list.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        adapter.setRecords(msgManager.getRecordList(true, 0));
        adapter.notifyDataSetChanged();
        if (adapter.isEmpty()) {
            showErrorMsg(null, R.drawable.empty_msg, "暂无私信");
        } else {
            hideLoadingView(null);
        }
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
        // p is the long-pressed row and indexes the cached type-0 list, so both must share one
        // order.
        RecordInfo info = (RecordInfo) msgManager.getRecordList(false, 0).get(p);
        switch (op) {
            case 0:
                if (info.isTop) {
                    msgManager.setTop(info, false);
                } else {
                    msgManager.setTop(info, true);
                }
                break;
            case 1:
                msgManager.removeRecord(info.uid, 0);
                // Record type 0 and tab 0 share the same number, so 0 is passed on.
                if (DatabaseManager.countRecords(0) == 0) {
                    MessageManager.getInstance().notifyChatListener(0, null);
                }
                if (adapter.isEmpty()) {
                    showErrorMsg(null, R.drawable.empty_msg, "暂无私信");
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTitleBound(Object type) {
        if (null != adapter) {
            adapter.setRecords(msgManager.getRecordList(false, 0));
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                hideLoadingView(null);
            }
        }
    }
}
