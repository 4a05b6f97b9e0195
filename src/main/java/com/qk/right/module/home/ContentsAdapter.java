/*
 * Adapter for the audio cards, shared by several screens and told apart by an int type;
 * HomeFollowFragment uses type 2. convert binds each card's name or head, a cover sized for a
 * two-column grid, the play icon, the selection check and the praise button. It attaches an
 * AudioItemClickListener and a PraiseClickListener, which read type, userId and selectionListener
 * back from this adapter. Selection mode is kept per item: showDeleted controls whether the check
 * icon is shown and choosed holds the choice. setSelectionMode and removeItemsById reset these
 * flags across the list.
 */
package com.qk.right.module.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.ContentBaseInfo;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppActions;
import unnamed.CollectionUtils;
import unnamed.DensityUtils2;
import unnamed.ImageUtils;

public class ContentsAdapter extends RecyclerViewAdapter<ShortAudioInfo> {
    /**
     * Stays 0 with the two-argument constructor. The click listeners compare it with
     * MyInfo.getUid() to tell the user's own list from someone else's.
     */
    public long userId;
    public int type;
    public SelectionListener selectionListener;

    public ContentsAdapter(BaseActivity activity, int type) {
        super(activity);
        userId = 0L;
        this.type = type;
    }

    /**
     * 供同包的点击监听器取得宿主 Activity
     */
    static BaseActivity activityOf(ContentsAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Every item gets showDeleted and choosed cleared, including the items that stay, so the list
     * leaves selection mode. Matching items are collected first and removed in one call, and only
     * if at least one matched.
     */
    public void removeItemsById(List<Long> itemsId) {
        List<ShortAudioInfo> result = new ArrayList<>();
        for (ShortAudioInfo item : getItems()) {
            item.setShowDeleted(false);
            item.setChoosed(false);
            if (itemsId.contains(item.id)) {
                result.add(item);
            }
        }
        if (!CollectionUtils.isEmpty(result)) {
            removeItems(result);
        }
    }

    public ContentsAdapter(BaseActivity activity, int type, long userId) {
        super(activity);
        this.type = type;
        this.userId = userId;
    }

    @Override
    public int getItemType(int position, ShortAudioInfo item) {
        // Every position uses the same item layout.
        return R.layout.item_audio_layout;
    }

    @Override
    public void convert(final RecyclerViewHolder holder, final ShortAudioInfo info, final int position) {
        // On a type-3 list, the user's own items show a formatted read count in the name slot and
        // a fixed image behind the head view, in place of the author's name and head.
        if (type == 3 && info.uid == MyInfo.getUid()) {
            holder.setText3(R.id.tv_content_name, AppActions.formatCountOrZero(info.readNum));
            holder.findView(R.id.iv_head).setBackgroundResource(R.drawable.img_collect_menying);
        } else {
            holder.setText3(R.id.tv_content_name, info.name);
            holder.setText2(R.id.iv_head, info.head);
        }
        holder.setText3(R.id.tv_content_des, info.des);
        final ImageView audio_pic = (SimpleDraweeView) holder.findView(R.id.iv_audio_cover);
        if (!CollectionUtils.isEmpty(info.imageList)) {
            // Three gaps (left, middle, right) are removed before halving into two columns. For
            // example, with a 1080 px screen and 10dp = 30 px, the width is (1080 − 90) / 2 = 495
            // px.
            int padding = DensityUtils2.dp2px(10.0F);
            int imageWidth = (DensityUtils2.getScreenWidth(this.activity) - 3 * padding) / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) audio_pic.getLayoutParams();
            params.width = imageWidth;
            float ratio = DensityUtils2.getImageRatio(info.coverUrl);
            // Height follows the cover URL's ratio, plus the value returned by the first image's
            // getRandom(). For example, with width 495 and ratio 1.5, the base height is 330
            // before that addition.
            params.height = (int) ((float) imageWidth / ratio) + info.imageList.get(0).getRandom();
            audio_pic.setLayoutParams(params);
            audio_pic.setVisibility(View.VISIBLE);
            ImageUtils.loadImageWithSize(audio_pic, info.coverUrl, 0, 1);
        } else {
            audio_pic.setVisibility(View.GONE);
        }
        // The play icon appears only when the item has a non-empty audio URL.
        holder.findView(R.id.iv_play).setVisibility(TextUtils.isEmpty(info.audioUrl) ? View.GONE : View.VISIBLE);
        View selectIv = holder.findView(R.id.iv_select);
        final ImageView checkView = (ImageView) selectIv;
        // The check icon is shown only while the item is in selection mode. Its own tap toggles
        // choosed in the same way AudioItemClickListener does for type 8.
        checkView.setVisibility(info.isShowDeleted() ? View.VISIBLE : View.GONE);
        checkView.setImageResource(info.isChoosed() ? R.drawable.icon_choosed_sel : R.drawable.icon_unchoosed);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setChoosed(!info.isChoosed());
                checkView.setImageResource(info.isChoosed() ? R.drawable.icon_choosed_sel : R.drawable.icon_unchoosed);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(info.isChoosed());
                }
            }
        });
        // This adapter is passed as the recyclerAdapter argument, so a successful praise request
        // refreshes the whole list rather than only the TextView.
        bindPraise(this.activity, this, holder, info, position);
        // A new listener is made on every bind, capturing the current position and this row's
        // check view.
        holder.itemView.setOnClickListener(new AudioItemClickListener(this, position, info, checkView));
    }

    /**
     * Returns at once for a null holder. The tv_like view shows the formatted count and is
     * selected when the item is praised. A non-null adapter argument makes PraiseRequest refresh
     * through notifyDataSetChanged.
     */
    public void bindPraise(final BaseActivity activity, final RecyclerViewAdapter adapter, final RecyclerViewHolder holder, final ContentBaseInfo info, final int position) {
        if (holder == null) {
            return;
        }
        final TextView praise_tv = (TextView) holder.itemView.findViewById(R.id.tv_like);
        praise_tv.setText(AppActions.formatLikeCount(info.praiseNum));
        praise_tv.setSelected(info.isPraise);
        praise_tv.setOnClickListener(new PraiseClickListener(this, info, position, activity, adapter, praise_tv));
    }

    /**
     * Updates only the first item whose id matches; an unknown id changes nothing. A match
     * triggers a full list refresh.
     */
    public void updatePraise(long id, boolean isPraise, int likes) {
        ContentBaseInfo target = null;
        boolean found = false;
        for (ShortAudioInfo item : this.getItems()) {
            if (item.id == id) {
                target = item;
                found = true;
                break;
            }
        }
        if (found) {
            target.isPraise = isPraise;
            target.praiseNum = likes;
            int idx = this.getItems().indexOf(target);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Removes only the first item with the given id; nothing happens when no item matches.
     */
    public void removeById(long id) {
        ShortAudioInfo target = null;
        boolean found = false;
        for (ShortAudioInfo item : this.getItems()) {
            if (item.id == id) {
                target = item;
                found = true;
                break;
            }
        }
        if (found && target != null) {
            this.removeItem(target);
        }
    }

    /**
     * Turning the mode on shows the check icon on all items. Turning it off hides the icons and
     * clears every choice. The full refresh makes convert rebind each row's icon.
     */
    public void setSelectionMode(boolean bool) {
        if (bool) {
            for (ShortAudioInfo item : getItems()) {
                item.setShowDeleted(true);
            }
        } else {
            for (ShortAudioInfo item : getItems()) {
                item.setShowDeleted(false);
                item.setChoosed(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Receives the new chosen state of the item just toggled, not a count of chosen items.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean selected);
    }
}
