/*
 * Adapts a list of ImageItem to a grid of square thumbnail cells built in code, each with an
 * optional round selection mark. In multi-select mode the mark is filled and shows the item's
 * selectIndex when it is above 0, otherwise it is an empty outlined circle. Taps are routed to an
 * OnImageActionListener: on the mark to onSelectClick, on the image to onItemClick. Callers change
 * selection in the ImageItem objects and then call setImages or notifyDataSetChanged for the marks
 * to update.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;

import java.util.ArrayList;

/**
 * Grid of local images for the image selector: square thumbnails; with multi-select each has a
 * mark in its top right corner showing its pick number (selectIndex) when picked. A tap on the mark
 * calls onSelectClick, a tap on the image onItemClick.
 */
public class ImageSelectAdapter extends BaseAdapter {

    public final BaseActivity activity;
    public final boolean multiSelect;
    public ArrayList<ImageItem> images = new ArrayList<>();
    public OnImageActionListener listener;
    /**
     * A quarter of the screen width, used as the decode size for every thumbnail.
     */
    public final int thumbSize;

    public ImageSelectAdapter(BaseActivity activity, boolean multiSelect) {
        this.activity = activity;
        this.multiSelect = multiSelect;
        this.thumbSize = DensityUtils2.getScreenWidth(activity) / 4;
    }

    public void setImages(ArrayList<ImageItem> images) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show up after
        // notifyDataSetChanged.
        this.images = images == null ? new ArrayList<ImageItem>() : images;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<ImageItem> images) {
        setImages(images);
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        // Out of range positions give null instead of throwing.
        return position >= 0 && position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the width spec as the height spec makes each cell as tall as it is wide.
            FrameLayout cell = new FrameLayout(activity) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // 正方形格子
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            int gap = DensityUtils2.dp2px(1);
            cell.setPadding(gap, gap, gap, gap);
            holder.image = new SimpleDraweeView(activity);
            cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.mark = new TextView(activity);
            holder.mark.setGravity(Gravity.CENTER);
            holder.mark.setTextColor(Color.WHITE);
            holder.mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int markSize = DensityUtils2.dp2px(22);
            FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END);
            int margin = DensityUtils2.dp2px(5);
            markParams.setMargins(margin, margin, margin, margin);
            cell.addView(holder.mark, markParams);
            // The holder lives on the cell so recycled cells skip rebuilding their children.
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = images.get(position);
        ImageUtils.loadFileImageSized(holder.image, item.path, thumbSize, thumbSize);
        // Listeners are set again on every bind because a recycled cell may now show a different
        // position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        if (multiSelect) {
            holder.mark.setVisibility(View.VISIBLE);
            // A new circle is built on each bind since the fill and stroke depend on the current
            // item.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // selectIndex above 0 means picked; 0 or below shows an unpicked mark.
            if (item.selectIndex > 0) {
                circle.setColor(0xffff4467);
                holder.mark.setText(String.valueOf(item.selectIndex));
            } else {
                circle.setColor(0x33000000);
                circle.setStroke(DensityUtils2.dp2px(1), Color.WHITE);
                holder.mark.setText("");
            }
            holder.mark.setBackground(circle);
            holder.mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectClick(position);
                    }
                }
            });
        } else {
            // Hidden rather than removed, so a recycled cell keeps its mark for a later bind.
            holder.mark.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView image;
        public TextView mark;
    }

    /**
     * Image actions. A listener overrides either onSelectClick/onItemClick or their short forms
     * onSelect/onPreview, which the former call by default.
     */
    public abstract static class OnImageActionListener {

        /**
         * The selection mark of image {@code position} was tapped.
         */
        public void onSelectClick(int position) {
            onSelect(position);
        }

        /**
         * Image {@code position} itself was tapped.
         */
        public void onItemClick(int position) {
            onPreview(position);
        }

        public void onSelect(int position) {
        }

        public void onPreview(int position) {
        }
    }
}
