/*
 * Shows downloadable sound effects as square cells, each a quarter of the screen wide, with a
 * cover, a name and a download indicator driven by download_state: 0 shows the not-downloaded
 * badge, 1 shows a progress spinner, and 2 shows neither. All binding happens in onBindViewHolder,
 * and convert is left empty. A partial bind with an integer payload of 1 refreshes only the
 * indicators, so a download-state change does not reload the cover or the name.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;

import java.util.List;

import unnamed.DensityUtils2;
import unnamed.ImageUtils;

public class SoundEffectAdapter extends RecyclerViewAdapter<SoundEffectInfo> {
    public SoundEffectAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        SoundEffectInfo soundEffectInfo = getItem(position);

        LinearLayout imageLayout = (LinearLayout) holder.findView(R.id.llyt_cover);
        final ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
        // Example: with a screenWidth of 1080px, every cell is forced to 270 x 270px, whatever the
        // layout file declares.
        layoutParams.height = DensityUtils2.screenWidth / 4;
        layoutParams.width = DensityUtils2.screenWidth / 4;
        imageLayout.setLayoutParams(layoutParams);

        // Both indicators are hidden first so a recycled cell never keeps the previous item's
        // indicator; state 2, or any other value, leaves both hidden.
        holder.findView(R.id.ll_no_download).setVisibility(View.INVISIBLE);
        holder.findView(R.id.ic_download_progress_bar).setVisibility(View.INVISIBLE);
        if (soundEffectInfo.download_state == 0) {
            holder.findView(R.id.ll_no_download).setVisibility(View.VISIBLE);
        } else if (soundEffectInfo.download_state == 1) {
            holder.findView(R.id.ic_download_progress_bar).setVisibility(View.VISIBLE);
        }

        // The placeholder is set before the load starts so the cell shows the default cover while
        // the image is fetched.
        ImageUtils.setPlaceholderImage(holder.findView(R.id.iv_sound_cover), R.drawable.default_cover);
        ImageUtils.loadImage(holder.findView(R.id.iv_sound_cover), soundEffectInfo.imgUrl);
        holder.setText3(R.id.title_first, soundEffectInfo.name);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which goes through the two-argument overload
        // above.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            SoundEffectInfo info = getItem(position);
            // Only the first payload is read, and it must be an Integer because it is unboxed
            // straight to int; any further payloads in the same pass are ignored.
            Object payload = payloads.get(0);
            int state = (int) payload;
            Log.i("sfxdebug", "onBindViewHolder " + position + " " + state);

            if (state == 1) {
                // On state 1 the badge is hidden and the spinner shown; on state 2 only the
                // spinner is hidden and the badge is left as it is.
                if (info.download_state == 1) {
                    holder.findView(R.id.ll_no_download).setVisibility(View.INVISIBLE);
                    holder.findView(R.id.ic_download_progress_bar).setVisibility(View.VISIBLE);
                } else if (info.download_state == 2) {
                    holder.findView(R.id.ic_download_progress_bar).setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    public int getItemType(int viewType, SoundEffectInfo item) {
        return R.layout.sound_effect_item;
    }

    @Override
    public void convert(RecyclerViewHolder holder, SoundEffectInfo item, int position) {

    }
}
