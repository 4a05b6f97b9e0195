/*
 * The background half of AppActions.showReportDialog: when ApiClient.fetchStatus() is true and
 * type is 1, it posts a ReportDialogRunnable to the activity's UI thread. fetchStatus runs
 * whatever the type.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;

public final class LogoutRunnable implements Runnable {

  public final int type;
  public final BaseActivity activity;
  public final ItemClickListener listener;

  public LogoutRunnable(int type, BaseActivity activity, ItemClickListener listener) {
    this.type = type;
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void run() {
    if (ApiClient.getInstance().fetchStatus() && type == 1) {
      activity.runOnUiThread(new ReportDialogRunnable(this));
    }
  }
}
