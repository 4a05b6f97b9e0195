/*
 * Turns a tap in the content action list into an action by looking up the tapped entry's text: the
 * delete entry starts a DeleteTask and the report entry opens the reason dialog.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;

import java.util.List;

public final class ContentMenuListener implements ItemClickListener {
	public final BaseActivity activity;
	public final List menuItems;
	public final int contentType;
	public final long contentId;
	public final Deletable item;

	public ContentMenuListener(List items, BaseActivity act, int type, long id, Deletable i) {
		menuItems = items;
		activity = act;
		contentType = type;
		contentId = id;
		item = i;
	}

	@Override
	public void onItemClick(int section, int position) {
		// Position indexes the same list the dialog shows, and entries matched by neither case,
		// such as the cancel entry, do nothing here.
		String itemText = (String) menuItems.get(position);
		switch (itemText) {
		case "删除": {
			new DeleteTask(this, activity, "正在删除...");
			break;
		}
		case "举报":
			ShareHelper3.showReportDialog(activity, contentType, contentId);
			break;
		}
	}
}
