/*
 * Shows a browsing-history list in a staggered grid and lets the user pick items and delete them.
 * The first page is a fetchFollowPage(20) call; onRefresh hands it to onBindData, which replaces
 * the adapter items and keeps the page info. onLoadMore fetches later pages with
 * fetchShortAudioList and appends them. The top-right button toggles a manage mode (isJoinState)
 * that shows the delete bar and puts the adapter in selection mode, and onSelectionChanged keeps
 * selectCount and the delete label in step. Deletes go from showDeleteConfirm to
 * DeleteClickListener and DeleteTask, which call back through the static helpers to update the
 * adapter and leave manage mode.
 */
package com.qk.right.module.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.module.home.ContentsAdapter;
import com.qk.right.module.home.HomeFollowPageInfo;
import com.qk.lib.common.view.rv.SpaceItemDecoration;

import java.util.List;

import org.json.JSONArray;

import unnamed.BaseLoader;
import unnamed.ConfirmDialog;
import unnamed.RecyclerLayouts;
import unnamed.FollowRepository;
import unnamed.ToastUtil;

/**
 * 历史浏览记录
 */
public class HistoryActivity extends MyActivity implements XRecyclerView.LoadingListener, ContentsAdapter.SelectionListener, View.OnClickListener {

    public ContentsAdapter adapter;
    public XRecyclerView recyclerView;
    public TextView ic_manage_text;
    public ImageView ic_manage_img;
    public TextView tv_delete;
    public TextView tv_delete_all;
    public LinearLayout ll_del_layout;
    public ConfirmDialog confirmDialog;

    /**
     * A shared repository instance, used for every fetch here and for the deletes that DeleteTask
     * runs.
     */
    public FollowRepository dataSource = FollowRepository.getInstance();

    /**
     * True while manage mode is on, meaning the delete bar is visible, the adapter is in selection
     * mode and onRefresh does nothing.
     */
    public boolean isJoinState = false;
    /**
     * The last page requested: the first page counts as 1, and onLoadMore raises this before each
     * request.
     */
    public int page = 1;
    /**
     * The result of the last first-page bind; onRefresh reads isShowNothing from it.
     */
    public HomeFollowPageInfo pageInfo;

    /**
     * The number of chosen items as counted by onSelectionChanged, kept between 0 and the adapter
     * size.
     */
    public int selectCount = 0;

    /**
     * DeleteTask and DeleteClickListener use these static helpers to reach the repository, the
     * adapter, the activity context and the manage-mode reset.
     */
    public static FollowRepository getDataSource(HistoryActivity activity) {
        return activity.dataSource;
    }

    public static int getPage(HistoryActivity activity) {
        return activity.page;
    }

    // 返回自增前的页码
    public static int incrementPage(HistoryActivity activity) {
        return activity.page++;
    }

    public static HomeFollowPageInfo getPageInfo(HistoryActivity activity) {
        return activity.pageInfo;
    }

    public static ContentsAdapter getAdapter(HistoryActivity activity) {
        return activity.adapter;
    }

    public static XRecyclerView getRecyclerView(HistoryActivity activity) {
        return activity.recyclerView;
    }

    public static MyActivity getSelfActivity(HistoryActivity activity) {
        return activity.self;
    }

    public static void exitManageStateOf(HistoryActivity activity) {
        activity.exitManageState();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initTopBar("历史浏览", "管理");
        TextView view = (TextView) findViewById(R.id.title);
        tv_delete_all = (TextView) findViewById(R.id.tv_delete_all);
        ic_manage_text = (TextView) findViewById(R.id.ic_manage_text);
        ic_manage_img = (ImageView) findViewById(R.id.ic_manage_img);
        ll_del_layout = (LinearLayout) findViewById(R.id.ll_del_layout);
        tv_delete_all.setText("全部删除");
        tv_delete_all.setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_activity_record);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        // Pull-to-refresh is off, load-more is on and this activity is the LoadingListener, so
        // onLoadMore is the path for later pages.
        RecyclerLayouts.setupStaggeredGrid(recyclerView, true, 2);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        adapter = new ContentsAdapter(self, 8);
        // 关闭条目变更动画
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The two casts above throw ClassCastException unless the current animator is a
        // DefaultItemAnimator; the change duration is also set to zero.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);

