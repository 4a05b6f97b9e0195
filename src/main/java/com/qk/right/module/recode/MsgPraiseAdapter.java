/*
 * Binds praise messages to recycler rows and routes taps on them. Each row shows the avatar, name,
 * content text, a formatted time and an optional cover. Tapping the avatar opens the user's
 * profile. Tapping the row first checks whether the praised target is marked deleted, then loads
 * the audio in the background, posts it as a sticky EventBus event and opens
 * ShortAudioPageActivity. Type 1 records are looked up by their own id and sent with event code 5;
 * all other types are looked up by contentId, carry the record id as commentId and use code 6.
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

// 点赞消息列表
public class MsgPraiseAdapter extends RecyclerViewAdapter<MsgCommentPraiseInfo> {

    public MsgPraiseAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    public int getItemType(int position, MsgCommentPraiseInfo item) {
        // One layout serves every row.
        return R.layout.item_msg_system_praise;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final MsgCommentPraiseInfo item, int position) {
        holder.setText2(R.id.iv_header, item.head);
        holder.setText3(R.id.tv_name, item.name);
        holder.setText3(R.id.tv_content, item.content);
        // Formats tms with formatSmartTimeLabel against the current time from AppPaths.
        holder.setText3(R.id.tv_time, DateUtils.formatSmartTimeLabel(item.tms, AppPaths.getCurrentTime()));

        SimpleDraweeView iv_cover = holder.findView(R.id.iv_cover);
        // Cover visibility is reset either way, because recycled rows may still show an earlier
        // cover.
        if (!TextUtils.isEmpty(item.img)) {
            iv_cover.setVisibility(View.VISIBLE);
            ImageUtils.loadImageWithCorner(iv_cover, item.img);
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
                // The tap is recorded before any check, so taps on deleted targets are counted
                // too.
                EventTracker.recordEventWithParam("click_my_news_details", "type", "点赞");

                if(item.targetDeleted) {  // 内容已经删除
                    ToastUtil.showToast("内容不存在");
                } else {
                    // Type 1 records are resolved by item.id; every other type is resolved by
                    // item.contentId, as in the comment list.
                    if(item.type == 1) {
                        new ActivityTask(activity, false) {

                            @Override
                            public Object doInBackground() {
                                return WorkDataRepository.getInstance().getAudioDetail(item.id, 4);
                            }

                            @Override
                            public void onSuccess(View v, Object result) {
                                // A null result leaves the screen as it is.
                                if(result != null) {
                                    List<ContentBaseInfo> infoList = new ArrayList<>();
                                    ShortAudioInfo model = (ShortAudioInfo) result;
                                    infoList.add(model);
                                    MessageEvent2 msg = new MessageEvent2(1001, 5, 0, infoList);
                                    // Posting sticky before startActivityPage lets the new page
                                    // pick up the event after it registers.
                                    EventBus.getDefault().postSticky(msg);
                                    activity.startActivityPage(ShortAudioPageActivity.class);
                                }
                            }
                        };
                    } else {
                        new ActivityTask(activity, false) {

                            @Override
                            public Object doInBackground() {
                                return WorkDataRepository.getInstance().getAudioDetail(item.contentId, 4);
                            }

                            @Override
                            public void onSuccess(View v, Object result) {
                                if(result != null) {
                                    List<ContentBaseInfo> infoList = new ArrayList<>();
                                    ContentBaseInfo model = (ShortAudioInfo) result;
                                    // The record's id is attached as commentId here, and event
                                    // code 6 differs from the 5 used for type 1 above.
                                    model.commentId = item.id;
                                    infoList.add(model);
                                    MessageEvent2 msg = new MessageEvent2(1001, 6, 0, infoList);
                                    EventBus.getDefault().postSticky(msg);
                                    activity.startActivityPage(ShortAudioPageActivity.class);
                                }
                            }
                        };
                    }
                }
            }
        });
    }
}
