/*
 * Binds the rows of a fans or followees list: each bind fills avatar, name and note, makes the
 * whole row open the user's page, and either wires a follow button or hides it. The follow button
 * gets a FollowClickListener holding this adapter, the row's data object and a holder of its
 * views, so the later success tasks change both the data and the button of that same row.
 */
package com.qk.right.module.me;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.MyListView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.MyFansNewInfo;

import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.NavigationHelper;

public class MyFansRecyclerAdapter extends RecyclerViewAdapter<MyFansNewInfo.FansClass> {

    /**
     * Read on every bind; false hides the follow button on each row.
     */
    public boolean showFollowButton;
    /**
     * 1 selects the fans-list analytics event names; other values select the follow-list names.
     */
    public int listType;

    public MyFansRecyclerAdapter(MyActivity activity, boolean showFollowButton, int listType) {
        super(activity);
        this.showFollowButton = showFollowButton;
        this.listType = listType;
    }

    /**
     * These static accessors let the follow listener and callback reach the list type and the
     * hosting activity.
     */
    public static int getListType(MyFansRecyclerAdapter adapter) {
        return adapter.listType;
    }

    public static BaseActivity getAttentionActivity(MyFansRecyclerAdapter adapter) {
        return adapter.activity;
    }

    public static BaseActivity getFollowActivity(MyFansRecyclerAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public void convert(RecyclerViewHolder holder, MyFansNewInfo.FansClass fansInfo, int position) {
        // A new holder is made on each bind, so it refers only to this row's current views and is
        // captured by the follow listener below.
        final FansViewHolder fansHolder = new FansViewHolder();
        final View container = holder.findView(R.id.ll_fans_item);
        fansHolder.avatar = (SimpleDraweeView) holder.findView(R.id.iv_avatar);
        fansHolder.name = (TextView) holder.findView(R.id.tv_name);
        final TextView sex = (TextView) holder.findView(R.id.tv_gender);
        final TextView age = (TextView) holder.findView(R.id.tv_age);
        final MyListView flagContainer = (MyListView) holder.findView(R.id.lv_flag);
        final TextView emotion = (TextView) holder.findView(R.id.tv_emotion);
        fansHolder.note = (TextView) holder.findView(R.id.tv_note);
        final View line = holder.findView(R.id.line);
        fansHolder.note.setText(fansInfo.note);
        ImageUtils.loadSexHeadImage(fansHolder.avatar, fansInfo.head, fansInfo.gender);
        fansHolder.name.setText(fansInfo.name);

        holder.setOnClickListener2(R.id.lay_container, new View.OnClickListener() {//点击整个条目
            @Override
            public void onClick(View view) {
                if (listType == 1) {
                    EventTracker.recordEventWithParam("click_my_fans_user_message", "uid", String.valueOf(fansInfo.uid));
                } else {
                    EventTracker.recordEventWithParam("click_my_follow_user_message", "uid", String.valueOf(fansInfo.uid));
                }

                NavigationHelper.toUserPage(activity, fansInfo.uid);
            }
        });

        if (showFollowButton) {
            fansHolder.followButton = (TextView) holder.findView(R.id.btn_follow);
            // Status 1 shows the follow label; any other status shows the followed label, while
            // only status 2 marks the button selected.
            fansHolder.followButton.setText(fansInfo.flowed == 1 ? "关注" : "已关注");
            fansHolder.followButton.setSelected(fansInfo.flowed == 2);
            fansHolder.followButton.setOnClickListener(new FollowClickListener(this, fansInfo, fansHolder));
        } else {
            // INVISIBLE rather than GONE, so the button keeps its space in the row layout.
            View noShowFollowButton = holder.findView(R.id.btn_follow);
            noShowFollowButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Every item with a matching uid is updated, so duplicate entries stay in step; the list is
     * redrawn only when at least one item matched, and an unknown uid changes nothing.
     */
    public void updateFlowStatus(long uid, int targetStatus) {
        boolean isChanged = false;
        for (MyFansNewInfo.FansClass fc : getItems()) {
            if (fc.uid == uid) {
                fc.flowed = targetStatus;
                isChanged = true;
            }
        }

        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemType(int position, MyFansNewInfo.FansClass bean) {
        return R.layout.item_fans;
    }

    /**
     * Holder for one bound row; followButton stays null when follow buttons are hidden.
     */
    public static class FansViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView followButton;
        public TextView note;
    }
}
