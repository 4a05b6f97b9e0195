/*
 * Shows the user's praise messages in a recycler list with a first load, pull-to-refresh and
 * paging. Both loadData and the refresh listener fetch the first page through
 * loadCommentPraise2(0) on a background thread and hand it to showPraises. showPraises replaces
 * the items and clears the new-praise flag. compareAndSetReady(false, true) takes a ready flag
 * before a full load and compareAndSetReady(true, false) releases it afterwards, so reloads do not
 * overlap. More pages are appended by passing the last row's tms as the cursor.
 */
package com.qk.right.module.recode;

import android.os.Bundle;
import android.view.View;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;

import java.util.List;

import unnamed.BaseLoader;
import unnamed.MessageSettings;
import unnamed.RecordListCache;
import unnamed.RecyclerLayouts;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.ViewUtils;

/**
 * 消息 -- 点赞消息
 */
public class MsgPraiseFragment extends MyFragment {

    public XRecyclerView recyclerView;
    public MsgPraiseAdapter adapter;
    public RecordListCache repository = RecordListCache.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout(R.layout.frag_topic_sub_voice);
    }

    @Override
    public void onInitViews() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        RecyclerLayouts.setupVerticalLinear(recyclerView, true);
        // Pull refresh stays off until showPraises receives a non-empty list.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The flag is taken here whatever the outcome, and onPostLoad releases it.
                compareAndSetReady(false, true);

                new BaseLoader(activity2, recyclerView, true) {
                    @Override
                    public Object doInBackground() {
                        return repository.loadCommentPraise2(0);
                    }

                    @Override
                    public void onLoaded(Object result) {
                        showPraises((List<MsgCommentPraiseInfo>) result);
                    }

                    @Override
                    public void onPostLoad(Object result) {
                        compareAndSetReady(true, false);
                    }
                };
            }

            @Override
            public void onLoadMore() {
                new BaseLoader(activity2, recyclerView, false) {
                    @Override
                    public Object doInBackground() {
                        // Uses the last listed item's tms as the cursor, which requires a
                        // non-empty adapter.
                        return repository.loadCommentPraise2(adapter.items.get(adapter.items.size() - 1).tms);
                    }

                    @Override
                    public void onLoaded(Object result) {
                        // The page is discarded when tryLock returns true.
                        if (MsgPraiseFragment.this.tryLock()) return;
                        List<MsgCommentPraiseInfo> items = (List<MsgCommentPraiseInfo>) result;
                        // When no more items come back, paging is disabled and a toast tells the
                        // user.
                        if (items.isEmpty()) {
                            recyclerView.setLoadingMoreEnabled(false);
                            ToastUtil.showToast("无更多内容");
                        } else {
                            adapter.appendItems(items);
                        }
                    }
                };
            }
        });
        adapter = new MsgPraiseAdapter(activity2);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onInitData() {
        loadData();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Reloads only when new praises are flagged; showPraises clears that flag.
        if (MessageSettings.isPraiseNew()) {
            loadData();
        }
    }

    @Override
    public void onComplete() {
        // Skipped until the layout exists.
        if (!layoutLoaded) {
            return;
        }
        // Finishes the refresh indicator only when pull refresh is on and the ready flag could be
        // taken. The flag is released again right after.
        if (recyclerView.getPullRefreshEnabled() && compareAndSetReady(false, true)) {
            recyclerView.refreshComplete();
            compareAndSetReady(true, false);
        }
    }

    public final synchronized void loadData() {
        // A call that finds the flag already taken returns without loading.
        if (!compareAndSetReady(false, true)) {
            return;
        }
        // Shows the loading view only for an empty list, so current rows stay visible during
        // reloads.
        if (adapter.getItems().isEmpty()) {
            showLoadingView(null);
        }

        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                List mDataSource = repository.loadCommentPraise2(0);
                // Results go back through handler before they touch the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On null, the retry view appears only if nothing is listed.
                            if (mDataSource == null) {
                                if (adapter.getItems().isEmpty()) {
                                    setRetryClick(null);
                                }
                            } else {
                                showPraises(mDataSource);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Released after the catch, so a thrown error cannot leave the flag held.
                        compareAndSetReady(true, false);
                    }
                });
            }
        });

    }

    @Override
    public void reloadView(View v) {
        // Retries reuse loadData and its flag check.
        loadData();
    }

    public final synchronized void showPraises(List<MsgCommentPraiseInfo> dataSources) {
        // The whole list is replaced.
        adapter.setItems(dataSources);
        if (dataSources.size() > 0) {
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.scrollToPosition(0);
            // ViewUtils derives the load-more state from this page.
            ViewUtils.updateLoadMore(recyclerView, dataSources, false);
            hideLoadingView(null);
        } else {
            // An empty result shows the praise empty-state view.
            showErrorMsg(null, R.drawable.praise_share_empty, "暂无点赞");
        }

        // 标示已读
        if (MessageSettings.isPraiseNew()) {
            // Unlike the comment list, no chat listener is notified here.
            MessageSettings.setPraiseNew(false);
        }
    }

}