        // The spacing decoration is added only when there is none or slot 0 is null, so running
        // this again does not stack a second one.
        if (recyclerView.getItemDecorationCount() > 0) {
            if (recyclerView.getItemDecorationAt(0) == null) {
                recyclerView.addItemDecoration(new SpaceItemDecoration());
            }
        } else {
            recyclerView.addItemDecoration(new SpaceItemDecoration());
        }

        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onInitData() {
        showLoadingMsg(null, "刷新");
    }

    @Override
    public Object loadDataInBackground() {
        // Fetches the first 20 items; the page counter is not touched here.
        return dataSource.fetchFollowPage(20);
    }

    /**
     * DeleteTask calls this after a successful delete; it clears every item's chosen flag, zeroes
     * the count, resets the label and hides the delete controls.
     */
    public final void exitManageState() {
        selectCount = 0;
        for (int i = 0; i < adapter.getDataSize(); i++) {
            adapter.getItem(i).setChoosed(false);
        }

        updateDeleteText(0);

        tv_delete_all.setVisibility(View.GONE);
        ll_del_layout.setVisibility(View.GONE);
        ic_manage_img.setVisibility(View.VISIBLE);
        ic_manage_text.setText("管理");
        isJoinState = !isJoinState;
        adapter.setSelectionMode(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Delete-all sends an empty id list; on success DeleteTask clears the whole adapter
            // instead of removing items by id.
            case R.id.tv_delete_all:
                showDeleteConfirm(true, new JSONArray());
                break;
        }
    }

    /**
     * Collects the ids of chosen items; each chosen item is cast to ShortAudioInfo, so any other
     * item type would throw.
     */
    public void onClickDelete(View view) {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < adapter.getDataSize(); i++) {
            if (adapter.getItem(i).isChoosed()) {
                jsonArray.put(((ShortAudioInfo) adapter.getItem(i)).id);
            }
        }

