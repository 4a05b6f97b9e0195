/*
 * Runs the delete request in doInBackground and, when the request reports success, applies the
 * same delete to the history adapter and takes the activity out of manage mode. It reaches the
 * activity's repository, adapter and state through HistoryActivity's static helpers.
 */
package com.qk.right.module.history;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.R;

import unnamed.ActivityTask;
import unnamed.FollowRepository;
import unnamed.ToastUtil;

public class DeleteTask extends ActivityTask {
    public final DeleteClickListener listener;

    public DeleteTask(DeleteClickListener listener, BaseActivity self, boolean isShowProgressDialog, String message) {
        super(self, isShowProgressDialog, message);
        this.listener = listener;
    }

    @Override
    public Object doInBackground() {
        FollowRepository dataSource = HistoryActivity.getDataSource(listener.activity);
        return dataSource.uploadShortAudios(listener.ids, listener.deleteAll);
    }

    @Override
    public void onSuccess(View view, Object data) {
        // The result must be a Boolean, since unboxing a null would throw. A false result leaves
        // the list, the selection and manage mode as they were.
        boolean b = (boolean) data;
        if (b) {
            if (listener.deleteAll) {
                HistoryActivity.getAdapter(listener.activity).clearItems();
            } else {
                // The JSONArray is turned into a List<Long> by passing its JSON text through
                // fastjson.
                HistoryActivity.getAdapter(listener.activity).removeItemsById(JSON.parseArray(listener.ids.toString(), Long.class));
            }
            ToastUtil.showToast("删除成功");
            HistoryActivity.exitManageStateOf(listener.activity);
            HistoryActivity.setSelectedCount(listener.activity, 0);
        }
    }

    @Override
    public void onComplete(View root, Object obj) {
        super.onComplete(root, obj);
        // This check runs whatever the result flag was, so a delete-all that empties the list ends
        // on the empty-history view.
        if (HistoryActivity.getAdapter(listener.activity).getDataSize() == 0){
            listener.activity.showErrorMsg(null, R.drawable.ic_nothing_pic, "暂无历史浏览内容");
        }
    }
}
