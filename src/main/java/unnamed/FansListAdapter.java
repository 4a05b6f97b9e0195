/*
 * Adapter that draws a list of MyFansNewInfo.FansClass rows, each with an avatar, a name and a
 * follow button. setFansList only swaps the backing list and does not refresh the list, so the
 * caller must call notifyDataSetChanged afterwards. Rows are recycled through FansViewHolder tags.
 * A tap on the follow button calls AppActions.toggleFollow; its callback sets the fan's flowed
 * value and redraws, and the button then shows the disabled mutual-follow label.
 */
package unnamed;

import com.qk.right.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.base.MyActivity;
import com.qk.right.info.MyFansNewInfo;

import java.util.List;

public class FansListAdapter extends BaseListAdapter {
    /**
     * May be null until setFansList is called; getCount then reports 0, so getView is not asked
     * for rows.
     */
    public List<MyFansNewInfo.FansClass> fansList;

    public FansListAdapter(MyActivity activity) {
        this.activity = activity;
    }

    public void setFansList(List<MyFansNewInfo.FansClass> fansList) {
        this.fansList = fansList;
    }

    @Override
    public int getCount() {
        return fansList != null ? fansList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return fansList != null ? fansList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FansViewHolder fansViewHolder;
        // A new row is inflated and its views are cached in a holder set as the tag; recycled rows
        // read the holder back and skip the findViewById lookups.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            view = layoutInflater.inflate(R.layout.fans_list_item, parent, false);
            fansViewHolder = new FansViewHolder();
            fansViewHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.iconView_fansItem);
            fansViewHolder.nameView = (TextView) view.findViewById(R.id.fansNameView);
            fansViewHolder.subtitleView = (TextView) view.findViewById(R.id.subTitleView);
            fansViewHolder.followButton = (TextView) view.findViewById(R.id.followBtn);
            TextView keyTextView = (TextView) view.findViewById(R.id.keyTextView);
            view.setTag(fansViewHolder);
        } else {
            fansViewHolder = (FansViewHolder) view.getTag();
        }
        final MyFansNewInfo.FansClass fan = fansList.get(position);
        ImageUtils.loadSexHeadImage(fansViewHolder.avatarView, fan.head, fan.gender);
        fansViewHolder.nameView.setText(fan.name);
        // Visibility and the enabled state are reset on every bind, because a recycled row keeps
        // the state of the fan it showed before.
        fansViewHolder.subtitleView.setVisibility(View.VISIBLE);
        fansViewHolder.followButton.setVisibility(View.VISIBLE);
        // A flowed value of 1 or less shows an enabled follow button; anything higher shows the
        // disabled mutual-follow label, with no click listener set in that branch.
        if (fan.flowed <= 1) {
            fansViewHolder.followButton.setText("关注");
            fansViewHolder.followButton.setEnabled(true);
            fansViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followFan(true, fan);
                }
            });
        } else {
            fansViewHolder.followButton.setEnabled(false);
            fansViewHolder.followButton.setText("相互关注");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    /**
     * The Runnable passed as callback sets flowed to 3 after a follow or 1 after an unfollow, then
     * redraws; because 3 is above 1, the row switches to the mutual label.
     */
    public void followFan(final boolean follow, final MyFansNewInfo.FansClass fan) {
        AppActions.toggleFollow(activity, fan.uid, follow, 0, new Runnable() {
            @Override
            public void run() {
                fan.flowed = follow ? 3 : 1;
                notifyDataSetChanged();
            }
        }, null, true);
    }

    public static class FansViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView subtitleView;
        public TextView followButton;
    }
}
