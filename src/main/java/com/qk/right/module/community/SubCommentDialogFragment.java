/*
 * Shows the replies to one comment in a bottom sheet that is 60% of the screen tall, with the
 * parent comment as a list header, a paged reply list and an input bar. newInstance packs the user
 * id, comment id and name into arguments, which onCreate reads back. onViewCreated then builds the
 * list, header and input bar, loads page 1 and wires the close button and load-more. bindData
 * fills the title, list and header from each first-page result. The close button only hides the
 * dialog, so showDialog can show it again and reload can point the same instance at another
 * comment without recreating it.
 */
package com.qk.right.module.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.CommentInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityTask;
import unnamed.AppActions;
import unnamed.AppPaths;
import unnamed.ApiClient;
import unnamed.BaseLoader;
import unnamed.CommentInputBar;
import unnamed.CommentListener;
import unnamed.CommentService;
import unnamed.DateUtils;
import unnamed.DensityUtils2;
import unnamed.ImageUtils;
import unnamed.LogUtil2;
import unnamed.MessageEvent2;
import unnamed.NavigationHelper;
import unnamed.OnFooterClickListener;
import unnamed.ViewUtils;

public class SubCommentDialogFragment extends BottomSheetDialogFragment {
    private String TAG = SubCommentDialogFragment.class.getSimpleName();
    /**
     * Set in onAttach by casting the host, so the host must be a BaseActivity or attaching throws
     * ClassCastException.
     */
    private BaseActivity activity;
    private long commentId;
    /**
     * Last page merged into the list; reset to 1 by reload and advanced only after a load-more
     * succeeds.
     */
    private int page = 1;
    private TextView titleText;
    private ImageView closeButton;
    private XRecyclerView recyclerView;
    private CommentListAdapter adapter;
    private View rootView;
    private ActionListener actionListener;
    /**
     * Latest first-page result; its commentNum drives the reply count in the title and is adjusted
     * locally as replies are added or removed.
     */
    private CommentListInfo info;
    private long uid;
    private String name;
    private CommentInputBar inputBar;
    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView contentView;
    private TextView timeView;
    private TextView praiseView;
    /**
     * Parent comment shown in the header; the like handler toggles it in place.
     */
    private CommentInfo comment;
    /**
     * Kept so the close button, showDialog and onDismiss can reach the same window.
     */
    private Dialog dialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        LogUtil2.debug(TAG, "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; registering needs the @Subscribe method
        // declared below.
        EventBus.getDefault().register(this);
        setStyle(STYLE_NO_FRAME, R.style.TransparentBottomSheetDialog);
        commentId = getArguments().getLong("comment_id", 0);
        uid = getArguments().getLong("uid", 0);
        name = getArguments().getString("name", "");
        LogUtil2.debug(TAG, "onCreate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // ADJUST_NOTHING keeps the sheet from resizing when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Matches the 60% height that onCreateView gives the root view, so window and content
        // agree.
        wlp.height = (int) (DensityUtils2.getScreenHeight(getActivity()) * 0.6);
        window.setWindowAnimations(R.style.PopDialogAnimStyle);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout layout = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
                // Opens the sheet fully expanded rather than at its peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        LogUtil2.debug(TAG, "onCreateDialog");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comment_sub_layout, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils2.getScreenHeight(getActivity()) * 0.6)));
        LogUtil2.debug(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtil2.debug(TAG, "onDestroy");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        FrameLayout layout = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
        // Collapsing here and restoring the window animation leaves the sheet ready to be shown
        // again.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.dialog.getWindow().setWindowAnimations(R.style.PopDialogAnimStyle);
        LogUtil2.debug(TAG, "onDismiss");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        titleText = view.findViewById(R.id.title);
        closeButton = view.findViewById(R.id.hide_button);
        closeButton.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Callers must host this in a MyActivity, since the adapter takes a cast activity.
        adapter = new CommentListAdapter((MyActivity) getActivity(), 1, this);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setAdapter(adapter);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.view_sub_empty_layout, null);
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (adapter != null && layoutManager != null) {
                    // Only the last adapter position gets the 40dp bottom gap; with 12 items,
                    // position 11 gets it.
                    if (position == (state.getItemCount() - 1)) {
                        outRect.bottom = DensityUtils2.dpToPx(40.0F);
                    }
                }
            }
        });
        // The header layout holds the parent comment's avatar, name, text, time and like count,
        // which bindData fills once data arrives.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_comment_sub_footer_layout, null);
        avatar = headerView.findViewById(R.id.user_head);
        nameView = headerView.findViewById(R.id.user_name);
        contentView = headerView.findViewById(R.id.comment_content);
        timeView = headerView.findViewById(R.id.handle_time);
        praiseView = headerView.findViewById(R.id.total);
        adapter.addHeaderView(headerView);
        // The input bar is bound to rootView, so it must be built after onCreateView has inflated
        // it.
        initCommentInput();
        loadComments();
        initListeners();
        LogUtil2.debug(TAG, "onViewCreated");
    }

    public static SubCommentDialogFragment newInstance(long uid, long commentId, String name) {
        Bundle args = new Bundle();
        args.putLong("comment_id", commentId);
        args.putLong("uid", uid);
        args.putString("name", name);
        SubCommentDialogFragment fragment = new SubCommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getWindow().setWindowAnimations(R.style.PopDialogAnimStyle);
                // hide rather than dismiss keeps the dialog and its list alive for showDialog.
                dialog.hide();
                if (actionListener != null) {
                    actionListener.onHide();
                }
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
                        // The next page is requested and page advances only once it loads, so the
                        // first load-more asks for page 2.
                        CommentService service = CommentService.getInstance();
                        return service.getCommentList(commentId, 0, page + 1);
                    }

                    @Override
                    public void onLoaded(Object data) {
                        // A failed load leaves page unchanged, so the next load-more asks for the
                        // same page again.
                        page++;
                        CommentListInfo info = (CommentListInfo) data;
                        adapter.appendItems(info.list);
                        // The true flag marks this as an append; bindData passes false for a first
                        // page.
                        ViewUtils.updateLoadMore(recyclerView, info.list, true);
                    }
                };
            }
        });
    }

    /**
     * Fetches the page held in page, which is 1 on every call from onViewCreated and reload.
     */
    private void loadComments() {
        new ActivityTask(activity, "获取数据") {
            @Override
            public Object doInBackground() {
                CommentService service = CommentService.getInstance();
                return service.getCommentList(commentId, 0, page);
            }

            @Override
            public void onSuccess(View view, Object data) {
                bindData(data);
            }

            @Override
            public void onComplete(View view, Object param) {
                super.onComplete(view, param);
                // Runs in onComplete so the listener hears about the load whatever its result.
                if (actionListener != null) {
                    actionListener.onLoadComplete();
                }
            }
        };
    }

    private void initCommentInput() {
        // The null check keeps one bar per comment; reload clears it only when the comment id
        // changes.
        if (inputBar == null) {
            inputBar = new CommentInputBar(name);
            inputBar.bind(activity, rootView, false, new CommentListener() {
                @Override
                public void onCommentLiked(CommentInfo entity, long commentId) {
                    // The new entity goes to the top of the list and the count rises by one, so
                    // with commentNum 4 the title shows 5; event 1005 carries the entity and
                    // comment id to other subscribers.
                    adapter.addItemFirst(entity);
                    if (info != null) {
                        info.commentNum = info.commentNum + 1;
                        setTitleText("回复(" + info.commentNum + ")");
                    }
                    EventBus.getDefault().post(new MessageEvent2(1005, entity, commentId));
                }


                @Override
                public void onCommentClicked(CommentInfo entity) {
                    adapter.removeItem(entity);
                    // After a removal, fewer than 5 rows left triggers an immediate load-more to
                    // refill the list; otherwise the rows are just redrawn.
                    if (adapter.getDataSize() < 5) {
                        recyclerView.loadMoreNow();
                    } else {
                        recyclerView.refreshRows();
                    }
                    // Decrements the local count so the title shows the new number, then posts
                    // event 1005 with no payload.
                    info.commentNum = info.commentNum - 1;
                    setTitleText("回复(" + info.commentNum + ")");
                    EventBus.getDefault().post(new MessageEvent2(1005));
                }

                @Override
                public void onCommentDeleted(CommentInfo entity) {

                }

            }, uid, commentId, 2);
        }
    }

    /**
     * Does nothing until onCreateDialog has run and set dialog.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.PopDialogAnimStyle);
            dialog.show();
        }
    }

    /**
     * Reuses this instance for another comment: clears the list and title, resets paging and
     * fetches page 1 for the new id.
     */
    public void reload(long uid, long commentId, String name) {
        adapter.clearItems();
        setTitleText("");
        long oldId = this.commentId;
        this.uid = uid;
        this.commentId = commentId;
        this.name = name;
        page = 1;
        loadComments();
        // Reopening the same comment keeps the existing input bar; a new id builds a fresh one
        // with the new name and ids.
        if (this.commentId != oldId) {
            // 释放原有输入框
            inputBar = null;
            initCommentInput();
        }
    }

    private void setTitleText(String text) {
        titleText.setText(text);
    }


    /**
     * Replaces the list with a first page rather than appending, so it fits the initial load and
     * reload.
     */
    public void bindData(Object data) {
        info = (CommentListInfo) data;
        setTitleText("回复  (" + info.commentNum + ")");
        adapter.setItems(info.list);
        ViewUtils.updateLoadMore(recyclerView, info.list, false);

        comment = info.comment;
        if (comment != null) {
            ImageUtils.loadHeadImage(avatar, comment.head);

            nameView.setText(comment.name);
            contentView.setText(comment.content);
            timeView.setText(DateUtils.formatSmartTimeLabel(comment.releaseTms, AppPaths.getCurrentTime()));
            avatar.setOnClickListener(new OnFooterClickListener() {
                @Override
                public void onViewClick(View v) {
                    NavigationHelper.openUserProfile(activity, comment.uid);
                }
            });

            // Selected state mirrors whether the parent comment is liked.
            praiseView.setSelected(comment.isPraise);
            praiseView.setText(AppActions.formatLikeCount(comment.praiseNum));
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag acts as an in-flight guard: it is set before the request and cleared
                    // in onComplete, so taps during a request are ignored.
                    if (praiseView.getTag() != null) {
                        return;
                    }
                    praiseView.setTag(true);
                    new ActivityTask(activity, false) {

                        @Override
                        public Object doInBackground() {
                            // Sends the opposite of the current like state for this comment.
                            return ApiClient.getInstance().submitFlag(!comment.isPraise, 2, comment.id);
                        }

                        @Override
                        public void onSuccess(View view, Object data) {
                            // Local state changes only when the server returns true; a like on a
                            // count of 7 becomes liked with 8, an unlike on 7 becomes 6.
                            if ((Boolean) data) {
                                comment.isPraise = !comment.isPraise;
                                comment.praiseNum = comment.isPraise ? comment.praiseNum + 1 : (comment.praiseNum - 1);
                                praiseView.setSelected(comment.isPraise);
                                praiseView.setText(AppActions.formatCountNullable(comment.praiseNum));
                            }
                        }

                        @Override
                        public void onComplete(View view, Object param) {
                            praiseView.setTag(null);
                        }
                    };
                }
            });
        }
        // Passes whatever input bar exists when this runs, so after reload the adapter gets the
        // new bar.
        adapter.setCommentAction(inputBar);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent2 event) {
    }


    /**
     * Lets the host react to the first-page load finishing and to the close button hiding the
     * sheet.
     */
    public interface ActionListener {


        /**
         * 加载完毕
         */
        void onLoadComplete();

        /**
         * 隐藏
         */
        void onHide();

    }
}
