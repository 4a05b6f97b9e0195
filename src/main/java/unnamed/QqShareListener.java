/*
 * Receives share SDK outcomes through IUiListener. Each outcome shows a toast and reports a code
 * to the ShareCallback: 1 for complete, 0 for error, 2 for cancel. It then finishes the held
 * activity if there is one. finishWithResult nulls the callback after reporting, so only the first
 * outcome reaches it.
 */
package unnamed;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {
    public static final String TAG = "cq";
    public ShareCallback listener;
    public Activity activity;

    public QqShareListener(ShareCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        LogUtil2.info(TAG, "onComplete");
        ToastUtil.show("分享成功");
        this.finishWithResult(1);
        if (this.activity != null) {
            this.activity.finish();
        }

    }

    @Override
    public void onError(UiError error) {
        LogUtil2.info(TAG, "onError");
        if (error != null) {
            // errorDetail is added only when the SDK supplies an error object.
            ToastUtil.show("分享失败 " + error.errorDetail);
        } else {
            ToastUtil.show("分享失败");
        }

        this.finishWithResult(0);
        if (this.activity != null) {
            this.activity.finish();
        }

    }

    @Override
    public void onCancel() {
        LogUtil2.info(TAG, "onCancel");
        ToastUtil.show("取消分享");
        this.finishWithResult(2);
        if (this.activity != null) {
            this.activity.finish();
        }

    }

    /**
     * Always passes 4 as the first argument. Clearing the listener makes later calls do nothing.
     */
    public final void finishWithResult(int result) {
        if (this.listener != null) {
            this.listener.onResult(4, result);
            this.listener = null;
        }

    }
}
