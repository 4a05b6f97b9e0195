/*
 * Builds a list-choice dialog with one inflated row per string. Each row's background depends on
 * its position, and a click on a row reports the caller's type and the row index to the listener,
 * then cancels the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.lib.common.R;

import java.util.List;

public class ListDialogFactory {

    /**
     * 列表选择框
     *
     * @param cancelable
     * @param type
     * @param list
     * @param listener
     */
    public static Dialog showListDialog(final Activity activity, boolean cancelable, final int type, final List<String> list,
                                        final ItemClickListener listener) {
        final BaseDialog dialog = new BaseDialog(activity, cancelable, R.layout.common_dialog_list);
        dialog.setBackgroundDim(0.3F, true);
        LinearLayout v_list = dialog.findViewById(R.id.v_list);
        final int count = list.size();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < count; i++) {
            View itemView = inflater.inflate(R.layout.common_item_dialog_list, null);
            TextView tv_content = itemView.findViewById(R.id.tv_content);
            tv_content.setText(list.get(i));
            // Row backgrounds for three items are up, the layout default, then down. A single item
            // gets the single background, and an empty list adds no rows.
            if (i == 0) {
                tv_content.setBackgroundResource(count == 1
                        ? R.drawable.common_btn_dialog_list_single
                        : R.drawable.common_btn_dialog_list_up);
            } else if (i == count - 1)
                tv_content.setBackgroundResource(R.drawable.common_btn_dialog_list_down);
            // The divider is hidden only under the last row.
            itemView.findViewById(R.id.v_line).setVisibility(i == count - 1 ? View.GONE : View.VISIBLE);
            v_list.addView(itemView);
            // The listener needs a fixed copy of i, because the loop variable changes on each
            // pass.
            final int item = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is passed back unchanged, so one listener can tell apart the
                    // dialogs it serves.
                    listener.onItemClick(type, item);
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }
}
