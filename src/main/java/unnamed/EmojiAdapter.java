package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One page of the image emoji panel: emoji page * pageSize .. + pageSize - 1 of EmojiPanel (fewer
 * on the last page), then the delete key (TagValue "删除", no icon of its own). getItem gives the
 * TagValue the panel hands to its listener.
 */
public class EmojiAdapter extends BaseAdapter {

    public static final String DELETE_LABEL = "删除";

    public final Context context;
    public final EmojiPanel panel;
    public final int page;
    public final int pageSize;

    public EmojiAdapter(Context context, EmojiPanel panel, int page, int pageSize) {
        this.context = context;
        this.panel = panel;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Emoji on this page, without the delete key.
     */
    public int getEmojiCount() {
        int first = page * pageSize;
        return Math.max(0, Math.min(pageSize, EmojiPanel.emojiIconIds.length - first));
    }

    @Override
    public int getCount() {
        return getEmojiCount() + 1;
    }

    @Override
    public TagValue getItem(int position) {
        if (position == getEmojiCount()) {
            return new TagValue(DELETE_LABEL, 0);
        }
        int index = page * pageSize + position;
        return new TagValue(panel.getEmojiName(index), panel.getEmojiIconId(index));
    }

    @Override
    public long getItemId(int position) {
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        if (convertView instanceof ImageView) {
            icon = (ImageView) convertView;
        } else {
            icon = new ImageView(context);
            int size = DensityUtils2.dp2px(44);
            icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            int padding = DensityUtils2.dp2px(8);
            icon.setPadding(padding, padding, padding, padding);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        TagValue emoji = getItem(position);
        if (emoji.code > 0) {
            icon.setImageResource(emoji.code);
        } else {
            icon.setImageResource(android.R.drawable.ic_input_delete);
        }
        icon.setContentDescription(emoji.label);
        return icon;
    }
}
