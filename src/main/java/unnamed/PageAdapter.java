/*
 * Supplies one page of emoji labels for a grid. Each cell's position is offset by pageIndex times
 * pageSize into the EmojiPanel2 list and shown as text in a recycled item view.
 */
package unnamed;

import com.qk.right.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PageAdapter extends BaseAdapter {
    public int pageIndex;
    public int pageSize = 0;
    public LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        // The last cell, at position pageSize, reaches one past the page; for example, pageSize 20
        // and pageIndex 0 ask for emoji 20.
        return EmojiPanel2.getEmoji(getPosition(position));
    }

    public final int getPosition(int position) {
        // Example: pageSize 20, pageIndex 2 and position 3 give emoji 43.
        return position + (pageIndex * pageSize);
    }

    public PageAdapter(Context context, int pageIndex, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        // The item count is pageSize + 1, whatever pageIndex is.
        return pageSize + 1;
    }

    @Override
    public long getItemId(int position) {
        return getPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_chat_emotions_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The result of getEmoji is cast to String, so it must be a String or null.
        String str = (String) getItem(position);

        viewHolder.label.setText(str);
        // Clears any background so that recycled cells all look the same.
        viewHolder.label.setBackgroundResource(0);

        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
    }
}
