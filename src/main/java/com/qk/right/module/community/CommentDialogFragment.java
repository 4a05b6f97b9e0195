/*
 * Shows the comments of one content item in a bottom-sheet dialog that takes 60% of the screen
 * height. The list loads in pages through BaseLoader and CommentService. A CommentInputBar handles
 * posting, replying and deleting, and its callbacks patch the adapter and the local comment count.
 * Each count change is posted on EventBus as a type-1004 event, and like and hot-reply updates
 * arrive back as EventBus events. Tapping "more replies" opens a reused SubCommentDialogFragment.
 * This dialog hides while the child is shown and reappears when the child hides, so both fragments
 * keep their state between toggles.
 */
package com.qk.right.module.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.CommentInfo;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.ActivityTask;
import unnamed.BaseLoader;
import unnamed.CollectionUtils;
import unnamed.CommentInputBar;
import unnamed.CommentListener;
import unnamed.CommentService;
import unnamed.DensityUtils2;
import org.greenrobot.eventbus.EventBus;
import unnamed.LogUtil2;
import unnamed.MessageEvent2;
import org.greenrobot.eventbus.ThreadMode;
import unnamed.ViewStateHelper;
import unnamed.ViewUtils;

public class CommentDialogFragment extends BottomSheetDialogFragment {

    public View contentView;
    public long contentId;
    public long uid;
    public long commentId;
    public XRecyclerView recyclerView;
    public String tag = CommentDialogFragment.class.getSimpleName();
    /**
     * Result of the last first-page load. Its commentNum is then changed locally by the input-bar
     * callbacks, and that value feeds the title and the 1004 events.
     */
    public CommentListInfo commentListInfo;
    /**
     * 1-based number of the last page requested. loadMore raises it and reloadComments and
     * updateTarget reset it to 1.
     */
    public int page = 1;
    public CommentInputBar commentLoader;
    public Dialog dialog;
    public Handler handler = new Handler();
    public BaseActivity activity;
    public ImageView closeButton;
    public TextView titleView;
    /**
     * Set when a reply is added locally, so that the next showDialog call reloads page 1 from the
     * server.
     */
    public boolean needRefresh = false;
    public CommentListAdapter adapter;
    public ReplyListener replyListener;

    /**
     * Created on the first "more replies" tap and then reused through reload() for later taps.
     */
    public SubCommentDialogFragment subCommentFragment;

