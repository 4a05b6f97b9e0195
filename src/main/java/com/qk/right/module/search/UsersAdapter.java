/*
 * Binds each UserInfo to an item_user row that shows a sex-based head image and the name. Tapping
 * a row records a "click_search_item" event with type "1" and the user's uid as content_id. It
 * then opens that user's page using the context passed to the constructor.
 */
package com.qk.right.module.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.UserInfo;

import java.util.HashMap;

import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.NavigationHelper;

public class UsersAdapter extends RecyclerViewAdapter<UserInfo> {
    public Context context2;

    public UsersAdapter(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final UserInfo user, int position) {
        ImageUtils.loadSexHeadImage(holder.findView(R.id.head_image), user.head, user.sex);
        ((TextView) holder.findView(R.id.name)).setText(user.name);
        // The listener captures this row's user, so the click always uses the uid bound to this
        // row.
        holder.setOnClickListener2(R.id.user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> value = new HashMap<String, String>();
                value.put("type", "1");
                value.put("content_id", String.valueOf(user.uid));
                EventTracker.recordEventWithParams("click_search_item", value);
                NavigationHelper.openUserPage(UsersAdapter.this.context2, user.uid);
            }
        });
    }

    @Override
    public int getItemType(int pos, UserInfo user) {
        // Every row returns the same layout id, so that id also serves as the single view type.
        return R.layout.item_user;
    }
}
