/*
 * Builds each black-list row in code, with no layout file: a 48dp avatar beside a column that
 * holds the name and the signature. setData replaces the whole list and notifies the ListView.
 * getView either builds a new row or reuses a recycled one through the ViewHolder kept in its tag,
 * then binds it to the user at that position. Item ids are the users' uids.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the black list: avatar, name and signature of each blocked user; a tap opens the user's
 * page (where he can be unblocked).
 */
public class BlackListAdapter extends BaseAdapter {

    public final BaseActivity activity;
    /**
     * Starts empty so getCount is 0 before any data arrives; setData keeps it non-null afterwards.
     */
    public List<UserInfo> users = new ArrayList<>();

    public BlackListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setData(List<UserInfo> users) {
        // A null list becomes a new empty one. Any other list is held by reference, not copied, so
        // later changes to it show up in the rows.
        this.users = users == null ? new ArrayList<UserInfo>() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).uid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when the ListView has no recycled view to offer. Its ViewHolder
        // goes into the row's tag, so a reused row skips all the view creation below.
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DensityUtils2.dp2px(15);
            row.setPadding(padding, DensityUtils2.dp2px(10), padding, DensityUtils2.dp2px(10));
            holder.avatar = new SimpleDraweeView(activity);
            int size = DensityUtils2.dp2px(48);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives the text column all the width left after the avatar and
            // its 12dp margin. Long names and notes are then cut by the single-line settings
            // instead of widening the row.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textParams.leftMargin = DensityUtils2.dp2px(12);
            row.addView(texts, textParams);
            holder.name = new TextView(activity);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(0xff222222);
            holder.name.setSingleLine();
            texts.addView(holder.name);
            holder.note = new TextView(activity);
            holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.note.setTextColor(0xff999999);
            holder.note.setSingleLine();
            holder.note.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(holder.note);
            row.setTag(holder);
            convertView = row;
        } else {
            // Every recycled view came from the branch above, so its tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfo user = users.get(position);
        // The user's head and sex go to ImageUtils.loadSexHeadImage for the avatar.
        ImageUtils.loadSexHeadImage(holder.avatar, user.head, user.sex);
        holder.name.setText(user.name);
        holder.note.setText(user.note);
        // A null or empty signature hides its line entirely. Because rows are recycled, the
        // VISIBLE branch is needed to show the line again when a row that hid it is reused for a
        // user who has a note.
        holder.note.setVisibility(TextUtils.isEmpty(user.note) ? View.GONE : View.VISIBLE);
        // The listener is replaced on every bind, since a recycled row may still carry the
        // listener of the user it showed before. The captured final user fixes which uid is
        // opened.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.toUserPage(activity, user.uid);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView note;
    }
}
