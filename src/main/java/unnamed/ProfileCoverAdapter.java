/*
 * Adapter that feeds a list of cover choices. setCovers replaces the backing list and
 * setSelectedUrl replaces the url in use; both redraw every row. getView builds each row in code
 * only when there is no view to recycle. It keeps the row's three views in a ViewHolder on the
 * row's tag, then binds the cover, tag image, badge and click listener on every call.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.module.profile.ProfileCoverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the covers to choose from: each row shows the cover image (16:9), its tag image in the
 * top left corner and, on the cover in use (selected url), a "使用中" badge. A tap on a row reports
 * its position to the listener (ItemClickListener.onItemClick(position, 0)).
 */
public class ProfileCoverAdapter extends BaseAdapter {

    public final BaseActivity activity;
    public final ItemClickListener listener;
    public List<ProfileCoverInfo> covers = new ArrayList<>();
    public String selectedUrl;

    public ProfileCoverAdapter(BaseActivity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setCovers(List<ProfileCoverInfo> covers) {
        // A null list becomes an empty one, so getCount and getItem never see null; a non-null
        // list is kept as given, not copied.
        this.covers = covers == null ? new ArrayList<ProfileCoverInfo>() : covers;
        notifyDataSetChanged();
    }

    public void setSelectedUrl(String url) {
        selectedUrl = url;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return covers.size();
    }

    @Override
    public ProfileCoverInfo getItem(int position) {
        return covers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever setCovers swaps the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row gets built here; a recycled row already carries its holder in the tag
        // set below.
        if (convertView == null) {
            holder = new ViewHolder();
            FrameLayout row = new FrameLayout(activity) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    // The height is forced to 9/16 of the width with integer division, e.g. 720 px
                    // wide gives 405 px and 1000 px gives 562 px; the padding sits inside this
                    // height, so the image area is the row minus its padding.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
                }
            };
            int padding = DensityUtils2.dp2px(8);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            holder.cover = new SimpleDraweeView(activity);
            row.addView(holder.cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.tag = new SimpleDraweeView(activity);
            int tagSize = DensityUtils2.dp2px(40);
            row.addView(holder.tag, new FrameLayout.LayoutParams(tagSize, tagSize, Gravity.TOP | Gravity.START));
            holder.badge = new TextView(activity);
            holder.badge.setText("使用中");
            holder.badge.setTextColor(Color.WHITE);
            holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int badgePadding = DensityUtils2.dp2px(4);
            holder.badge.setPadding(badgePadding * 2, badgePadding, badgePadding * 2, badgePadding);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xccff4467);
            bg.setCornerRadius(DensityUtils2.dp2px(10));
            holder.badge.setBackground(bg);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            // FrameLayout margins are added to the row padding, so the badge sits one padding step
            // in from the cover's bottom-right edge.
            badgeParams.setMargins(0, 0, padding, padding);
            row.addView(holder.badge, badgeParams);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProfileCoverInfo info = covers.get(position);
        ImageUtils.loadRoundedImage(holder.cover, info.url, DensityUtils2.dp2px(5));
        // Visibility is set both ways because a recycled row may still have its tag hidden from an
        // earlier cover.
        if (TextUtils.isEmpty(info.tagUrl)) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(holder.tag, info.tagUrl);
        }
        // The badge needs an exact string match; a null or empty selectedUrl shows no badge, and
        // every bind resets it because rows are recycled.
        holder.badge.setVisibility(!TextUtils.isEmpty(selectedUrl) && selectedUrl.equals(info.url)
                ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so a recycled row reports its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, 0);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView cover;
        public SimpleDraweeView tag;
        public TextView badge;
    }
}
