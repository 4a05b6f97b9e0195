/*
 * Backs a list of Message2 cards. Each row shows an avatar, a nickname, optional content with a
 * badge, and a time stamp that is hidden for messages close to the previous one. Tapping a row
 * with non-empty content opens a titled web page for type 3. For type 5 it shows an action list
 * dialog, but only once the info JSON parses. Rows reuse a ViewHolder stored in the view tag.
 */
package unnamed;

import com.qk.right.R;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.base.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAdapter extends BaseListAdapter {

    /**
     * Null until setItems is called; getCount then reports 0, so getView is not asked for any
     * rows.
     */
    public List<Message2> items;

    public CardAdapter(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // Throws IndexOutOfBoundsException for a position outside the list; only a null list
            // yields null.
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_card_card_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            viewHolder.container = convertView.findViewById(R.id.container);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.badge = convertView.findViewById(R.id.badge);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.text_desc);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Message2 message = items.get(position);
        ImageUtils.loadHeadImage(viewHolder.avatar, message.picUrl);
        viewHolder.nameText.setText(message.nickName);
        // Only non-zero types fill the content text and show the badge.
        if (message.type == 0) {
            viewHolder.contentText.setText("");
            viewHolder.badge.setVisibility(View.GONE);
        } else {
            viewHolder.contentText.setText(message.content);
            viewHolder.badge.setVisibility(View.VISIBLE);
        }

        // 与上一条相隔不超过3分钟时不显示时间
        if (position != 0 && items.get(position - 1).tms + 3 * 60 * 1000L >= message.tms) {
            viewHolder.timeText.setVisibility(View.GONE);
        } else {
            viewHolder.timeText.setText(message.timeText);
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so a recycled row never keeps the previous
        // message's action.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(message.content)) {
                    switch (message.type) {
                        case 3:
                            AppRouter.getInstance().openTitledUrl(getActivity(CardAdapter.this), message.webUrl, message.content);
                            break;

                        case 5:
                            // new JSONObject throws if info is not valid JSON, and getLong throws
                            // if "uid" is missing or not a number. Either way the exception is
                            // printed and no dialog appears.
                            if (!TextUtils.isEmpty(message.info)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(message.info);
                                    jsonObject.getLong("uid");
                                    jsonObject.optInt("scene");

                                    List<String> menuItems = new ArrayList<>();
                                    menuItems.add("查看资料");
                                    menuItems.add("超管处理");
                                    menuItems.add("解除全平台禁言");

                                    ListDialogFactory.showListDialog(getActivity2(CardAdapter.this), true, 0, menuItems, new ItemClickListener() {
                                        @Override
                                        public void onItemClick(int pos, int type) {

                                        }
                                    }).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Gives the same result as getActivity; both read the activity field set in the constructor.
     */
    public static BaseActivity getActivity2(CardAdapter cardAdapter) {
        return cardAdapter.activity;
    }

    public static BaseActivity getActivity(CardAdapter cardAdapter) {
        return cardAdapter.activity;
    }

    public void setItems(List<Message2> items) {
        this.items = items;
    }

    public static class ViewHolder {
        public TextView contentText;
        public View container;
        public View badge;
        public TextView nameText;
        public TextView timeText;
        public SimpleDraweeView avatar;
    }
}
