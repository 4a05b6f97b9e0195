/*
 * Shows contour options as image cells in a list: position 0 always shows a fixed "none" icon,
 * every other position loads its item's url as an image, and a selected item gets a border behind
 * its image. selectByUrl moves the selection by url and redraws the whole list.
 */
package com.qk.right.module.audiotool;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.ConfigInfo;

import unnamed.ImageUtils;

public class ContourAdapter extends RecyclerViewAdapter<ConfigInfo.ContourInfo> {

    public ContourAdapter(Context context, int i) {
        super(context);
    }

    @Override
    public int getItemType(int position, ConfigInfo.ContourInfo contourInfo) {
        // Every item uses the same layout, so there is a single view type.
        return R.layout.item_sound_bg;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ConfigInfo.ContourInfo contourInfo, int index) {

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int pos) {
        ConfigInfo.ContourInfo item = getItem(pos);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.findView(R.id.cover_img);
        // Position 0 ignores its item's url and shows the local icon instead.
        if (pos == 0) {
            simpleDraweeView.setImageResource(R.mipmap.icon_waveforn_none);
        } else {
            ImageUtils.loadImageNoPlaceholder(holder.findView(R.id.cover_img), item.url);
        }
        if (item.isSelected) {
            holder.findView(R.id.cover_img).setBackgroundResource(R.mipmap.icon_text_border);
        } else {
            // Resource 0 removes the border, so a recycled cell does not keep a previous item's
            // selection.
            holder.findView(R.id.cover_img).setBackgroundResource(0);
        }
    }

    public void selectByUrl(int index, String url) {
        boolean isNeedRefresh = false;
        for (ConfigInfo.ContourInfo contourInfo : getItems()) {
            if (contourInfo.url.equals(url)) {
                contourInfo.isSelected = true;
                isNeedRefresh = true;
            } else {
                contourInfo.isSelected = false;
            }
        }

        if (isNeedRefresh) {
            notifyDataSetChanged();
        }
    }
}
