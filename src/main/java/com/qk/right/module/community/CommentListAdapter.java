/*
 * Binds comment rows for a RecyclerView in two modes: mode 0 shows top-level comments with their
 * hot replies beneath, and any other mode shows replies indented, with the replied-to name
 * highlighted. Taps and long presses on a row pass a login check and then go to the
 * CommentInputBar given to setCommentAction. Tapping the reply count hands the comment to the
 * OnReplyMoreListener. Like buttons build an ActivityTask around ApiClient.submitFlag; when the
 * result is true, the task flips the liked state and count on the row object itself. Row objects
 * are changed in place by those tasks and by updatePraise and addHotReply, and each change is
 * followed by notifyDataSetChanged.
 */
package com.qk.right.module.community;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.CommentInfo;
import com.qk.right.view.commentLayout.VerticalCommentLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTask;
import unnamed.ApiClient;
import unnamed.AppActions;
import unnamed.AppPaths;
import unnamed.CommentInputBar;
import unnamed.DateUtils;
import unnamed.DensityUtils2;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventTracker;
import unnamed.LoginCallback;
import unnamed.MessageEvent2;
import unnamed.NavigationHelper;
import unnamed.OnFooterClickListener;
import unnamed.SessionManager;
import unnamed.ViewUtils;

/**
 * Every row is bound by convert to the same layout. The nested listeners read activity, mode and
 * actionHandler through this adapter at the moment they fire, so changing these fields also
 * affects rows that are already bound.
 */
public class CommentListAdapter extends RecyclerViewAdapter<CommentInfo> {
    /**
     * When null, row taps are still tracked but open no menu, and long presses return false, so
     * they are not consumed.
     */
    public CommentInputBar actionHandler;
    @CommentType
    public int mode;
    /**
     * Has to be set before a mode 0 row with replies can have its reply count tapped, because that
     * handler calls it directly.
     */
    public OnReplyMoreListener replyListener;

    public CommentListAdapter(MyActivity activity, @CommentType int mode, Fragment fragment) {
        super(activity);
        this.mode = mode;
    }

    public void setCommentAction(CommentInputBar commentInputBar) {
        actionHandler = commentInputBar;
    }

