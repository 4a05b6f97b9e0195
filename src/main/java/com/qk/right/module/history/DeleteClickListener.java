/*
 * Holds what one delete needs (the activity, the chosen ids and whether everything goes) and, on
 * click, constructs a DeleteTask with the progress dialog flag set.
 */
package com.qk.right.module.history;

import android.view.View;

import org.json.JSONArray;

public class DeleteClickListener implements View.OnClickListener {
    public final HistoryActivity activity;
    public final JSONArray ids;
    public final boolean deleteAll;

    public DeleteClickListener(HistoryActivity activity, JSONArray ids, boolean deleteAll) {
        this.activity = activity;
        this.ids = ids;
        this.deleteAll = deleteAll;
    }


    @Override
    public void onClick(View v) {
        new DeleteTask(this, HistoryActivity.getSelfActivity(this.activity), true, "正在删除");
    }
}
