/*
 * Carries one ActivityTask run and its options from execute to the UI. run calls doInBackground
 * and then, while the activity is still alive, settles the loading indicator and posts a
 * UiCallback to the activity's UI thread.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public class Worker implements Runnable {
    public final ActivityTask task;
    public final BaseActivity activity;
    public final boolean showLoading;
    public final boolean setLoading;
    public final View view;
    public final ClickHandler listener;

    public Worker(ActivityTask task, BaseActivity activity, boolean showLoading, boolean setLoading, View view, ClickHandler listener) {
        this.task = task;
        this.activity = activity;
        this.showLoading = showLoading;
        this.setLoading = setLoading;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Stays null when doInBackground throws, so such a failure reaches the UI as onEmpty.
        Object result = null;
        try {
            result = task.doInBackground();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.error(ActivityTask.getTag(), e.toString());
        }

        // A missing or finishing activity drops the result: no callbacks run and the loading
        // indicator is left untouched.
        if (activity == null || activity.isFinishing()) return;
        // Runs only when execute showed a loading message.
        if (showLoading) task.setLoading(activity, setLoading);
        activity.runOnUiThread(new UiCallback(this, result));
    }

}
