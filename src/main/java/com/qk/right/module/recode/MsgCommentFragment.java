/*
 * Shows the user's comment messages in a recycler list, with a first load, pull-to-refresh and
 * timestamp-based paging. Both loadData and the refresh listener fetch the first page from
 * RecordListCache off the main thread and pass it to showComments. showComments replaces the
 * adapter's items and marks comments as read. A ready flag is taken with compareAndSetReady(false,
 * true) and released with compareAndSetReady(true, false), so a full reload does not start while
 * another one holds it. Load-more pages are appended using the last row's tms as the cursor.
 */
package com.qk.right.module.recode;

import android.os.Bundle;
import android.view.View;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;

import java.util.List;

import unnamed.BaseLoader;
import unnamed.MessageManager;
import unnamed.MessageSettings;
import unnamed.RecordListCache;
import unnamed.RecyclerLayouts;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.ViewUtils;

// 我的消息 - 评论列表
public class MsgCommentFragment extends MyFragment {

    public XRecyclerView recyclerView;
    public MsgCommentAdapter adapter;
    /**
     * Singleton that supplies the comment pages loaded below.
     */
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
        // Both gestures start disabled, and showComments turns pull refresh on once a non-empty
        // list arrives.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Takes the flag without checking the result; onPostLoad below releases it when
                // the loader finishes.
                compareAndSetReady(false, true);

                new BaseLoader(activity2, recyclerView, true) {
                    @Override
                    public Object doInBackground() {
                        // 0 is the cursor this class uses for every first-page load.
                        return repository.loadCommentPraise(0);
                    }

                    @Override
                    public void onLoaded(Object result) {
                        showComments((List<MsgCommentPraiseInfo>) result);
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
                        // Pages by the tms of the last shown item, so this needs at least one item
                        // in the adapter.
                        return repository.loadCommentPraise(adapter.items.get(adapter.items.size() - 1).tms);
                    }

                    @Override
                    public void onLoaded(Object result) {
                        // When tryLock returns true, this page is dropped.
                        if (MsgCommentFragment.this.tryLock()) return;
                        List<MsgCommentPraiseInfo> items = (List<MsgCommentPraiseInfo>) result;
                        // An empty page ends paging: load-more is switched off and a toast reports
                        // that there is nothing more.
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
        adapter = new MsgCommentAdapter(activity2);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onInitData() {
        loadData();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Reloads on return only while new comments are flagged. showComments clears that flag, so
        // later resumes skip the load until the flag is set again.
        if (MessageSettings.isCommentNew()) {
            loadData();
        }
    }

    @Override
    public void onComplete() {
        // Does nothing before the layout has been loaded.
        if (!layoutLoaded) {
            return;
        }
        // Finishes the refresh indicator only when pull refresh is on and the ready flag could be
        // taken. That call also sets the flag, which is released again right after.
        if (recyclerView.getPullRefreshEnabled() && compareAndSetReady(false, true)) {
            recyclerView.refreshComplete();
            compareAndSetReady(true, false);
        }
    }

    public final synchronized void loadData() {
        // Returns at once if the flag can't be taken, so calls made while a load holds it are
        // dropped, not queued.
        if (!compareAndSetReady(false, true)) {
            return;
        }
        // The full-page loading view appears only when nothing is listed yet, so a reload keeps
        // existing rows visible.
        if (adapter.getItems().isEmpty()) {
            showLoadingView(null);
        }

        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                List mDataSource = repository.loadCommentPraise(0);
                // The result is applied through handler, so adapter and view changes run on that
                // handler's thread instead of the worker's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mDataSource == null) {
                                // A failed load (null) shows the retry view only when the list is
                                // empty; otherwise the old rows stay as they are.
                                if (adapter.getItems().isEmpty()) {
                                    setRetryClick(null);
                                }
                            } else {
                                showComments(mDataSource);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This sits after the try/catch, so the flag is released even when showing
                        // the result throws.
                        compareAndSetReady(true, false);
                    }
                });
            }
        });

    }

    @Override
    public void reloadView(View v) {
        // Retrying goes through loadData, so the same flag guard applies.
        loadData();
    }

    public final synchronized void showComments(List<MsgCommentPraiseInfo> dataSource) {
        // Replaces the adapter's items rather than appending to them.
        adapter.setItems(dataSource);
        if (dataSource.size() > 0) {
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.scrollToPosition(0);
            // ViewUtils sets the load-more state from this page.
            ViewUtils.updateLoadMore(recyclerView, dataSource, false);
            hideLoadingView(null);
        } else {
            // An empty list shows the empty-state view with its own icon and text.
            showErrorMsg(null, R.drawable.comment_share_empty, "暂无评论");
        }

        // 标示已读
        if (MessageSettings.isCommentNew()) {
            MessageSettings.setCommentNew(false);
            // Runs once per new-comment state, because the flag is cleared first.
            MessageManager.getInstance().notifyChatListener(1, "hide");
        }
    }

}
