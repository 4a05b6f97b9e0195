/*
 * Grid adapter for background color entries: each cell loads the item's image from its url and
 * gets a border when selected. setSelectedUrl selects each item whose url matches, clears the
 * rest, and redraws only when something matched or was cleared.
 */
package com.qk.right.module.audiotool;

import android.content.Context;

import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.ConfigInfo;

import unnamed.ImageUtils;

/**
 * 更多背景色
 * */

public class ColorAdapter extends RecyclerViewAdapter<ConfigInfo.ColorInfo> {

    public ColorAdapter(Context context, int type) {
        super(context);
    }

    @Override
    public int getItemType(int i, ConfigInfo.ColorInfo colorInfo) {
        return R.layout.rv_item_color1;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ConfigInfo.ColorInfo item, int pos) {}

    /**
     * Binding is done here rather than in convert, which is left empty.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ConfigInfo.ColorInfo item = getItem(position);
        ImageUtils.loadImageNoPlaceholder(holder.findView(R.id.fl_layoutern),item.url); // 背景色
        if (item.isSelected) {
            holder.findView(R.id.fl_layoutern).setBackgroundResource(R.drawable.border);
        } else {
            holder.findView(R.id.fl_layoutern).setBackgroundResource(0);
        }
    }

    public void setSelectedUrl(int position, String url) {
        boolean update = false;
        // Each item's url must be non-null, since equals is called on it, and duplicate urls all
        // become selected. Example: A selected, B not, url of B: A is cleared, B is set, one
        // redraw.
        for (ConfigInfo.ColorInfo info : getItems()) {
            if (info.url.equals(url)) {
                update = true;
                info.isSelected = true;
            } else {
                update |= info.isSelected;
                info.isSelected = false;
            }
        }
        // Redraws when some item matched or a previously selected item was cleared.
        if (update) {
            notifyDataSetChanged();
        }
    }
}
