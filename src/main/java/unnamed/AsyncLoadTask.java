package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

/**
 * ActivityTask with a loading message: loadData() runs in the background as soon as the task is
 * made, onLoaded() gets its result on the UI thread (not called when the result is null).
 */
public abstract class AsyncLoadTask extends ActivityTask {

    public AsyncLoadTask(BaseActivity activity, String loadingMessage) {
        super(activity, loadingMessage);
    }

    public abstract Object loadData();

    public abstract void onLoaded(View view, Object result);

    @Override
    public Object doInBackground() {
        return loadData();
    }

    @Override
    public void onSuccess(View view, Object result) {
        onLoaded(view, result);
    }
}
