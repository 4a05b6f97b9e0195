/*
 * Shows subtitle effect presets as square cells a quarter of the screen wide. Each cell has a 60dp
 * cover with 5dp rounded corners and a border background when the preset is selected. Binding
 * happens in the two-argument onBindViewHolder, and convert is left empty. selectById keeps a
 * single selection by id and redraws the list.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;

import java.util.List;

import unnamed.DensityUtils2;
import unnamed.ImageUtils;

public class SubtitleEffectAdapter extends RecyclerViewAdapter<SubTitleEffectInfo> {

    public SubtitleEffectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemType(int viewType, SubTitleEffectInfo item) {
        return R.layout.subtitle_effect_item;
    }

    @Override
    public void convert(RecyclerViewHolder holder, SubTitleEffectInfo item, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        SubTitleEffectInfo subTitleEffectInfo = getItem(position);
        FrameLayout imageLayout = (FrameLayout) holder.findView(R.id.llyt_cover);
        final ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
        // Example: a 1080px screenWidth gives 270px cells, with the cover fixed at 60dp inside,
        // which is 180px at a density of 3.
        final int i = DensityUtils2.screenWidth / 4;
        layoutParams.height = i;
        layoutParams.width = i;
        imageLayout.setLayoutParams(layoutParams);
        SimpleDraweeView imageView = (SimpleDraweeView) holder.findView(R.id.simple_drawee_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int imageWH = DensityUtils2.dp2px(60f);
        params.width = imageWH;
        params.height = imageWH;
        imageView.setLayoutParams(params);
        ImageUtils.loadRoundedImage(holder.findView(R.id.simple_drawee_view), subTitleEffectInfo.imgUrl, DensityUtils2.dp2px(5f));
        // The else branch clears the background with 0 so a recycled cell does not keep a previous
        // item's border.
        if (subTitleEffectInfo.selected) {
            holder.findView(R.id.simple_drawee_view).setBackgroundResource(R.drawable.subtitle_effect_border);
        } else {
            holder.findView(R.id.simple_drawee_view).setBackgroundResource(0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Partial binds with payloads are left entirely to the base adapter.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Marks every item whose id equals selectedId and clears all the others, so items sharing an
     * id are all marked; a full list refresh is requested only when at least one item matched.
     */
    public void selectById(int position, long selectedId) {
        boolean selectedChanged = false;
        for (SubTitleEffectInfo info : getItems()) {
            if (info.id == selectedId) {
                info.selected = true;
                selectedChanged = true;
            } else {
                info.selected = false;
            }
        }
        if (selectedChanged) {
            notifyDataSetChanged();
        }
    }
}
