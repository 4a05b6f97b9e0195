/*
 * Lists comment rows top to bottom in a vertical LinearLayout, each inflated from
 * story_comment_item_layout and filled by bindItem with avatar, text, author or reply line,
 * relative time and like count. setComments drives the flow: it clears or keeps existing rows,
 * then for each index rebinds an existing child, or checks the weak pool, or inflates a new row,
 * inserting it with itemParams so rows after the first get a top gap. Taps on the like count,
 * avatar and reply icon, and long presses on the reply icon, go to the OnCommentItemClickListener
 * with the position held by this layout.
 */
package com.qk.right.view.commentLayout;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.R;
import com.qk.right.info.CommentInfo;

import java.util.List;

import unnamed.AppActions;
import unnamed.AppPaths;
import unnamed.DateUtils;
import unnamed.DensityUtils2;
import unnamed.ImageUtils;
import unnamed.OnFooterClickListener;
import unnamed.WeakObjectPool;

public class VerticalCommentLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {

    public LinearLayout.LayoutParams itemLayoutParams;
    public List<CommentInfo.CommentBuilder> comments;
    public int itemSpacing;
    public WeakObjectPool<View> recycler;

    /**
     * Position of this whole comment block, set through setPosition; every row's handlers report
     * this value, read at click time, not the row's own index.
     */
    public int position;
    public int totalCount = 0;
    public OnCommentItemClickListener itemClickListener;

    public int getPosition() {
        return position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setOnCommentItemClickListener(OnCommentItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public VerticalCommentLayout(Context context) {
        super(context);
        init();
    }


    public final void init() {
        setOrientation(LinearLayout.VERTICAL);
        // 2 dp converted to pixels; itemParams scales it by 1.2 for the gap between rows.
        itemSpacing = DensityUtils2.dpToPx(2.0F);
        recycler = new WeakObjectPool<View>();
        setOnHierarchyChangeListener(this);
    }

    public VerticalCommentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalCommentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setComments(List<CommentInfo.CommentBuilder> comments, int totalCount, boolean isLoadMore) {
        if (comments == null) {
            return;
        }
        this.comments = comments;
        int count = getChildCount();

        // A fresh load drops all rows, while load-more keeps them so they are rebound in place.
        // After clearing, count still holds the old size, but getChildAt returns null for the
        // removed indexes, so every row takes the pool or inflation path.
        if (!isLoadMore && count > 0) {
            removeViewsInLayout(0, count);
        }
        // Only as many rows as the list holds are built: with 5 comments and totalCount 8, the
        // loop runs 5 times. The parameter shadows the totalCount field, which stays unchanged
        // here.
        if (totalCount > comments.size()) {
            totalCount = comments.size();
        }
        for (int i = 0; i < totalCount; i++) {
            View view = i < count ? getChildAt(i) : null;
            CommentInfo.CommentBuilder comment = comments.get(i);
            if (view == null) {
                view = recycler.acquire();
                if (view == null) {
                    // addViewInLayout with preventRequestLayout true skips a layout pass per row;
                    // the single requestLayout after the loop covers every insertion.
                    addViewInLayout(getItemView(comment, i), i, itemParams(i), true);
                } else {
                    addItemView(view, comment, i);
                }
            } else {
                rebindItem(view, comment, i);
            }
        }
        requestLayout();
    }

    public final void rebindItem(View view, CommentInfo.CommentBuilder item, int position) {
        bindItem(view, item);
    }

    /**
     * Inserts a freshly inflated and bound row at the given index with that index's spacing.
     */
    public final void addItemView(View view, CommentInfo.CommentBuilder item, int position) {
        View itemView = getItemView(item, position);
        addViewInLayout(itemView, position, itemParams(position), true);
    }

    public final View getItemView(CommentInfo.CommentBuilder item, int position) {
        return inflateItem(item, position);
    }

    public final View inflateItem(CommentInfo.CommentBuilder item, int position) {
        View view = View.inflate(getContext(), R.layout.story_comment_item_layout, null);
        bindItem(view, item);
        return view;
    }

    public final LinearLayout.LayoutParams itemParams(int i) {
        // The template params are built once on first use and then copied for each row.
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // each child gets its own copy so the top margin only applies to items after the first
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemLayoutParams);
        if (comments != null && i > 0) {
            // With itemSpacing at 6 px, rows after the first get a top margin of (int) 7.2 = 7 px.
            params.topMargin = (int) (itemSpacing * 1.2f);
        }

        return params;
    }

    public final void bindItem(View view, final CommentInfo.CommentBuilder comment) {
        SimpleDraweeView header = view.findViewById(R.id.my_header);
        TextView content = view.findViewById(R.id.comment_content);
        TextView name = view.findViewById(R.id.comment_name);
        TextView releaseTms = view.findViewById(R.id.comment_release_Tms);
        TextView up = view.findViewById(R.id.comment_up);
        View replyIcon = view.findViewById(R.id.comment_reply_icon);

        ImageUtils.loadHeadImage(header, comment.head);
        content.setText(comment.content);
        // With a reply target the name reads as the reply prefix, the target's name, a full-width
        // colon and the author; the span from index 2 to replyName.length() + 2 greys out just the
        // target's name, e.g. indexes 2 to 5 for a three-letter name.
        if (TextUtils.isEmpty(comment.replyName)) {
            name.setText(comment.name);
        } else {
            SpannableString ss = new SpannableString("回复" + comment.replyName + "：" + comment.name);
            ss.setSpan(new ForegroundColorSpan(0xff999999), 2,
                    comment.replyName.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            name.setText(ss);
        }
        releaseTms.setText(DateUtils.formatSmartTimeLabel(comment.releaseTms, AppPaths.getCurrentTime()));
        up.setText(AppActions.formatLikeCount(comment.praiseNum));
        // The like view's selected state mirrors isPraise.
        up.setSelected(comment.isPraise);

        // Each handler calls itemClickListener without a null check, so a listener must be set
        // before any row is tapped.
        up.setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                itemClickListener.onLikeClick(v, comment, position);
            }
        });
        // 头像
        header.setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                itemClickListener.onAvatarClick(v, comment, position);
            }
        });
        //评论操作

        replyIcon.setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                itemClickListener.onItemClick(v, comment, position);
            }
        });
        replyIcon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(v, comment, position);
                // Returning true consumes the long press, so lifting the finger does not also
                // fire the click listener and call onItemClick.
                return true;
            }
        });
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

    }


    /**
     * Callbacks receive the tapped view, the bound comment and this layout's position field.
     */
    public interface OnCommentItemClickListener {
        void onItemClick(View view, CommentInfo.CommentBuilder comment, int position);

        void onItemLongClick(View view, CommentInfo.CommentBuilder comment, int position);

        void onAvatarClick(View v, CommentInfo.CommentBuilder comment, int position);

        void onLikeClick(View v, CommentInfo.CommentBuilder comment, int position);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }
}
