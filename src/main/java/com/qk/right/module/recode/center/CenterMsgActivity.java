/*
 * Shows the messages from MsgRepository.getVipMsgs() in a ListView under a fixed title, then
 * clears that list's unread count in RecordListCache. onCreate sets the layout, and onInitViews
 * looks up the ListView. onInitData then binds the adapter to that ListView, so the ListView must
 * already be found.
 */
package com.qk.right.module.recode.center;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import java.util.List;

import unnamed.CardAdapter;
import unnamed.MsgRepository;
import unnamed.RecordListCache;
import unnamed.Message2;

public class CenterMsgActivity extends MyActivity {

    public ListView listView;
    public CardAdapter adapter;
    public List<Message2> messages;

    @Override
    public void onInitViews() {
        this.showMessage("消息中心");
        this.listView = (ListView) this.findViewById(R.id.listview);
    }

    @Override
    public void onInitData() {
        this.messages = MsgRepository.getVipMsgs();
        this.adapter = new CardAdapter(this.activity);
        this.adapter.setItems(this.messages);
        this.listView.setAdapter(this.adapter);
        // Scrolls to the final row, since getCount() - 1 is the index of the last item.
        this.listView.setSelection(this.adapter.getCount() - 1);
        RecordListCache.getInstance().clearUnreadNum(10005L, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout(R.layout.activity_listview);
    }
}
