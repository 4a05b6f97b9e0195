/*
 * List adapter for system messages. setMessages supplies the list, and getView binds each SysMsg
 * into a recycled row through ViewHolder. Each row shows a time, avatar, optional image, linked
 * text, tail and click action, and any part with empty data is hidden. Every branch sets its views
 * either visible or gone, because a recycled row would otherwise keep the previous message's
 * state.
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
import com.qk.right.module.recode.sys.SysMsg;

import java.util.List;

public class SysMsgAdapter extends BaseListAdapter {

    /**
     * Held by reference. getCount and getItem treat null as an empty list.
     */
    public List<SysMsg> messages;

    public SysMsgAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Lets the anonymous row click listener reach the activity field inherited from
     * BaseListAdapter.
     */
    public static BaseActivity getActivityOf(SysMsgAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return messages != null ? messages.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SysMsgAdapter.ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.sys_msg_item, viewGroup, false);
            viewHolder = new SysMsgAdapter.ViewHolder();
            viewHolder.timeText = (TextView) view.findViewById(R.id.time);
            viewHolder.headImage = (SimpleDraweeView) view.findViewById(R.id.head_image);
            viewHolder.itemLayout = view.findViewById(R.id.item_layout);
            viewHolder.contentImage = (SimpleDraweeView) view.findViewById(R.id.content_image);
            viewHolder.contentText = (TextView) view.findViewById(R.id.content_text);
            viewHolder.divider = view.findViewById(R.id.divider);
            viewHolder.tailLayout = view.findViewById(R.id.tail_layout);
            viewHolder.tailText = (TextView) view.findViewById(R.id.tail_text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SysMsgAdapter.ViewHolder) view.getTag();
        }

        // ListView calls getView only for positions below getCount, so messages is non-null here.
        final SysMsg msg = messages.get(position);
        // show the time only when more than 3 minutes passed since the previous message
        if (position == 0 || messages.get(position - 1).tms + 180000L < msg.tms) {
            // Example: if the previous tms is 1,000,000, then 1,180,001 shows the time and
            // 1,180,000 hides it, because the gap must be strictly more than 180000.
            viewHolder.timeText.setText(DateUtils.formatSmartTime(msg.tms, AppPaths.getCurrentTime()));
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }

        ImageUtils.loadHeadImage(viewHolder.headImage, msg.head);
        if (!TextUtils.isEmpty(msg.imageUrl)) {
            ImageUtils.loadImageNoPlaceholder(viewHolder.contentImage, msg.imageUrl);
            // The ratio is width over height, so 800×400 gives 2.0. A missing or zero dimension
            // falls back to a square (1.0).
            viewHolder.contentImage.setAspectRatio(msg.imageWidth > 0 && msg.imageHeight > 0 ? (float) msg.imageWidth / (float) msg.imageHeight : 1.0F);
            viewHolder.contentImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(msg.content)) {
            LinkTextHelper.setJumpLinks(activity, viewHolder.contentText, msg.content, msg.contentJumpList);
            viewHolder.contentText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentText.setVisibility(View.GONE);
        }

        // The divider appears only when both content and tail are present.
        if (!TextUtils.isEmpty(msg.content) && !TextUtils.isEmpty(msg.tail)) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(msg.tail)) {
            viewHolder.tailLayout.setVisibility(View.GONE);
        } else {
            viewHolder.tailText.setText(msg.tail);
            viewHolder.tailLayout.setVisibility(View.VISIBLE);
        }

        // A disabled row keeps any listener from its recycled past but does not fire clicks. A
        // clickable row runs the jump, then logs a share with 4 and the message sid.
        if (msg.jump != null && msg.jump.type > 0) {
            viewHolder.itemLayout.setEnabled(true);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msg.jump.jump(SysMsgAdapter.getActivityOf(SysMsgAdapter.this));
                    CouponShareRepository.getInstance().sendShareLog(4, msg.sid);
                }
            });
        } else {
            viewHolder.itemLayout.setEnabled(false);
        }

        return view;
    }

    public void setMessages(List<SysMsg> messages) {
        this.messages = messages;
    }


    /**
     * Holds each row's views, looked up once when the row is inflated and reused through the view
     * tag.
     */
    public static class ViewHolder {

        public TextView timeText;
        public SimpleDraweeView headImage;
        public View itemLayout;
        public SimpleDraweeView contentImage;
        public TextView contentText;
        public View divider;
        public View tailLayout;
        public TextView tailText;
    }
}
