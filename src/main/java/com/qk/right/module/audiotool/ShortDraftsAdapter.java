/*
 * Binds saved short-audio drafts into a list that uses a single item layout. Each row shows the
 * draft's text, or a dimmed placeholder when the text is empty. When the draft's remark field
 * holds an image path, the row also shows a cover sized for a two-column grid and a relative time
 * label. Tapping a row opens the publish screen with the draft attached. The row's more button
 * reports to an optional listener set through setItemClickListener.
 */
package com.qk.right.module.audiotool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.module.audiotool.v4.ShortAudioV4PublishActivity;

import unnamed.DensityUtils2;
import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.DateUtils;
import unnamed.ShortAudioDrafts;

public class ShortDraftsAdapter extends RecyclerViewAdapter<ShortAudioDrafts> {

    /**
     * Optional; while it is null, taps on a row's more button do nothing.
     */
    public ItemClickListener itemClickListener2;
    /**
     * Same activity handed to the base adapter; kept here to read colours and to start the publish
     * screen.
     */
    public MyActivity activity3;

    public ShortDraftsAdapter(MyActivity activity) {
        super(activity);
        activity3 = activity;
    }

    @Override
    public int getItemType(int viewType, ShortAudioDrafts item) {
        return R.layout.item_garbage_mine;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ShortAudioDrafts item, int position) {
        TextView descTv = (TextView) holder.findView(R.id.content);
        // Null or empty descriptions show a placeholder string, and the branch below gives it the
        // disabled text colour so it reads as a hint rather than content.
        holder.setText3(R.id.content, TextUtils.isEmpty(item.des) ? "说点什么吧..." : item.des);
        if (TextUtils.isEmpty(item.des)) {
            descTv.setTextColor(activity3.getResources().getColor(R.color.text_dis_color));
        } else {
            descTv.setTextColor(activity3.getResources().getColor(R.color.text_primary_color));
        }

        SimpleDraweeView cover = (SimpleDraweeView) holder.findView(R.id.iv_cover);
        if (!TextUtils.isEmpty(item.remark)) {
            // Example: if the 10dp gap converts to 30px on a 1080px-wide screen, each cover is
            // (1080 - 90) / 2 = 495px wide, and a value of 0.75 from getImageRatio makes it 495 /
            // 0.75 = 660px tall.
            int padding = DensityUtils2.dp2px(10f);
            // two columns with three gaps
            float width = (DensityUtils2.getScreenWidth(context) - 3 * padding) / 2;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cover.getLayoutParams();

            layoutParams.width = (int) width;
            layoutParams.height = (int) (width / DensityUtils2.getImageRatio(item.remark));
            cover.setLayoutParams(layoutParams);
            cover.setVisibility(View.VISIBLE);

            ImageUtils.loadImageSized(cover, item.remark, 0, 1);
            // The time label is filled only when there is a cover; the else branch blanks it and
            // hides the cover so a recycled row never keeps an older draft's image or time.
            holder.setText3(R.id.tv_duration, DateUtils.formatSmartTimeLabel(item.createTime, System.currentTimeMillis()));
        } else {
            cover.setVisibility(View.GONE);
            holder.setText3(R.id.tv_duration, "");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_garbage_item");
                Intent intent = new Intent(activity3, ShortAudioV4PublishActivity.class);
                // The draft object itself is put in the intent, so ShortAudioDrafts must be
                // Serializable or Parcelable for this putExtra overload to compile.
                intent.putExtra("shortDrafts", item);
                intent.putExtra("type", 3);
                activity3.startActivity(intent);
            }
        });

        holder.findView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener2) {
                    // The position passed on is the one captured when this row was last bound.
                    itemClickListener2.onItemClick(holder.itemView, item, position);
                }
            }
        });

    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener2 = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, ShortAudioDrafts drafts, int position);
    }
}
