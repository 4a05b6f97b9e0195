/*
 * Lists the user's blacklist in an XListView backed by a BlackListAdapter. loadDataInBackground
 * fetches the first page with a zero timestamp. onBindData builds the adapter and turns load-more
 * on when more than 5 entries arrive. Each load-more passes the tms of the last loaded user plus
 * an incremented offset, and appends results until an empty page turns load-more off.
 */
package com.qk.right.module.setting;

import android.os.Bundle;

import com.qk.lib.common.view.xlv.XListView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.UserInfo;

import unnamed.BaseLoader;
import unnamed.BlackListAdapter;
import unnamed.CoverList;
import unnamed.ToastUtil;
import unnamed.UserService;

/**
 * 个人 - 设置-安全设置-黑名单
 */
public class SettingBlackActivity extends MyActivity {


    /**
     * Page counter shared by the first load and load-more; it is incremented before each load-more
     * request.
     */
    public long offset = 0L;
    public XListView listView;

    public CoverList<UserInfo> userList;

    public BlackListAdapter adapter;

    public UserService accountManager = UserService.getInstance();

    @Override
    public void onInitViews() {
        showMessage("黑名单");

        listView = (XListView) this.findViewById(R.id.list_view);
        // Pull-to-refresh stays off and onRefresh does nothing. Load-more is turned on only from
        // onBindData.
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
                        ++offset;
                        // userList is non-empty here, because load-more is only enabled after more
                        // than 5 entries were bound.
                        return accountManager.fetchUserList(userList.get(userList.size() - 1).tms, offset);
                    }

                    @Override
                    public void onLoaded(Object result) {
                        CoverList<UserInfo> result2 = (CoverList<UserInfo>) result;
                        // An empty page disables load-more, and nothing in this class turns it
                        // back on.
                        if (result2.isNoDate()) {
                            ToastUtil.show("无更多内容");
                            listView.setPullLoadEnable(false);
                        } else {
                            userList.addAll(result2);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_setting_black);

    }

    @Override
    public void onInitData() {
        reloadView(null);
    }

    @Override
    public Object loadDataInBackground() {
        return accountManager.fetchUserList(0L, offset);
    }

    @Override
    public void onBindData(Object result) {
        userList = (CoverList<UserInfo>) result;
        adapter = new BlackListAdapter(self);
        adapter.setData(userList);
        listView.setAdapter(adapter);

        // A first page of 5 or fewer entries leaves load-more off.
        if (userList.size() > 5) {
            listView.setPullLoadEnable(true);
        }
    }
}
