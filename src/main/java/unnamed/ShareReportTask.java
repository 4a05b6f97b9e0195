/*
 * Reports a share result in the background for the reporter's tag and the given type, and logs
 * success when the report comes back OK.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public class ShareReportTask extends ActivityTask {

    public final ShareReporter reporter;
    public final int type;

    public ShareReportTask(ShareReporter reporter, BaseActivity activity, boolean showMutexDialog, int type) {
        super(activity, showMutexDialog);

        this.reporter = reporter;
        this.type = type;
    }

    @Override
    public Object doInBackground() {

        // The boolean from isOK is boxed here and unboxed in onSuccess; a false result is silently
        // ignored.
        return CouponShareRepository.getInstance().loadShareResult(1, reporter.tag, type)
                .isOK();
    }

    @Override
    public void onSuccess(View loadingView, Object object) {

        boolean ok = (boolean) object;

        if (ok) {

            LogUtil2.info("X5WebJsInterface", "分享上报成功");
        }
    }
}
