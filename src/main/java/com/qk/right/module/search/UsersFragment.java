/*
 * Shows user search results in a vertical XRecyclerView. Pull-to-refresh is off, and load-more
 * stays off until a search returns data. search(keyword) clears the list, resets the page to 1 and
 * loads page 1, then shows the rows, an error or an empty-result message. onLoadMore requests the
 * next page with the stored keyword and appends its users. Both loaders share the page, keyword
 * and searchPageInfo fields, so a load-more uses whatever the last search set.
 */
package com.qk.right.module.search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;

import unnamed.BaseLoader;
import unnamed.RecyclerLayouts;
import unnamed.SearchApi;
import unnamed.ViewUtils;

public class UsersFragment extends MyFragment implements XRecyclerView.LoadingListener {

    public XRecyclerView recyclerView;
    public UsersAdapter adapter;
    public SearchApi searchApi = SearchApi.getInstance();
    public SearchPageInfo searchPageInfo;
    /**
     * Page numbers start at 1; search resets the page to 1, and load-more increments it before
     * each request.
     */
    public int page = 1;
    public String keyword;

    public static UsersFragment newInstance() {
        return new UsersFragment();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        this.recyclerView = (XRecyclerView) this.rootView.findViewById(R.id.recyclerView);
        RecyclerLayouts.setupVerticalLinear(this.recyclerView,true);
        this.recyclerView.setPullRefreshEnabled(false);
        this.recyclerView.setLoadingMoreEnabled(false);
        this.recyclerView.setLoadingListener(this);
        this.adapter = new UsersAdapter(this.getContext());
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onInitData() {
        this.showLoadingView((View) null, "刷新");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateLayout(R.layout.fragment_xlist);
    }

    @Override
    public void onLoadMore() {
        new BaseLoader(this.activity2, this.recyclerView, false) {
            @Override
            public Object doInBackground() {
                Log.i("devuser", "onLoadMore loadData ");
                // The page is raised before the request so the API receives the next page number.
                page++;
                return searchApi.search(keyword, page, 0);
            }

            @Override
            public void onLoaded(Object data) {
                Log.i("devuser", "onLoadMore loadOK ");
                // When tryLock() returns true, the result is dropped here without touching any
                // state.
                if (tryLock()) return;
                searchPageInfo = (SearchPageInfo) data;
                // For example, if page 2 comes back null or with no users, page falls back to 1,
                // so the next load-more asks for page 2 again.
                if (searchPageInfo == null || searchPageInfo.userInfoList == null || searchPageInfo.userInfoList.size() == 0) {
                    page--;
                }
                if (searchPageInfo != null) {
                    // A non-null page with no users goes to ViewUtils.updateLoadMore with the
                    // empty list; otherwise the new users are appended after the current rows.
                    if (searchPageInfo.userInfoList == null || searchPageInfo.userInfoList.size() == 0) {
                        ViewUtils.updateLoadMore(recyclerView, searchPageInfo.userInfoList, true);
                    } else {
                        adapter.addItems(searchPageInfo.userInfoList);
                    }
                }
            }

            @Override
            public void onPreLoad() {
                // No result: the page asked for is not counted, so the next load-more asks again.
                page--;
            }
        };
    }

    @Override
    public void onRefresh() {
    }

    public void search(String keyword) {
        this.adapter.clearItems();
        // A new keyword clears the old rows and page info and resets paging to page 1 before the
        // request.
        this.searchPageInfo = null;
        this.page = 1;
        this.keyword = keyword;
        new BaseLoader(this.activity2, this.recyclerView, false) {
            @Override
            public Object doInBackground() {
                return searchApi.search(keyword, page, 0);
            }

            @Override
            public void onLoaded(Object data) {
                if (tryLock()) return;
                if (data != null) {
                    searchPageInfo = (SearchPageInfo) data;
                    adapter.setItems(searchPageInfo.userInfoList);
                    // Load-more is enabled only after a search returns a non-null result.
                    recyclerView.setLoadingMoreEnabled(true);
                    // Fewer than 5 users on page 1 marks the list as having no more. For example,
                    // 3 users sets no-more, while 5 or more leave load-more open.
                    if (searchPageInfo.userInfoList == null || searchPageInfo.userInfoList.size() < 5) {
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onPostLoad(Object data) {
                super.onPostLoad(data);
                // An empty user list shows the response's error when isOK() is false, or the
                // no-record message otherwise. Any other case, including a null searchPageInfo,
                // hides the loading view.
                if (searchPageInfo != null && searchPageInfo.isShowNobody()) {
                    if (!searchPageInfo.isOK()) {
                        showErrorWithCode((View) null, 0, searchPageInfo.getError(), "", null, 8);
                    } else {
                        showErrorMsg((View) null, R.drawable.ic_no_record, "搜索结果为空");
                    }
                } else {
                    hideLoadingView((View) null);
                }
            }
        };
    }

    @Override
    public void onDataReady(Object data) {
        super.onDataReady(data);
    }

    @Override
    public void onDataBound(Object data) {
        super.onDataBound(data);
        // Runs the same empty-or-error check as the search loader's onPostLoad against the current
        // searchPageInfo.
        if (this.searchPageInfo != null && this.searchPageInfo.isShowNobody()) {
            if (!this.searchPageInfo.isOK()) {
                this.showErrorWithCode((View) null, 0, this.searchPageInfo.getError(), "", null, 8);
            } else {
                this.showErrorMsg((View) null, R.drawable.ic_no_record, "搜索结果为空");
            }
        } else {
            this.hideLoadingView((View) null);
        }

    }

    @Override
    public Object loadDataInBackground() {
        // Returns null; results here come only from search and onLoadMore.
        return null;
    }

}
