/*
 * Runs a subclass's doInBackground and hands its result to UI callbacks on the activity's UI
 * thread, optionally wrapped in a loading indicator. Each constructor calls execute at once.
 * execute shows the loading message, bundles the task and its options into a Worker, and submits
 * it to TaskExecutor through AppPaths.post. The Worker calls doInBackground, settles the loading
 * indicator through setLoading, and posts a UiCallback that calls onSuccess or onEmpty and then
 * onComplete.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public abstract class ActivityTask {
    public static final String TAG = "ci";

    /**
     * Starts the task immediately. setLoading defaults to true here, so the indicator is dismissed
     * with a delay rather than cancelled.
     */
    public ActivityTask(BaseActivity activity, boolean showLoading, String loadingMessage) {
        execute(activity, showLoading, null, loadingMessage, true, null);
    }

    public static String getTag() {
        return TAG;
    }

    public ActivityTask(BaseActivity activity, boolean showLoading) {
        execute(activity, showLoading, null, null, true, null);
    }

    public ActivityTask(BaseActivity activity, String loadingMessage) {
        execute(activity, true, null, loadingMessage, true, null);
    }

    public ActivityTask(BaseActivity activity, String loadingMessage, boolean setLoading) {
        execute(activity, true, null, loadingMessage, setLoading, null);
    }

    public ActivityTask(BaseActivity activity) {
        execute(activity, true, null, null, true, null);
    }

    /**
     * A null activity stops before any loading UI or Worker is created, and in debug builds a
     * toast reports it. view and listener travel with the Worker to UiCallback; every constructor
     * passes null for both.
     */
    public final void execute(final BaseActivity activity, boolean showLoading, final View view, String loadingMessage, final boolean setLoading, final ClickHandler listener) {
        if (activity == null) {
            if (DebugFlags.enabled) ToastUtil.show("activity null");
            return;
        }
        if (showLoading) activity.showLoadingMessage(loadingMessage);

        final Worker worker = new Worker(this, activity, showLoading, setLoading, view, listener);
        // Queued on the main thread's next turn, so a subclass's constructor has set its fields
        // before doInBackground reads them.
        AppPaths.post(() -> TaskExecutor.executeTimed(worker));
    }

    /**
     * The return value picks the callback: null leads to onEmpty and anything else to onSuccess.
     * An exception thrown here is logged and treated as null.
     */
    public abstract Object doInBackground();

    /**
     * Worker calls this only when showLoading was set. Exceptions from the activity are printed
     * and swallowed, so result delivery still follows.
     */
    public final void setLoading(BaseActivity activity, boolean setLoading) {
        synchronized (ActivityTask.this) {
            try {
                if (setLoading) activity.dismissLoadingDelayed();
                else activity.cancelLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public abstract void onSuccess(final View view, final Object result);

    /**
     * Default no-op, called instead of onSuccess when doInBackground returned null or threw.
     */
    public void onEmpty(final View view) {
    }

    /**
     * Default no-op, called after onSuccess or onEmpty with the same, possibly null, result.
     */
    public void onComplete(final View view, final Object result) {
    }



}