    /**
     * Ids travel in the arguments Bundle and are read back in onCreate.
     */
    public static CommentDialogFragment newInstance(long uid, long contentId, long commentId) {

        Bundle args = new Bundle();
        args.putLong("contentId", contentId);
        args.putLong("uid", uid);
        args.putLong("commentId", commentId);
        CommentDialogFragment fragment = new CommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        activity = (BaseActivity) context;

        LogUtil2.debug(tag, "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events reach this fragment for its
        // whole lifetime, including while its dialog is hidden.
        EventBus.getDefault().register(this);
        setStyle(STYLE_NO_FRAME, R.style.CommentDialogStyle);
        contentId = getArguments().getLong("contentId", 0);
        uid = getArguments().getLong("uid", 0);
        commentId = getArguments().getLong("commentId", 0);

        LogUtil2.debug(tag, "onCreate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 60% of the screen, e.g. a 2000 px screen gives 1200 px. onCreateView gives the
        // content view the same height.
        params.height = (int) (DensityUtils2.getScreenHeight(getActivity()) * 0.6);
        window.setWindowAnimations(R.style.CommentDialogAnim);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                window.setWindowAnimations(R.style.CommentDialogAnim);
            }
        });
        LogUtil2.debug(tag, "onCreateDialog");
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // Opens the sheet fully expanded each time it is shown, so it does not stop
                // halfway.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_comment_layout, container, false);

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (DensityUtils2.getScreenHeight(getActivity()) * 0.6)));
        LogUtil2.debug(tag, "onCreateView");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        LogUtil2.debug(tag, "onDestroy");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Hides the host's soft keyboard and collapses the sheet, then restores the animated style
        // for the next show.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        BottomSheetDialog d = (BottomSheetDialog) dialog;

        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);

        this.dialog.getWindow().setWindowAnimations(R.style.CommentDialogAnim);
        LogUtil2.debug(tag, "onDismiss");
    }

    /**
     * Does nothing until onCreateDialog has run. A pending needRefresh reloads page 1 before the
     * dialog reappears. Passing false sets window animation 0, so the dialog appears with no
     * animation.
     */
    public void showDialog(boolean animation) {
        LogUtil2.verbose(tag, "showDialog");
        if (dialog != null) {
            if (needRefresh) {
                reloadComments();
                needRefresh = false;
            }
            if (animation) {
                dialog.getWindow().setWindowAnimations(R.style.CommentDialogAnim);
            } else {
                dialog.getWindow().setWindowAnimations(0);
            }
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent2 event) {
        // Values are cast without checks. Type 1005 carries a CommentInfo and its parent id. Type
        // 1012 carries an id, a like flag and a list index. All other types are ignored.
        switch (event.getType()) {
        case 1005:
            CommentInfo hots = (CommentInfo) event.getFirstValue();
            long pId = (long) event.getSecondValue();
            adapter.addHotReply(pId, hots);
            break;
        case 1012:
            long id = (long) event.getFirstValue();
            boolean like = (boolean) event.getSecondValue();
            int index = (int) event.getThirdValue();
            adapter.updatePraise(id, like, index);
            break;
        default:
            break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setVisibility(View.VISIBLE);
        titleView = (TextView) view.findViewById(R.id.tv_comment_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter has to exist before initCommentLoader, loadComments and setupListeners run,
        // because each of them uses it.
        adapter = new CommentListAdapter((MyActivity) getActivity(), 0, this);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (adapter != null && layoutManager != null) {
                    // Only the last item gets a 40 dp bottom offset, which leaves space below the
                    // end of the list.
                    if (position == state.getItemCount() - 1) {
                        outRect.bottom = DensityUtils2.dp2px(40.0F);
                    }
                }
            }
        });
        TextView emptyView = (TextView) view.findViewById(R.id.tv_empty);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        initCommentLoader();
        loadComments();
        setupListeners();

        LogUtil2.debug(tag, "onViewCreated");
    }

    public final void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button hides the dialog instead of dismissing it, so the loaded list
                // and page stay in place for the next showDialog.
                dialog.getWindow().setWindowAnimations(R.style.CommentDialogAnim);
                dialog.hide();
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void loadMore() {
                new BaseLoader(activity, recyclerView, false) {
                    @Override
                    public Object doInBackground() {
                        // page is raised before the request, e.g. after page 1 this fetches page
                        // 2. If the request fails, onPreLoad puts it back to 1, so the next scroll
                        // asks for page 2 again.
                        page++;
                        return CommentService.getInstance()
                                .fetchCommentList(contentId, commentId, page);
                    }

                    @Override
                    public void onPreLoad() {
                        // A failed request (null result) comes here instead of onLoaded.
                        page--;
                    }

                    @Override
                    public void onLoaded(Object data) {
                        CommentListInfo loadMoreInfo = (CommentListInfo) data;
                        adapter.addData(loadMoreInfo.list);
                        // The true flag separates this appending path from the false used after a
                        // first-page load in onCommentsLoaded.
                        ViewUtils.updateLoadMore(recyclerView, loadMoreInfo.list, true);
                    }
                };
            }
        });

        adapter.setReplyListener(new CommentListAdapter.OnReplyMoreListener() {
            @Override
            public void onReplyMore(long commentId, long id, String username) {
                // The listener receives the reply id first and the comment id second, the reverse
                // of the adapter callback's order.
                if (replyListener != null) {
                    replyListener.onReply(id, commentId, username);
                }
                if (subCommentFragment == null) {
                    subCommentFragment = SubCommentDialogFragment.newInstance(id, commentId, username);

                    // The child hides this dialog 400 ms after it finishes loading and shows it
                    // again, with no animation, when the child hides. This avoids running two
                    // animations at once.
                    subCommentFragment.setActionListener(new SubCommentDialogFragment.ActionListener() {
                        @Override
                        public void onHide() {
                            showDialog(false);
                        }

                        @Override
                        public void onLoadComplete() {
                            // 延迟隐藏评论列表
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialog(false);
                                }
                            }, 400);
                        }
                    });
                } else {
                    subCommentFragment.reload(id, commentId, username);
                }

                // After the first show the child is already attached, so later taps only re-show
                // its dialog and do not add it again.
                if (subCommentFragment.isAdded()) {
                    subCommentFragment.showDialog();
                } else {
                    subCommentFragment.show(getChildFragmentManager(), "sub_comment");
                }
            }
        });
    }

    /**
     * Fetches the current page value and replaces the adapter data through onCommentsLoaded.
     * Callers that want the first page must reset page themselves, as reloadComments does.
     */
    public final void loadComments() {

        new BaseLoader(activity, recyclerView, false) {
            @Override
            public Object doInBackground() {

                return CommentService.getInstance()
                        .fetchCommentList(contentId, commentId, page);
            }

            @Override
            public void onLoaded(Object data) {
                onCommentsLoaded(data);
            }
        };
    }

    public final void initCommentLoader() {
        // Builds the input bar only once. updateTarget sets it to null to force a rebuild for new
        // content.
        if (commentLoader == null) {
            commentLoader = new CommentInputBar("");
            commentLoader.bind(activity, contentView, false, new CommentListener() {
                @Override
                public void onCommentClicked(CommentInfo commentInfo) {

                    List<CommentInfo> dataList = adapter.getData();
                    int commentIndex = -1;
                    // Searches the hot replies of every row for the clicked comment's id. The
                    // break leaves only the inner loop, so if the id appears under several rows
                    // the last one wins. -1 means it is a top-level comment.
                    for (int i = 0; i < dataList.size(); ++i) {
                        for (int j = 0;
                                j < dataList.get(i).hotReplyInfoList.size(); j++) {
                            if (dataList.get(i).hotReplyInfoList.get(j).id
                                    == commentInfo.id) {
                                commentIndex = i;
                                break;
                            }
                        }
                    }

                    // For a top-level comment the count drops by its replies plus itself, e.g.
                    // replyNum 3 lowers it by 4. For a hot reply, only that parent's hot replies
                    // are refetched and the count drops by 1. The choice between loadMoreNow() and refreshRows()
                    // depends on whether fewer than 5 items remain.
                    if (commentIndex == -1) {
                        adapter.removeComment(commentInfo);
                        if (adapter.getDataCount() < 5) {
                            recyclerView.loadMoreNow();
                        } else {
                            recyclerView.refreshRows();
                        }
                        commentListInfo.commentNum = commentListInfo.commentNum - (commentInfo.replyNum + 1);
                    } else {
                        refreshHotReply(dataList.get(commentIndex).id, commentIndex);
                        commentListInfo.commentNum = commentListInfo.commentNum - 1;
                    }
                    setTitle("评论  (" + commentListInfo.commentNum + ")");
                    // Sends the new count as a 1004 event keyed by contentId, so other listeners
                    // can update their own counters.
                    EventBus.getDefault().post(
                            new MessageEvent2(1004, contentId,
                                    commentListInfo.commentNum));
                }

                @Override
                public void onCommentLiked(CommentInfo commentInfo, long replyId) {

                    List<CommentInfo> dataList = adapter.getData();

                    int commentIndex = -1;
                    // A match on a top-level id stops the search at once. A match among hot
                    // replies only ends that row's inner loop.
                    for (int i = 0; i < dataList.size(); ++i) {

                        if (replyId == dataList.get(i).id) {
                            commentIndex = i;
                            break;
                        }
                        for (int j = 0; j < dataList.get(i).hotReplyInfoList.size(); j++) {
                            if (dataList.get(i).hotReplyInfoList.get(j).id == replyId) {
                                commentIndex = i;
                                break;
                            }
                        }
                    }

                    // If neither a row nor a hot reply matches, the whole list reloads from page
                    // 1.
                    if (commentIndex == -1) {
                        reloadComments();
                    } else {
                        // Otherwise the new reply is inserted at the top of that row's hot
                        // replies, and both replyNum and the total rise by one, e.g. a count of 10
                        // becomes "评论  (11)".
                        needRefresh = true;
                        adapter.getItem(commentIndex).hotReplyInfoList.add(0, commentInfo.build());
                        adapter.getItem(commentIndex).replyNum++;
                        commentListInfo.commentNum += 1;
                        setTitle("评论  (" + commentListInfo.commentNum + ")");
                        EventBus.getDefault().post(
                                new MessageEvent2(1004, contentId,
                                        commentListInfo.commentNum));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCommentDeleted(CommentInfo commentInfo) {
                    // A deletion reported by the input bar reloads the list instead of patching it
                    // locally.
                    reloadComments();
                }
            }, uid, contentId, 1);
        }
    }

    /**
     * Always restarts from page 1, and the result replaces the adapter contents instead of being
     * appended.
     */
    public final void reloadComments() {
        page = 1;
        loadComments();
    }

    /**
     * Points the open dialog at another content or comment: it clears the list, blanks the title
     * and loads page 1. The input bar is rebuilt only when contentId changes. For example, the
     * same content with a different commentId keeps the existing bar.
     */
    public void updateTarget(long uid, long contentId, long commentId) {

        adapter.clearData();
        setTitle("");
        long newContentId = contentId;
        long oldContentId = this.contentId;
        this.contentId = newContentId;
        this.uid = uid;
        this.commentId = commentId;
        page = 1;
        loadComments();
        if (newContentId != oldContentId) {
            commentLoader = null;
            initCommentLoader();
        }
    }

    /**
     * Mirrors showDialog. It hides the window without dismissing it and uses animation 0 when
     * animation is false.
     */
    public void hideDialog(boolean animation) {
        if (dialog != null) {
            if (animation) {
                dialog.getWindow().setWindowAnimations(R.style.CommentDialogAnim);
            } else {
                dialog.getWindow().setWindowAnimations(0);
            }
            dialog.hide();
        }
    }

    public final void setTitle(String text) {
        titleView.setText(text);
    }

    public void onCommentsLoaded(Object object) {

        // A null result, e.g. a failed request, leaves the earlier list, title and commentListInfo
        // unchanged.
        if (object == null) {

            return;
        }

        commentListInfo = (CommentListInfo) object;
        // An empty list shows the empty state, but the title, adapter data and event below are
        // still updated.
        if (CollectionUtils.isEmpty(commentListInfo.list)) {
            ViewStateHelper.showEmpty(contentView, 0, "暂无评论", null, null);
        }

        setTitle("评论  (" + commentListInfo.commentNum + ")");
        adapter.setData(commentListInfo.list);
        ViewUtils.updateLoadMore(recyclerView, commentListInfo.list, false);
        // Passes the input bar to the adapter on every load, so row actions go through the bar
        // bound in initCommentLoader.
        adapter.setCommentAction(commentLoader);
        EventBus.getDefault().post(
                new MessageEvent2(1004, contentId,
                        commentListInfo.commentNum));
    }

    public final void refreshHotReply(final long commentId, final int index) {

        new ActivityTask(activity, "获取数据") {
            @Override
            public Object doInBackground() {
                // Asks for page 1 of the parent comment's replies, and only the first reply is
                // kept.
                return CommentService.getInstance().getCommentList(commentId, 0L, 1);
            }

            @Override
            public void onSuccess(View view, Object data) {

                CommentListInfo detail = (CommentListInfo) data;

                // The previous hot replies are cleared even when the fetch returns no replies,
                // which leaves the row with none.
                adapter.getItem(index).hotReplyInfoList.clear();
                List<CommentInfo> commentInfoList = detail.list;
                if (commentInfoList != null && commentInfoList.size() > 0) {
                    adapter.getItem(index).hotReplyInfoList.add(0,
                            commentInfoList.get(0).build());
                }
                // replyNum drops by one for the deleted reply.
                adapter.getItem(index).replyNum--;
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the host to learn which reply was tapped. The fragment calls it before
     * opening the sub-comment dialog.
     */
    public interface ReplyListener {

        void onReply(long id, long replyId, String username);
    }
}
