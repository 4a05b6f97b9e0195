/*
 * Sends a report in the background: the stored position picks the reason text from the listener's
 * list, which goes to the API with the content type and id, and a true result shows a success
 * toast.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public class ReportTask extends ActivityTask {
	public final ReportDialogListener reportDialogListener;
	public final int position;

	public ReportTask(ReportDialogListener listener, BaseActivity activity, String message, int pos) {
		super(activity, message);
		reportDialogListener = listener;
		position = pos;
	}

	@Override
	public Object doInBackground() {
		return ApiClient.getInstance().submitNote(reportDialogListener.contentType, reportDialogListener.contentId, (String) reportDialogListener.reasons.get(position));
	}

	@Override
	public void onSuccess(View mLoadingView, Object obj) {
		if ((Boolean) obj) {
			ToastUtil.showToast("举报成功");
		}
	}
}