    @Override
    public void convert(RecyclerViewHolder holder, CommentInfo item, int position) {
        holder.setText2(R.id.user_image, item.head);
        holder.setText3(R.id.name, item.name);
        holder.setText3(R.id.time, DateUtils.formatSmartTimeLabel(item.releaseTms, AppPaths.getCurrentTime()));
        TextView replyView = holder.findView(R.id.content);
        if (mode == 0) {
            replyView.setText(item.content);
        } else {
            RelativeLayout bodyLayout = holder.findView(R.id.body_layout);
            LinearLayout.LayoutParams bodyLp = (LinearLayout.LayoutParams) bodyLayout.getLayoutParams();
            // Only reply mode sets this margin, shifting the body 35dp to the right.
            bodyLp.setMargins(DensityUtils2.dpToPx(35.0F), 0, 0, 0);
            if (TextUtils.isEmpty(item.replyName)) {
                replyView.setText(item.content);
            } else {
                // The two-character prefix comes first, so the name runs from index 2 to
                // replyName.length() + 2. For a three-character name, the opaque gray span covers
                // indices 2 to 5, and the prefix and the text after the colon keep the default
                // color.
                SpannableString ss = new SpannableString("回复" + item.replyName + "：" + item.content);
                ss.setSpan(new ForegroundColorSpan(0xff999999), 2, item.replyName.length() + 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                replyView.setText(ss);
            }
        }
        // A new listener pair is created on every bind and captures this row's item, so a recycled
        // view acts on the comment it currently shows.
        holder.setOnClickListener2(R.id.content_layout, new ReplyClickListener(this, item));
        holder.setOnLongClickListener2(R.id.content_layout, new ReplyLongClickListener(this, item));
        TextView praiseView = holder.findView(R.id.praise_text);
        praiseView.setText(AppActions.formatLikeCount(item.praiseNum));
        praiseView.setSelected(item.isPraise);
        // Because a fresh PraiseClickListener is made on every bind, its requesting flag starts
        // false again after a rebind; only repeat taps on the same bound listener are held back.
        praiseView.setOnClickListener(new PraiseClickListener(this, item));
        holder.findView(R.id.user_image).setOnClickListener(new OnFooterClickListener() {

            @Override
            public void onViewClick(View v) {
                EventTracker.recordEventWithParam("click_details_comment_user_head", "uid", String.valueOf(item.uid));
                NavigationHelper.openUserPage(activity, item.uid);
            }
        });
        RelativeLayout subCommentLayout = holder.findView(R.id.reply_layout);
        // The reply block appears only for top-level comments that have replies. Its label counts
        // replyNum, while the layout is sized from hotReplyInfoList, so the two numbers can
        // differ.
        if (mode == 0 && item.replyNum > 0) {
            TextView textView = holder.findView(R.id.content_reply_num);
            ViewUtils.underlineText(textView, AppActions.formatCountNullable(item.replyNum) + "条回复");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.recordEvent("click_details_comment_more_reply");
                    replyListener.onReplyMore(item.id, item.uid, item.name);
                }
            });
            subCommentLayout.setVisibility(View.VISIBLE);
            VerticalCommentLayout vcl = holder.findView(R.id.vertical_comment_layout);
            vcl.setTotalCount(item.hotReplyInfoList.size());
            vcl.setPosition(position);
            // Built per bind around the parent comment; likes on hot replies go through this
            // listener instead of PraiseClickListener.
            vcl.setOnCommentItemClickListener(new SubCommentActionListener(this, item));
            vcl.setComments(item.hotReplyInfoList, item.hotReplyInfoList.size(), false);
        } else {
            subCommentLayout.setVisibility(View.GONE);
        }
    }

    public void setReplyListener(OnReplyMoreListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Applies a like state and count to the first row whose id matches. Later rows with the same
     * id stay unchanged, and when nothing matches, nothing is redrawn.
     */
    public void updatePraise(long id, boolean isPraise, int praiseNum) {
        boolean found = false;
        for (CommentInfo info : getItems()) {
            if (info.id == id) {
                info.isPraise = isPraise;
                info.praiseNum = praiseNum;
                found = true;
                break;
            }
        }
        if (found) {
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the new reply into a builder with isPraise false and praiseNum 0, puts it first in
     * the parent's hot replies and adds one to replyNum, so a parent with replyNum 2 ends at 3. If
     * no row has that id, the list is left as it is.
     */
    public void addHotReply(long id, CommentInfo info) {
        boolean found = false;
        for (CommentInfo item : getItems()) {
            if (item.id == id) {
                CommentInfo.CommentBuilder builder = new CommentInfo.CommentBuilder();
                builder.setId(info.id);
                builder.setUid(info.uid);
                builder.setPraise(false);
                builder.setName(info.name);
                builder.setHead(info.head);
                builder.setContent(info.content);
                builder.setReplyName(info.replyName);
                builder.setPraiseNum(0);
                builder.setReleaseTms(info.releaseTms);
                item.hotReplyInfoList.add(0, builder);
                item.replyNum++;
                found = true;
                break;
            }
        }
        if (found) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list with a freshly loaded first page; unlike setItems an empty page empties
     * the list.
     */
    public void setData(List<CommentInfo> list) {
        // A null page becomes a new empty list; otherwise the passed list itself becomes the
        // adapter's list.
        items = list == null ? new ArrayList<CommentInfo>() : list;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page.
     */
    public void addData(List<CommentInfo> list) {
        addItems(list);
    }

    public List<CommentInfo> getData() {
        return getItems();
    }

    public int getDataCount() {
        return getDataSize();
    }

    public void clearData() {
        clearItems();
    }

    /**
     * Removes the first row with the comment's id, so a copy of the row's comment works too.
     */
    public void removeComment(CommentInfo info) {
        // The loop stops right after removeItem, so the for-each never steps on over a list that
        // has just changed.
        for (CommentInfo item : getItems()) {
            if (item.id == info.id) {
                removeItem(item);
                break;
            }
        }
    }

    @Override
    public int getItemType(int position, CommentInfo item) {
        return R.layout.item_commnet_list_one;
    }

    /**
     * Runs once SessionManager has confirmed a login, and opens the input bar's menu for the
     * tapped row's comment with the adapter's current mode.
     */
    private static class ReplyClickCallback implements LoginCallback {
        private final ReplyClickListener listener;

        ReplyClickCallback(ReplyClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoggedIn() {
            CommentInputBar action = listener.adapter.actionHandler;
            BaseActivity activity = listener.adapter.activity;
            action.onMenuTarget(activity, listener.info, listener.adapter.mode);
        }
    }

    /**
     * Opens the same menu as a tap, reached from a long press instead.
     */
    private static class ReplyLongClickCallback implements LoginCallback {
        private final ReplyLongClickListener listener;

        ReplyLongClickCallback(ReplyLongClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoggedIn() {
            listener.adapter.actionHandler
                    .onMenuTarget(listener.adapter.activity, listener.info,
                            listener.adapter.mode);
        }
    }

    // 0 lists comments with their hot replies; any other mode lists replies, indented with the replied name
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommentType {
    }

    /**
     * One instance exists per bound row. Its requesting flag keeps a second tap from starting
     * another request until PraiseTask.onComplete clears it.
     */
    private static class PraiseClickListener implements View.OnClickListener {
        private final CommentListAdapter adapter;
        private final CommentInfo info;
        private boolean requesting;

        PraiseClickListener(CommentListAdapter adapter, CommentInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (requesting) {
                return;
            }
            // The tracking type is 2 for a tap on a comment already liked and 1 for one not yet
            // liked.
            int action = info.isPraise ? 2 : 1;
            Map<String, String> params = new HashMap<>();
            params.put("content_id", String.valueOf(info.id));
            params.put("type", String.valueOf(action));
            EventTracker.reportEventWithParams("click_details_comment_like", params);
            // Set before the task is built, so a repeated tap during the request returns early.
            requesting = true;
            new PraiseTask(this, adapter.activity, false);
        }

        private static class PraiseTask extends ActivityTask {
            private final PraiseClickListener listener;

            PraiseTask(PraiseClickListener listener, BaseActivity activity, boolean showProgress) {
                super(activity, showProgress);
                this.listener = listener;
            }

            @Override
            public Object doInBackground() {
                // The first argument is the state the comment should move to: true when it is not
                // yet liked.
                return ApiClient.getInstance()
                        .submitFlag(!listener.info.isPraise, 2,
                                listener.info.id);
            }

            @Override
            public void onSuccess(View v, Object result) {
                // The result is cast to boolean, so doInBackground has to return a Boolean.
                boolean ok = (boolean) result;
                if (ok) {
                    // State and count change together. For example, isPraise false with praiseNum
                    // 5 becomes true with 6, and a second successful tap brings it back to false
                    // with 5.
                    listener.info.isPraise = !listener.info.isPraise;
                    listener.info.praiseNum += (listener.info.isPraise ? 1 : -1);
                    // In mode 1, the comment id, the new isPraise and the new praiseNum are also
                    // posted on the default EventBus.
                    if (listener.adapter.mode == 1) {
                        EventBus.getDefault().post(new MessageEvent2(1012, listener.info.id, listener.info.isPraise,
                                        listener.info.praiseNum));
                    }
                    listener.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete(View v, Object result) {
                // Clearing the flag here, not in onSuccess, lets a new tap through even when the
                // result was false.
                listener.requesting = false;
            }
        }
    }

    /**
     * Every tap is tracked, but the menu opens only when an input bar is set and the login check
     * passes.
     */
    private static class ReplyClickListener implements View.OnClickListener {
        private final CommentListAdapter adapter;
        private final CommentInfo info;

        ReplyClickListener(CommentListAdapter adapter, CommentInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            EventTracker.recordEventWithParam("click_details_comment_reply", "comment_id", String.valueOf(info.id));
            if (adapter.actionHandler != null) {
                SessionManager.getInstance().checkLogin(adapter.activity, new ReplyClickCallback(this));
            }
        }
    }

    /**
     * Follows the same flow as ReplyClickListener for a long press, tracked under its own event
     * name.
     */
    private static class ReplyLongClickListener implements View.OnLongClickListener {
        private final CommentListAdapter adapter;
        private final CommentInfo info;

        ReplyLongClickListener(CommentListAdapter adapter, CommentInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            EventTracker.reportEventWithParam("long_press_details_comment_reply", "comment_id", String.valueOf(info.id));
            if (adapter.actionHandler != null) {
                SessionManager.getInstance().checkLogin(adapter.activity, new ReplyLongClickCallback(this));
            }
            // The long press is consumed when an action bar is set, so on release Android does
            // not also fire the row's click listener.
            return adapter.actionHandler != null;
        }
    }

    /**
     * Bound per row around the parent comment. Its single requesting flag covers likes on all of
     * that row's hot replies, so only one like request per row runs at a time.
     */
    private static class SubCommentActionListener implements VerticalCommentLayout.OnCommentItemClickListener {
        private final CommentListAdapter adapter;
        private final CommentInfo info;
        private boolean requesting;

        public SubCommentActionListener(CommentListAdapter adapter, CommentInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onLikeClick(View v, CommentInfo.CommentBuilder reply, int pos) {
            if (requesting) {
                return;
            }
            int action = reply.isPraise ? 2 : 1;
            Map<String, String> params = new HashMap<>();
            params.put("content_id", String.valueOf(reply.id));
            params.put("type", String.valueOf(action));
            EventTracker.reportEventWithParams("click_details_comment_like", params);
            requesting = true;
            new SubPraiseTask(this, adapter.activity, false, reply);
        }

        @Override
        public void onAvatarClick(View v, CommentInfo.CommentBuilder reply, int pos) {
            EventTracker.recordEventWithParam("click_details_comment_user_head", "uid", String.valueOf(reply.uid));
            NavigationHelper.openUserPage(adapter.activity, reply.uid);
        }

        @Override
        public void onItemLongClick(View v, final CommentInfo.CommentBuilder reply, int pos) {
            // A long press and a tap on a hot reply open the same menu.
            openReplyMenu(reply);
        }

        @Override
        public void onItemClick(View v, final CommentInfo.CommentBuilder reply, int pos) {
            openReplyMenu(reply);
        }

        private void openReplyMenu(final CommentInfo.CommentBuilder reply) {
            if (adapter.actionHandler != null) {
                SessionManager.getInstance().checkLogin(adapter.activity, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        // The menu gets the reply built into a CommentInfo and always mode 1,
                        // whatever the adapter's own mode is.
                        adapter.actionHandler.onMenuTarget(adapter.activity, reply.build(), 1);
                    }
                });
            }
        }

        /**
         * Sends the same request as PraiseTask, but for one hot-reply builder; it updates the
         * builder in place and posts no EventBus event.
         */
        private static class SubPraiseTask extends ActivityTask {
            private final SubCommentActionListener listener;
            private final CommentInfo.CommentBuilder reply;

            SubPraiseTask(SubCommentActionListener listener, BaseActivity activity, boolean showProgress,
                    CommentInfo.CommentBuilder reply) {
                super(activity, showProgress);
                this.listener = listener;
                this.reply = reply;
            }

            @Override
            public Object doInBackground() {
                return ApiClient.getInstance()
                        .submitFlag(!this.reply.isPraise, 2,
                                this.reply.id);
            }

            @Override
            public void onSuccess(View v, Object result) {
                boolean ok = (boolean) result;
                if (ok) {
                    this.reply.isPraise = !this.reply.isPraise;
                    this.reply.praiseNum += (this.reply.isPraise ? 1 : -1);
                    listener.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete(View v, Object result) {
                listener.requesting = false;
            }
        }
    }

    /**
     * Receives the parent comment's id, author uid and author name when that comment's reply count
     * is tapped.
     */
    public interface OnReplyMoreListener {
        void onReplyMore(long parent, long uid, String name);
    }
}