        if (jsonArray.length() > 0) {
            // The chosen ids are listed even when every loaded item is chosen, since records that
            // were never loaded may still exist.
            showDeleteConfirm(false, jsonArray);
        } else {
            ToastUtil.showToast("您还未选中内容");
        }
    }

    @Override
    public void onClickTopRight(View view) {
        super.onClickTopRight(view);
        if (adapter != null) {
            // With nothing loaded the toggle is refused, and isJoinState stays as it was.
            if (adapter.getDataSize() == 0) {
                ToastUtil.showToast("暂无历史浏览内容");
            } else {
                isJoinState = !isJoinState;
                if (isJoinState) {
                    tv_delete_all.setVisibility(View.VISIBLE);
                    ic_manage_img.setVisibility(View.GONE);
                    ic_manage_text.setText("完成");
                    ll_del_layout.setVisibility(View.VISIBLE);
                } else {
                    tv_delete_all.setVisibility(View.GONE);
                    ic_manage_img.setVisibility(View.VISIBLE);
                    ic_manage_text.setText("管理");
                    ll_del_layout.setVisibility(View.GONE);
                }

                // On both entering and leaving, every chosen flag and the delete label are reset,
                // so no old selection carries over.
                for (int i = 0; i < adapter.getDataSize(); i++) {
                    adapter.getItem(i).setChoosed(false);
                }

                updateDeleteText(0);
                adapter.setSelectionMode(isJoinState);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.view_activity_history);
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped in manage mode so that the list under an active selection is not
        // replaced.
        if (isJoinState){
            return;
        }
        new BaseLoader(self, recyclerView, true) {

            @Override
            public Object doInBackground() {
                return dataSource.fetchFollowPage(20);
            }

            @Override
            public void onLoaded(Object info) {
                // A refresh returns a first page, so page goes back to 1 once the items are
                // replaced.
                onBindData(info);
                page = 1;
            }

            @Override
            public void onPostLoad(Object info) {
                // pageInfo is whatever onBindData last stored.
                if (pageInfo.isShowNothing()) {
                    showErrorMsg(null, R.drawable.ic_nothing_pic, "暂无历史浏览内容");
                } else {
                    closeLoading(null);
                }
            }
        };
    }

    @Override
    public void onLoadMore() {
        new BaseLoader(self, recyclerView, false) {
            @Override
            public Object doInBackground() {
                // page is raised before the request, so after the first page (page 1) the first
                // load-more asks for page 2; the current item count is passed as well.
                page++;
                return dataSource.fetchShortAudioList(page, 20, adapter.getDataSize());
            }

            @Override
            public void onLoaded(Object data) {
                List<ShortAudioInfo> list = (List<ShortAudioInfo>) data;
                adapter.addItemsRange(list);
                // A page of under 10 items, from a request for 20, marks the end. For example, 7
                // new items on top of 493 give 500 loaded, which picks the 500-cap text, while 7
                // on top of 40 give the all-loaded text.
                if (list.size() < 10) {
                    if (adapter.getDataSize() < 500) {
                        recyclerView.setNoMoreText("已加载全部浏览记录");
                    } else {
                        recyclerView.setNoMoreText("仅保存最新500条浏览记录");
                    }
                    recyclerView.setNoMore(true);
                }
            }
        };
    }

    public static int setPage(HistoryActivity activity, int page) {
        activity.page = page;
        return page;
    }

    /**
     * Neither setter updates any view; DeleteTask calls this after exitManageStateOf, which has
     * already reset the label.
     */
    public static int setSelectedCount(HistoryActivity activity, int count) {
        activity.selectCount = count;
        return count;
    }

    @Override
    public void onBindData(Object obj) {
        // showPageInfo replaces the adapter contents first, and then the page info is kept for
        // onRefresh.
        HomeFollowPageInfo data = (HomeFollowPageInfo) obj;
        showPageInfo(data);
        pageInfo = data;
    }

    @Override
    public void onSelectionChanged(boolean isSelected) {
        // The count moves by one per change and is then clamped. For example, a deselect at 0
        // gives -1, which is raised back to 0, and a count past the adapter size is capped at that
        // size.
        if (isSelected) {
            selectCount++;
        } else {
            selectCount--;
        }

        if (selectCount < 0) {
            selectCount = 0;
        } else if (selectCount > adapter.getDataSize()) {
            selectCount = adapter.getDataSize();
        }
        updateDeleteText(selectCount);
    }

    public final void updateDeleteText(int count) {
        if (count > 0) {
            tv_delete.setText("删除（" + count + "）");
        } else {
            tv_delete.setText("删除");
        }
    }

    public final void showPageInfo(HomeFollowPageInfo data) {
        // Replaces the items rather than appending to them, and turns load-more back on.
        adapter.setItems(data.shortAudioInfoList);
        recyclerView.setLoadingMoreEnabled(true);
        if (data != null) {
            int size = data.shortAudioInfoList.size();
            // A first page of under 10 items means there are no more pages. For example, 6 items
            // give 6 loaded, which is under 500, so the all-loaded text is set and setNoMore(true)
            // is called.
            if (size < 10) {
                if (adapter.getDataSize() < 500) {
                    recyclerView.setNoMoreText("已加载全部浏览记录");
                } else {
                    recyclerView.setNoMoreText("仅保存最新500条浏览记录");
                }
                recyclerView.setNoMore(true);
            }
        }
    }

    @Override
    public void showViewData(View root, Object obj) {
        super.showViewData(root,obj);
    }
    @Override
    public void onDataBound(Object obj) {
        super.onDataBound(obj);

        // An empty list hides the grid and shows the empty-history view; otherwise only the end
        // text is chosen by count, and the end is not marked.
        if (adapter.getDataSize() == 0) {
            recyclerView.setVisibility(View.GONE);
            showErrorMsg(null, R.drawable.ic_nothing_pic, "暂无历史浏览内容");
        } else {
            if (adapter.getDataSize() < 500) {
                recyclerView.setNoMoreText("已加载全部浏览记录");
            } else {
                recyclerView.setNoMoreText("仅保存最新500条浏览记录");
            }
        }
    }

    public final void showDeleteConfirm(boolean isDeleteAll, JSONArray ids) {
        // A new dialog is built for each request and kept in confirmDialog; the
        // DeleteClickListener it gets carries the ids and the delete-all flag to DeleteTask.
        confirmDialog = new ConfirmDialog(self, R.layout.dialog_confirm_nobg, false, "提示", "是否确认删除", "取消", "确认", new DeleteClickListener(this, ids, isDeleteAll), true);
        confirmDialog.show();
    }
}
