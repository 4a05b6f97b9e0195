/*
 * Holds the content being reported and the reason list shown to the user; tapping a reason starts
 * a ReportTask that carries the tapped position back into these reasons.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;

import java.util.List;

public final class ReportDialogListener implements ItemClickListener {
	public final BaseActivity activity;
	public final int contentType;
	public final long contentId;
	public final List reasons;

	public ReportDialogListener(BaseActivity act, int type, long id, List reasonList) {
		activity = act;
		contentType = type;
		contentId = id;
		reasons = reasonList;
	}

	@Override
	public void onItemClick(int section, int position) {
		new ReportTask(this, activity, "正在举报", position);
	}
}
