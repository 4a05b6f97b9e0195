/*
 * Feeds a list view of message records. setRecords replaces the backing list, getCount and getItem
 * treat a null list as empty, and getView inflates or recycles a row, caching its child views in a
 * RecordViewHolder stored as the row's tag. Each row shows an avatar, name, time, content and a
 * count badge.
 */
package unnamed;

import com.qk.right.R;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.base.MyActivity;
import com.qk.right.module.recode.RecordInfo;

import java.util.List;

/**
 * 消息记录列表
 */
public class RecordAdapter extends BaseListAdapter {

    public List<RecordInfo> records;

    /**
     * The activity field belongs to BaseListAdapter and is used by getView to inflate rows.
     */
    public RecordAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the given list itself, and getView reads it directly.
     */
    public void setRecords(List<RecordInfo> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        if (records != null) return records.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns null; a position out of range throws from List.get.
        if (records != null) return records.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    public static class RecordViewHolder {
        public SimpleDraweeView avatar;
        public TextView        nameView;
        public TextView        timeView;
        public TextView        contentView;
        public TextView        countView;
        public View            divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // A new row is inflated only when the list view offers no recycled view; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_chat_message, parent, false);
            holder = new RecordViewHolder();
            holder.avatar = convertView.findViewById(R.id.chat_message_avatar);
            holder.nameView = convertView.findViewById(R.id.chat_message_name);
            holder.timeView = convertView.findViewById(R.id.chat_message_time);
            holder.contentView = convertView.findViewById(R.id.chat_message_content);
            holder.countView = convertView.findViewById(R.id.chat_message_count);
            holder.divider = convertView.findViewById(R.id.chat_message_divider);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        RecordInfo record = records.get(position);
        if (record.uid == 10000L) {
            RoundingParams params = RoundingParams.fromCornersRadius(24);
            params.setRoundAsCircle(true);
            holder.avatar.getHierarchy().setRoundingParams(params);
            holder.avatar.setImageURI(Uri.parse("res://com.qk.right/" + R.drawable.lib_ic_notification));
        } else {
            ImageUtils.loadHeadImage(holder.avatar, record.iconUrl);
        }

        holder.nameView.setText(record.name);
        holder.timeView.setText(record.editTime);

        // For idType 1, every '#' is removed, so "#tag# hi" becomes "tag hi".
        String content = record.content;
        if (record.idType == 1)
            content = content.replace("#", "");

        holder.contentView.setText(content);
        // Hides the divider only under the last row.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        int count = record.num;
        holder.countView.setText(Integer.toString(count));
        // The count text is always set, but the badge is hidden when the count is 0.
        holder.countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
