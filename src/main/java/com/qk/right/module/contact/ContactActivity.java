/*
 * Shows a pageable list of contacts of the kind chosen by the integer type that checkIntent reads
 * from the launching intent. loadDataInBackground fetches the first page from the shared
 * FollowManager, and onBindData puts it in a ContactListAdapter. Later pages come from the list's
 * load-more callback, which uses the last loaded entry's tms as a cursor and appends each page to
 * the same list.
 */
package com.qk.right.module.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.lib.common.view.xlv.XListView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.BaseLoader;
import unnamed.ContactListAdapter;
import unnamed.CoverList;
import unnamed.FollowManager;
import unnamed.ToastUtil;

public class ContactActivity extends MyActivity {
	public XListView				listView;

	/**
	 * Defaults to 1 when the intent has no type extra; only 1 and 2 set a title in onInitViews.
	 */
	public int						type;
	public CoverList<ContactInfo>	contactList;
	public FollowManager contactManager	= FollowManager.getInstance();
	public ContactListAdapter		adapter;

	@Override
	public void onInitViews() {
		switch (type) {
		case 2:
			showMessage("关注");
			break;
		case 1:
			showMessage("相互关注");
			break;

		}
		listView = (XListView) findViewById(R.id.list_view);
		// Both pulls start disabled; only onBindData turns load-more on.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				new BaseLoader(self, listView, false) {
					@Override
					public Object doInBackground() {
						// contactList is never empty here, because load-more is only enabled after
						// a first page of more than 5 entries.
						return contactManager.loadFollowPage(type, contactList.get(contactList.size() - 1).tms);
					}

					@Override
					public void onLoaded(Object result) {
						@SuppressWarnings("unchecked")
						CoverList<ContactInfo> moreList = (CoverList<ContactInfo>) result;
						if (moreList.isNoDate()) {
							ToastUtil.show("无更多内容");
							listView.setPullLoadEnable(false);
						} else {
							contactList.addAll(moreList);
							adapter.notifyDataSetChanged();
						}
					}
				};
			}
		});
	}

	@Override
	public void onInitData() {
		reloadView(null);
	}

	@Override
	public Object loadDataInBackground() {
		return contactManager.loadFollowList(type);
	}

	@Override
	public void onBindData(Object result) {
		contactList = (CoverList<ContactInfo>) result;
		adapter = new ContactListAdapter(self);
		adapter.setContacts(contactList);
		listView.setAdapter(adapter);
		// A first page of 5 or fewer entries, for example 3, leaves paging off, so onLoadMore
		// cannot run.
		if (contactList.size() > 5) {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onClickTopRight(View view) {
		// Type 4 matches neither title case in onInitViews, so that screen sets no title there.
		startActivity(new Intent(self, ContactActivity.class).putExtra("type", 4));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.at_contact);
	}

	@Override
	public boolean checkIntent(Intent intent) {
		type = intent.getIntExtra("type", 1);
		return true;
	}
}
