/*
 * Shows a two-column staggered grid of content for one user: contentType 0 lists the user's works,
 * 1 the works they liked, and 2 search results filled through search(keyword). The first page
 * comes from loadDataInBackground and onDataReady, which caches the page in followPageInfo or
 * searchPageInfo and fills the adapter; onDataBound and the loaders' onPostLoad read that cache to
 * show an error, an empty tip or the list. Paging keeps a page counter and marks the end once a
 * page returns fewer than five items. Event-bus messages update praise state, reload the list or
 * remove a deleted item.
 */
package com.qk.right.module.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.home.ContentsAdapter;
import com.qk.right.module.home.HomeFollowPageInfo;
import com.qk.right.module.search.SearchPageInfo;
import com.qk.lib.common.view.rv.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionStats;
import unnamed.BaseLoader;
import unnamed.CollectionUtils;
import unnamed.DataRepository;
import unnamed.DisplayUtil;
import unnamed.MessageEvent2;
import unnamed.RecyclerLayouts;

public class WorksFragment extends MyFragment implements XRecyclerView.LoadingListener {

    /**
     * Set from the "desUid" argument and compared with the logged-in uid to choose which empty
     * tips apply.
     */
    public long targetUid;
    public XRecyclerView recyclerView;
    public ContentsAdapter adapter;
    public View emptyView;
    public DataRepository dataRepository = DataRepository.getInstance();
    /**
     * 0 works, 1 likes, 2 search; it also indexes emptyIcons and both tip arrays, so values above
     * 2 would index past them.
     */
    public int contentType;
    public SearchPageInfo searchPageInfo;
    public HomeFollowPageInfo followPageInfo;
    /**
     * Entry i is the empty tip for contentType i; the own set applies on the logged-in user's
     * page, the other set everywhere else.
     */
    public String[] ownEmptyTips = {"您还未发布作品，快去创作吧", "暂无点赞", "搜索结果为空"};
    public String[] otherEmptyTips = {"Ta还未发布过作品", "暂无点赞", "搜索结果为空"};
    public int[] emptyIcons = {R.drawable.empty_publish, R.drawable.empty_like, R.drawable.no_search_data};
    /**
     * Number of the last loaded page; onRefresh and search reset it to 1 and onLoadMore advances
     * it before each request.
     */
    public int page = 1;
    public String searchKeyword;
    /**
     * Cleared on pause; after that, every resume of the likes tab calls onRefresh.
     */
    public boolean canAutoRefresh = true;

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set, as newInstance does; without them getArguments() returns null and
        // this call throws.
        targetUid = getArguments().getLong("desUid");
        contentType = getArguments().getInt("type");
        inflateLayout(R.layout.fragment_works);
    }

    @Override
    public void onEventMainThread(MessageEvent2 event) {
        super.onEventMainThread(event);
        switch (event.getCode()) {
            case 1003:
                if (adapter != null) {
                    // The payload must hold a Long uid, a Boolean and an Integer; other types make
                    // these casts throw ClassCastException.
                    long uid = (long) event.getFirst();
                    boolean followed = (boolean) event.getSecond();
                    int status = (int) event.getThird();
                    adapter.updatePraise(uid, followed, status);
                }
                break;
            case 1008:
                // Code 1008 reloads the first page of works (type 0) or likes (any other type) and
                // clears the no-more flag so paging can resume.
                recyclerView.setNoMore(false);
                new BaseLoader(activity2, recyclerView, true) {
                    @Override
                    public Object doInBackground() {
                        if (contentType == 0) {
                            return dataRepository.getUserWorks(targetUid);
                        } else {
                            return dataRepository.getUserLikes(targetUid);
                        }
                    }

                    @Override
                    public void onLoaded(Object data) {
                        // A null result leaves the current list and cached page untouched.
                        if (data != null) {
                            onDataReady(data);
                        }
                    }

                    @Override
                    public void onPostLoad(Object data) {
                        // Chooses the final view from the cached page: the error for a failed
                        // search, the empty tip for an empty result, otherwise the list itself.
                        if (contentType == 2) {
                            if (searchPageInfo != null && searchPageInfo.isShowNothing()) {
                                if (!searchPageInfo.isOK()) {
                                    showErrorWithCode(null, 0, searchPageInfo.getError(), "", null, View.GONE);
                                } else {
                                    WorksFragment.this.showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                                }
                            } else {
                                hideLoadingView((View) null);
                            }
                        } else {
                            if (followPageInfo != null && followPageInfo.isShowNothing()) {
                                WorksFragment.this.showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                            } else {
                                hideLoadingView((View) null);
                            }
                        }
                    }
                };

                break;

            case 1014:
                if (adapter != null) {
                    long resId = (long) event.getFirst();
                    // Removes the deleted item by id; if that empties the list, the empty tip for
                    // this tab replaces it.
                    adapter.removeById(resId);
                }

                if (adapter != null && adapter.getDataSize() == 0) {
                    showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                }

                break;
        }
    }

    @Override
    public void onPause() {
        // Turning this off on pause is what makes onResume refresh the likes tab.
        canAutoRefresh = false;
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The page resets before the null check, so a refresh arriving before onInitViews only
        // resets paging.
        page = 1;
        if (recyclerView == null) {
            return;
        }
        recyclerView.setNoMore(false);
        // Paired with compareAndSetReady(true, false) at the end of onPostLoad, so the two calls
        // bracket one refresh.
        compareAndSetReady(false, true);
        new BaseLoader(activity2, recyclerView, true) {
            @Override
            public Object doInBackground() {
                if (contentType == 0) {
                    return dataRepository.getUserWorks(targetUid);
                } else {
                    return dataRepository.getUserLikes(targetUid);
                }
            }

            @Override
            public void onLoaded(Object data) {
                // Unlike the 1008 reload, a null result is passed on here; onDataReady ignores it.
                WorksFragment.this.onDataReady(data);
            }

            @Override
            public void onPostLoad(Object data) {
                if (contentType == 2) {
                    if (searchPageInfo != null && searchPageInfo.isShowNothing()) {
                        if (!searchPageInfo.isOK()) {
                            showErrorWithCode(null, 0, searchPageInfo.getError(), "", null, View.GONE);
                        } else {
                            WorksFragment.this.showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                        }
                    } else {
                        hideLoadingView((View) null);
                    }
                } else {
                    if (followPageInfo != null && followPageInfo.isShowNothing()) {
                        WorksFragment.this.showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                    } else {
                        hideLoadingView((View) null);
                    }
                }
                compareAndSetReady(true, false);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the likes tab refreshes, and only after at least one pause, so the first resume
        // after creation does nothing here.
        if (!canAutoRefresh && contentType == 1) {
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        new BaseLoader(activity2, recyclerView, false) {
            @Override
            public Object doInBackground() {
                // The page grows before the request, so after the first page the first load-more
                // asks for page 2.
                page++;
                if (contentType == 0) {
                    return dataRepository.getUserWorks(targetUid, page);
                } else if (contentType == 1) {
                    return dataRepository.getUserLikes(targetUid, page);
                } else if (contentType == 2) {
                    return dataRepository.searchWorks(searchKeyword, page, 1);
                } else {
                    return null;
                }
            }

            @Override
            public void onLoaded(Object data) {
                // When tryLock returns true the loaded page is dropped without touching the list.
                if (tryLock()) {
                    return;
                }
                // Search pages arrive wrapped in SearchPageInfo, which is also cached; the other
                // tabs get a bare list. A page of fewer than five items, for example 3, marks the
                // list as having no more pages.
                if (contentType == 2) {
                    searchPageInfo = (SearchPageInfo) data;
                    adapter.addItemsRange(searchPageInfo.shortAudioInfoList);
                    if (searchPageInfo.shortAudioInfoList.size() < 5) {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    List list = (List) data;
                    adapter.addItemsRange(list);
                    if (list.size() < 5) {
                        recyclerView.setNoMore(true);
                    }
                }

            }
        };
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void reportPageEnter() {
        // Entry and exit records both carry the tab type and target uid as strings.
        ActionStats.recordDetailed("浏览", "进入页面", WorksFragment.class.getSimpleName(), String.valueOf(contentType), String.valueOf(targetUid), null);
    }

    @Override
    public void reportPageExit() {
        ActionStats.recordDetailed("浏览", "退出页面", WorksFragment.class.getSimpleName(), String.valueOf(contentType), String.valueOf(targetUid), null);
    }

    public final String[] getEmptyTips() {
        if (targetUid == MyInfo.getUid()) {
            return ownEmptyTips;
        } else {
            return otherEmptyTips;
        }
    }

    /**
     * True only when the adapter exists and holds at least one item, so it is false before
     * onInitViews.
     */
    public boolean hasData() {
        return adapter != null && adapter.getDataSize() > 0;
    }

    public void search(String keyword) {
        // Old results are cleared and paging reset first, so the list starts empty; the keyword is
        // stored for later onLoadMore calls.
        adapter.clearItems();
        page = 1;
        recyclerView.setNoMore(false);
        searchKeyword = keyword;
        new BaseLoader(activity2, recyclerView, false) {
            @Override
            public Object doInBackground() {
                return dataRepository.searchWorks(keyword, page, 1);
            }

            @Override
            public void onLoaded(Object data) {
                if (tryLock()) {
                    return;
                }
                // Load-more is turned on only once a search result arrives, since onInitViews
                // starts with it off.
                recyclerView.setLoadingMoreEnabled(true);
                searchPageInfo = (SearchPageInfo) data;
                adapter.appendItems(searchPageInfo.shortAudioInfoList);
                if (searchPageInfo.shortAudioInfoList.size() < 5) {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onPostLoad(Object data) {
                // Unlike the other loaders, this one runs the base post-load step before choosing
                // between error, empty tip and list.
                super.onPostLoad(data);
                if (searchPageInfo != null && searchPageInfo.isShowNothing()) {
                    if (!searchPageInfo.isOK()) {
                        showErrorWithCode(null, 0, searchPageInfo.getError(), "", null, View.GONE);
                    } else {
                        WorksFragment.this.showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                    }
                } else {
                    hideLoadingView((View) null);
                }
            }
        };
    }

    @Override
    public void onDataReady(Object data) {
        // Caches the page for the empty and error checks and fills the adapter; a null result
        // leaves both unchanged.
        if (contentType == 2) {
            if (data != null) {
                searchPageInfo = (SearchPageInfo) data;
                updateSearchList(searchPageInfo);
            }
        } else {
            if (data != null) {
                followPageInfo = (HomeFollowPageInfo) data;
                updateFollowList(followPageInfo);
            }
        }
    }

    @Override
    public void onInitViews() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_list);
        // Pull-to-refresh stays off; load-more stays off until a non-empty works or likes page, or
        // a search result, turns it on.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With change animations off on the item animator and a zero change duration, item updates
        // such as praise changes redraw in place without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        // Adds the spacing decoration only when none is present or the first slot is null, so
        // running this again does not stack spacing.
        if (recyclerView.getItemDecorationCount() > 0) {
            if (recyclerView.getItemDecorationAt(0) == null) {
                recyclerView.addItemDecoration(new SpaceItemDecoration());
            }
        } else {
            recyclerView.addItemDecoration(new SpaceItemDecoration());
        }

        RecyclerLayouts.setupStaggeredGrid(recyclerView, true, 2);
        if (contentType == 2) {
            // Search uses adapter type 10; works and likes use 3 and 4 and also pass the target
            // uid.
            adapter = new ContentsAdapter(activity2, 10);
        } else {
            int type = contentType == 0 ? 3 : 4;
            adapter = new ContentsAdapter(activity2, type, targetUid);
        }
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.container_empty_view);
        // The empty view is moved up by 200dp for works and 220dp for likes; search keeps the
        // layout's own margin.
        if (contentType == 0) {
            FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            params0.topMargin = -DisplayUtil.dip2px(getContext(), 200F);
            emptyView.requestLayout();
        } else if (contentType == 1) {
            FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            params0.topMargin = -DisplayUtil.dip2px(getContext(), 220F);
            emptyView.requestLayout();
        }
    }

    @Override
    public void onInitData() {
        startLoad(null, "刷新");
    }

    @Override
    public Object loadDataInBackground() {
        // Only works and likes load at start; search returns null here and waits for search() to
        // supply results.
        if (contentType == 0) {
            return dataRepository.getUserWorks(targetUid);
        } else if (contentType == 1) {
            return dataRepository.getUserLikes(targetUid);
        } else {
            return null;
        }
    }

    @Override
    public void onDataBound(Object data) {
        // Same choice as the loaders' onPostLoad, except that a failed works or likes page also
        // shows its error.
        if (contentType == 2) {
            if (searchPageInfo != null && searchPageInfo.isShowNothing()) {
                if (!searchPageInfo.isOK()) {
                    showErrorWithCode(null, 0, searchPageInfo.getError(), "", null, View.GONE);
                } else {
                    showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                }
            } else {
                hideLoadingView((View) null);
            }
        } else {
            if (followPageInfo != null && followPageInfo.isShowNothing()) {
                if (!followPageInfo.isOK()) {
                    showErrorWithCode(null, 0, followPageInfo.getError(), "", null, View.GONE);
                } else {
                    showErrorMsg(null, emptyIcons[contentType], getEmptyTips()[contentType]);
                }
            } else {
                hideLoadingView((View) null);
            }
        }
    }

    public final void updateSearchList(SearchPageInfo searchPageInfo) {
        // Returns early when called before onInitViews has created the adapter.
        if (adapter == null) {
            Log.e("sampledev", "WorksFragment updateList failed adapter == null");
            return;
        }
        // An empty result list still replaces the adapter contents with an empty list, clearing
        // older items; fewer than five results, for example 4, sets no-more.
        if (!CollectionUtils.isEmpty(searchPageInfo.shortAudioInfoList)) {
            adapter.setItems(searchPageInfo.shortAudioInfoList);
            if (searchPageInfo.shortAudioInfoList.size() < 5) {
                recyclerView.setNoMore(true);
            }
        } else {
            adapter.setItems(new ArrayList());
        }
    }

    public final void updateFollowList(HomeFollowPageInfo followPageInfo) {
        if (adapter == null) {
            Log.e("sampledev", "WorksFragment updateList failed adapter == null");
            return;
        }
        // Also turns on load-more, which onInitViews leaves off; an empty page keeps it off.
        if (!CollectionUtils.isEmpty(followPageInfo.shortAudioInfoList)) {
            adapter.setItems(followPageInfo.shortAudioInfoList);
            recyclerView.setLoadingMoreEnabled(true);
            if (followPageInfo.shortAudioInfoList.size() < 5) {
                recyclerView.setNoMore(true);
            }
        } else {
            adapter.setItems(new ArrayList());
        }
    }

    /**
     * Stores uid and type under the keys onCreate reads, so the fragment must be built here or
     * given the same arguments.
     */
    public static WorksFragment newInstance(int contentType, long targetUid) {
        Bundle args = new Bundle();
        args.putLong("desUid", targetUid);
        args.putInt("type", contentType);
        WorksFragment fragment = new WorksFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
