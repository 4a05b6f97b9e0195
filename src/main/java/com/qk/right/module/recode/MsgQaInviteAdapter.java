/*
 * Binds question-and-answer invitations to recycler rows. Each row shows the inviter's avatar, an
 * invite line with the inviter's name, the question title, a formatted time and the first image as
 * a cover.
 */
package com.qk.right.module.recode;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.QAInfo;

import unnamed.AppPaths;
import unnamed.DateUtils;
import unnamed.ImageUtils;

// 问答邀请列表
public class MsgQaInviteAdapter extends RecyclerViewAdapter<QAInfo> {

    /**
     * The constructor is protected, so only subclasses and classes in this package can create the
     * adapter.
     */
    protected MsgQaInviteAdapter() {
        super((Context) null);
    }

    @Override
    public int getItemType(int position, QAInfo item) {
        // Every row uses the invite layout.
        return R.layout.item_msg_qa_invite;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final QAInfo item, int position) {
        holder.setText2(R.id.iv_header, item.head);

        holder.setText3(R.id.tv_invite_name, item.name + " 邀请你回答:");
        holder.setText3(R.id.tv_invite_title, item.title);
        holder.setText3(R.id.tv_invite_time, DateUtils.formatSmartTimeLabel(item.tms, AppPaths.getCurrentTime()));

        SimpleDraweeView iv_cover = holder.findView(R.id.iv_cover);
        // Shows the first image only when the list exists and is non-empty; otherwise the cover is
        // hidden so recycled rows drop old images.
        if (item.imageList != null && item.imageList.size() > 0) {
            ImageUtils.loadImageWithCorner(iv_cover, item.imageList.get(0));
            iv_cover.setVisibility(View.VISIBLE);
        } else {
            iv_cover.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

}
