/*
 * Turns a list of ContactInfo records into list rows. Each row shows an avatar loaded from the
 * contact's head and sex fields, a name, a note and a divider. Row views are recycled through a
 * ViewHolder kept in each view's tag, so child views are looked up by id only when a row is first
 * inflated.
 */
package unnamed;

import com.qk.right.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.base.MyActivity;
import com.qk.right.module.contact.ContactInfo;

import java.util.List;

/**
 * 联系人列表
 */

public class ContactListAdapter extends BaseListAdapter {
    public List<ContactInfo> contacts;

    public ContactListAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list reference itself rather than a copy, so later changes to that list
     * are what getCount and getView read.
     */
    public void setContacts(List<ContactInfo> contacts) {
        this.contacts = contacts;
    }

    /**
     * A null list counts as empty, giving zero rows.
     */
    @Override
    public int getCount() {
        if (contacts != null) {
            return contacts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.contacts != null) {
            return this.contacts.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in. Its child views are found
        // once and cached in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.avatar_iv);
            holder.nameView = convertView.findViewById(R.id.name_tv);
            holder.noteView = convertView.findViewById(R.id.note_tv);
            holder.divider = convertView.findViewById(R.id.list_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactInfo item = contacts.get(position);
        ImageUtils.loadSexHeadImage(holder.avatar, item.head, item.sex);
        holder.nameView.setText(item.name);
        holder.noteView.setText(item.note);
        // Hides the divider under the last row only. With three contacts, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameView;
        public TextView noteView;
        public View divider;
    }
}
