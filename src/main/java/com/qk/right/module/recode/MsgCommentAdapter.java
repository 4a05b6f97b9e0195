/*
 * Binds comment messages to rows of a recycler list and handles taps on them. Each row shows the
 * sender's avatar, name, comment text, a label chosen from the record's type, a time and an
 * optional cover image. Tapping the avatar opens that user's profile. Tapping the row loads the
 * commented audio in the background, hands it to ShortAudioPageActivity through a sticky EventBus
 * event, and then opens that page. Rows whose comment is marked deleted only show a toast.
 */
package com.qk.right.module.recode;

import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ContentBaseInfo;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.module.community.ShortAudioPageActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityTask;
import unnamed.AppPaths;
import unnamed.DateUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.MessageEvent2;
import unnamed.NavigationHelper;
import unnamed.OnFooterClickListener;
import unnamed.ToastUtil;
import unnamed.WorkDataRepository;

// 评论列表
public class MsgCommentAdapter extends RecyclerViewAdapter<MsgCommentPraiseInfo> {

    public MsgCommentAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    public int getItemType(int position, MsgCommentPraiseInfo item) {
        // Every row uses the same layout, whatever its position or type.
        return R.layout.item_msg_system_comment_praise;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final MsgCommentPraiseInfo item, int position) {
        holder.setText2(R.id.iv_header, item.head);
        holder.setText3(R.id.tv_name, item.name);
        holder.setText3(R.id.tv_content, item.content);
        holder.setText3(R.id.tv_des, item.des);
        // Any type other than 1 or 2 keeps this generic reply label.
        String type = "回复了你";
        switch (item.type) {
            case 1:
                type = "评论了你的作品";
                break;
            case 2:
                type = "回复了你的评论";
                break;
        }
        // This writes to the same view as item.des above, so the type label is what stays shown.
        holder.setText3(R.id.tv_des, type);
        // The record's tms is formatted against the current time that AppPaths returns.
        holder.setText3(R.id.tv_time, DateUtils.formatRelativeTime(item.tms, AppPaths.getCurrentTime()));

        SimpleDraweeView iv_cover = holder.findView(R.id.iv_cover);
        // Visibility is set in both branches because row views are recycled and may still hold the
        // previous item's cover.
        if (!TextUtils.isEmpty(item.img)) {
            ImageUtils.loadImageWithCorner(iv_cover, item.img);
            iv_cover.setVisibility(View.VISIBLE);
        } else {
            iv_cover.setVisibility(View.GONE);
        }

        holder.findView(R.id.iv_header).setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                NavigationHelper.navigateToProfile(activity, item.uid);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEventWithParam("click_my_news_details", "type", "评论");
                if(item.commentDeleted) {
                    ToastUtil.showToast("该评论已经删除");
                    return;
                }
                new ActivityTask(activity, false) {

                    @Override
                    public Object doInBackground() {
                        // Runs off the main thread and looks the work up by contentId, which is
                        // the item the comment belongs to, not by the comment's own id.
                        return WorkDataRepository.getInstance().getAudioDetail(item.contentId, 4);
                    }

                    @Override
                    public void onSuccess(View v, Object result) {
                        if(result != null) {
                            List<ContentBaseInfo> infoList = new ArrayList<>();
                            ShortAudioInfo model = (ShortAudioInfo) result;
                            // Attaches this comment's id to the loaded audio before it is handed
                            // on.
                            model.commentId = item.id;
                            infoList.add(model);
                            MessageEvent2 msg = new MessageEvent2(1001, 6, 0, infoList);
                            // The event is posted as sticky before the page starts, so the new
                            // activity can still receive it when it registers later. A null result
                            // skips both steps.
                            EventBus.getDefault().postSticky(msg);
                            activity.startActivityPage(ShortAudioPageActivity.class);
                        }
                    }
                };
            }
        });
    }

}
