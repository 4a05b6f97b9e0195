/*
 * The shown items live in the adapter. checkIntent reads type and uid, onInitViews builds the
 * title, list and adapter, and after onInitData calls reloadView the first page comes through the
 * loadDataInBackground and onBindData overrides. Refresh and load more each start a BaseLoader
 * that calls loadFans in its background step and handles the page in onLoaded. showList replaces
 * the items and load more appends them, with the last item's tms as the cursor for the next page.
 */
package com.qk.right.module.me;

import android.content.Intent;
import android.os.Bundle;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.MyFansNewInfo;
import com.qk.right.main.account.MyInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.BaseLoader;
import unnamed.CommonHttpManager;
import unnamed.CoverList;
import unnamed.RecyclerLayouts;
import unnamed.ViewUtils;

/**
 * Fans (type 1) or following (type 0) list of the user "uid" (profile/get_follow_fans_info, pages
 * continued from the last item's tms). Pull down reloads, scrolling to the end loads the next
 * page. On one's own lists each row has a follow button.
 */
public class MyFansActivity extends MyActivity implements XRecyclerView.LoadingListener {

    public int type;
    public long uid;
    public XRecyclerView recyclerView;
    public MyFansRecyclerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_my_fans);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Missing extras default to the fans list (1) of the signed-in user; both are read before
        // super.checkIntent, so parseIntent sees them.
        type = intent.getIntExtra("type", 1);
        uid = intent.getLongExtra("uid", MyInfo.getUid());
        return super.checkIntent(intent);
    }

    @Override
    public void onInitViews() {
        // This local self hides the inherited field self for the rest of the method; the loaders
        // below use the field, which is the page itself.
        boolean self = uid == MyInfo.getUid();
        String who = self ? "我的" : "TA的";
        setTitleText(who + (type == 1 ? "粉丝" : "关注"));

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        RecyclerLayouts.setupVerticalLinear(recyclerView, true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setNoMoreText(type == 1 ? "没有更多粉丝了" : "没有更多关注了");
        recyclerView.setLoadingListener(this);
        adapter = new MyFansRecyclerAdapter(this, self, type);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onInitData() {
        reloadView(null);
    }

    @Override
    public Object loadDataInBackground() {
        return loadFans(uid, 0L, type);
    }

    @Override
    public void onBindData(Object data) {
        showList((CoverList<MyFansNewInfo.FansClass>) data);
    }

    @Override
    public void onRefresh() {
        // Refresh asks for cursor 0, the same request as the first load, and showList replaces
        // whatever pages were already loaded.
        new BaseLoader(self, recyclerView, false) {
            @Override
            public Object doInBackground() {
                return loadFans(uid, 0L, type);
            }

            @Override
            public void onLoaded(Object data) {
                showList((CoverList<MyFansNewInfo.FansClass>) data);
            }
        };
    }

    @Override
    public void onLoadMore() {
        List<MyFansNewInfo.FansClass> items = adapter.getItems();
        // Computed on the UI thread before the background step; for example, items with tms 1700,
        // 1650, 1600 ask for the page after 1600. An empty adapter sends 0, which requests the
        // first page again.
        final long lastTms = items == null || items.isEmpty() ? 0L : items.get(items.size() - 1).tms;
        new BaseLoader(self, recyclerView, false) {
            @Override
            public Object doInBackground() {
                return loadFans(uid, lastTms, type);
            }

            @Override
            public void onLoaded(Object data) {
                CoverList<MyFansNewInfo.FansClass> page = (CoverList<MyFansNewInfo.FansClass>) data;
                // A failed request (null) and an empty page both end paging and show the no-more
                // text.
                if (page == null || page.isEmpty()) {
                    recyclerView.setNoMore(true);
                } else {
                    adapter.addItems(page);
                    ViewUtils.updateLoadMore(recyclerView, page, false);
                }
            }
        };
    }

    public final void showList(CoverList<MyFansNewInfo.FansClass> list) {
        // A failed load keeps the items already shown.
        if (list == null) {
            return;
        }
        adapter.clearItems();
        adapter.setItems(list);
        // Clears a no-more state left by an earlier load more before ViewUtils.updateLoadMore
        // looks at the new page.
        recyclerView.setNoMore(false);
        // a short first page is the whole list
        ViewUtils.updateLoadMore(recyclerView, list, false);
    }

    /**
     * One page of the list after the item with time tms (0 for the first page); null when the
     * request failed.
     */
    public static CoverList<MyFansNewInfo.FansClass> loadFans(long uid, long tms, int type) {
        CoverList<MyFansNewInfo.FansClass> list = new CoverList<>();
        // checkResult is given the CoverList and the response; on success the response JSON is
        // read back through list.getJson().
        if (!CommonHttpManager.checkResult(list, ApiRequests.getFollowFansInfo(uid, tms, type), true)) {
            return null;
        }
        JSONArray array = list.getJson().optJSONArray("list");
        if (array == null) {
            // A response without a list field gives an empty page, which onLoadMore treats as the
            // end.
            return list;
        }
        MyFansNewInfo info = new MyFansNewInfo();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // FansClass is an inner class, so each row needs an enclosing instance; one
            // MyFansNewInfo serves every row.
            MyFansNewInfo.FansClass fans = info.new FansClass();
            fans.uid = item.optLong("uid");
            fans.head = item.optString("head");
            fans.name = item.optString("name");
            fans.gender = item.optInt("gender");
            // 1 = not followed yet, 2 = followed (as follow_state elsewhere)
            fans.flowed = item.optInt("follow_state", 1);
            fans.note = item.optString("note");
            fans.tms = item.optLong("tms");
            // optLong gives 0 for a missing uid, so such rows are dropped and a page may hold
            // fewer rows than the server sent, for example 19 of 20.
            if (fans.uid > 0) {
                list.add(fans);
            }
        }
        return list;
    }
}
