/*
 * Lists the system messages of one sender, given by the uid and name extras, and clears that
 * sender's unread count once the list is bound. checkIntent reads the extras. onInitViews uses
 * name as the title, and onInitData uses uid both to load the messages and to clear the count.
 */
package com.qk.right.module.recode.sys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.RecordListCache;
import unnamed.MsgRepository;
import unnamed.SysMsgAdapter;

public class SysMsgActivity extends MyActivity {

    public ListView listView;
    public long uid;
    public String name;
    public SysMsgAdapter adapter;

    @Override
    public void onInitViews() {
        this.showMessage(this.name);
        this.listView = (ListView) this.findViewById(R.id.listview);
    }

    @Override
    public void onInitData() {
        this.adapter = new SysMsgAdapter(this.activity);
        this.adapter.setMessages(MsgRepository.getSysMsgs(this.uid));
        this.listView.setAdapter(this.adapter);
        this.listView.setSelection(this.adapter.getCount() - 1);
        RecordListCache.getInstance().clearUnreadNum(this.uid, 1);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // A missing "uid" extra reads as 0, and checkUidValid decides whether the screen accepts
        // that value.
        this.uid = intent.getLongExtra("uid", 0);
        this.name = intent.getStringExtra("name");
        return this.checkUidValid(this.uid);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout(R.layout.activity_listview);
    }

}
