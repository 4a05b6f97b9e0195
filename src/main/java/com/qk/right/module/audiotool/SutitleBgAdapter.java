/*
 * Shows ConfigInfo.PureInfo items as square thumbnail cells, each a FrameLayout a quarter of the
 * screen wide holding a 62dp image. The "local_url" entry shows the add_picture drawable with its
 * delete label visible; any other entry loads its url as a rounded image. Selection is kept in
 * each item's isSelected flag: setSelectedUrl rewrites the flags, and binding turns them into a
 * background drawable. All binding happens in onBindViewHolder, and convert does nothing.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.ConfigInfo;

import unnamed.DensityUtils2;
import unnamed.ImageUtils;

public class SutitleBgAdapter extends RecyclerViewAdapter<ConfigInfo.PureInfo> {

    public SutitleBgAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemType(int viewType, ConfigInfo.PureInfo data) {
        // Every item uses this one layout, whatever viewType or data it has.
        return R.layout.item_thumb_leyout;
    }

    @Override
    public void convert(RecyclerViewHolder helper, ConfigInfo.PureInfo info, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        ConfigInfo.PureInfo data = getItem(position);

            FrameLayout frameLayout = (FrameLayout) holder.findView(R.id.fl_thumb);
            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
            // Width and height both take a quarter of the screen width, so the cell is square; for
            // example, a 1080 px screen gives 270 px cells.
            lp.width = lp.height = DensityUtils2.screenWidth / 4;
            frameLayout.setLayoutParams(lp);
            SimpleDraweeView iv = (SimpleDraweeView) holder.findView(R.id.iv_thumb);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) iv.getLayoutParams();
            lp2.width = DensityUtils2.dp2px(62.0F);
            lp2.height = DensityUtils2.dp2px(62.0F);
            iv.setLayoutParams(lp2);
            TextView tvThumb = (TextView) holder.findView(R.id.tv_thumb_delete);
            // The url is read with equals on the item's own field, so an item whose url is null
            // throws here.
            if (data.url.equals("local_url")) {
                iv.setImageResource(R.drawable.add_picture);
                tvThumb.setVisibility(View.VISIBLE);
            } else {
                ImageUtils.loadRoundedImage(holder.findView(R.id.iv_thumb), data.url, DensityUtils2.dp2px(5.0F));
                tvThumb.setVisibility(View.GONE);
            }

            if (data.isSelected) {
                holder.findView(R.id.iv_thumb).setBackgroundResource(R.drawable.shape_bg_thumb_nails);
            } else {
                // Holders are recycled, so the highlight must be cleared explicitly; otherwise a
                // reused view would keep the background of a selected item it showed before.
                holder.findView(R.id.iv_thumb).setBackgroundResource(0);
            }
    }

    /**
     * pos is not used. Selection is matched by url, so every item with an equal url is marked and
     * all others are cleared. A redraw is requested when an item matched or a selected one was
     * cleared.
     */
    public void setSelectedUrl(int pos, String url) {
        boolean bl = false;
        for (ConfigInfo.PureInfo info : getItems()) {
            // A null url argument matches no item, so every flag is cleared and a redraw happens
            // only if something had been selected.
            if (info.url.equals(url)) {
                info.isSelected = true;
                bl = true;
            } else {
                bl |= info.isSelected;
                info.isSelected = false;
            }
        }
        if (bl) {
            notifyDataSetChanged();
        }
    }
}
