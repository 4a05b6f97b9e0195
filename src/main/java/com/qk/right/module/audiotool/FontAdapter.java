/*
 * Shows font choices as cover images: position 0 shows a fixed "none" icon plus a hint text, other
 * positions load the item's bgUrl with rounded corners, and selected items get a border
 * background. selectByUrl selects by the item's url, not the bgUrl used for the picture, then
 * redraws the list.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.ConfigInfo;

import unnamed.DensityUtils2;
import unnamed.ImageUtils;

public class FontAdapter extends RecyclerViewAdapter<ConfigInfo.FontInfo> {

    public FontAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemType(int position, ConfigInfo.FontInfo fontInfo) {
        return R.layout.item_sound_font;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ConfigInfo.FontInfo fontInfo, int index) {

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int pos) {
        ConfigInfo.FontInfo item = getItem(pos);

        if (pos == 0) {
            holder.findView(R.id.text_hint).setVisibility(View.VISIBLE);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.findView(R.id.cover_img);
            simpleDraweeView.setImageResource(R.mipmap.icon_font_none);
        } else {
            // Hiding the hint is needed because a recycled row that once held position 0 would
            // otherwise keep it visible.
            holder.findView(R.id.text_hint).setVisibility(View.GONE);
            // The corner radius is 5 dp converted to pixels for the current screen.
            ImageUtils.loadRoundedImage(holder.findView(R.id.cover_img), item.bgUrl, DensityUtils2.dpToPx(5.0F));
        }
        if (item.isSelected) {
            holder.findView(R.id.cover_img).setBackgroundResource(R.mipmap.icon_text_border);
        } else {
            holder.findView(R.id.cover_img).setBackgroundResource(0);
        }
    }

    public void selectByUrl(int index, String url) {
        boolean isNeedRefresh = false;
        for (ConfigInfo.FontInfo fontInfo : getItems()) {
            // Every item's url must be non-null, since equals is called on it; several matches
            // would all be selected.
            if (fontInfo.url.equals(url)) {
                fontInfo.isSelected = true;
                isNeedRefresh = true;
            } else {
                fontInfo.isSelected = false;
            }
        }

        if (isNeedRefresh) {
            notifyDataSetChanged();
        }
    }
}
