/*
 * Runs one load job as soon as a subclass is constructed. doInBackground is called inside a
 * runnable handed to TaskExecutor.executeTimed. Its result is delivered back on the activity's UI
 * thread, and any list view passed as data is then told the load has finished. A thrown exception
 * or a null result both lead to onPreLoad instead of onLoaded, and onPostLoad follows in either
 * case.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.lib.common.view.xlv.XListView;

public abstract class BaseLoader {
    public static final String TAG = "di";

    public BaseLoader(final BaseActivity activity, final Object data, final boolean flag) {
        load(activity, data, flag);
    }

    public final void load(final BaseActivity activity, final Object data, final boolean flag) {
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                // A failure in doInBackground is logged and leaves result null, which the UI step
                // treats the same as an empty result.
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error(getTag(), e.toString());
                }

                // Here this is the inner runnable, not the loader; flag only chooses which
                // AppPaths finish call receives it.
                if (flag) {
                    AppPaths.finishFlaggedTask(this);
                } else {
                    AppPaths.finishTask(this);
                }

                // No UI callbacks and no loadComplete happen if the activity is null or finishing,
                // so views of a closed screen are not touched.
                if (activity != null && !activity.isFinishing()) {
                    final Object uiResult = result;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasResult = uiResult != null;
                            // 调试模式下不捕获回调异常
                            if (DebugFlags.debug) {
                                // In this branch an exception from onLoaded or onPreLoad
                                // propagates, which skips both onPostLoad and the loadComplete
                                // step.
                                if (hasResult) {
                                    onLoaded(uiResult);
                                } else {
                                    onPreLoad();
                                }
                                onPostLoad(uiResult);
                            } else {
                                // Outside debug mode, a failure in the first callback is only
                                // printed, and onPostLoad still runs with the same, possibly null,
                                // result.
                                try {
                                    if (hasResult) {
                                        onLoaded(uiResult);
                                    } else {
                                        onPreLoad();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    onPostLoad(uiResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil2.error(getTag(), e.toString());
                                }
                            }

                            try {
                                // data is used only here: an XListView or an XRecyclerView
                                // gets loadComplete(), and anything else is ignored.
                                if (data instanceof XListView) {
                                    ((XListView) data).loadComplete();
                                } else if (data instanceof XRecyclerView) {
                                    ((XRecyclerView) data).loadComplete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil2.error(getTag(), e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    public abstract Object doInBackground();

    public abstract void onLoaded(Object obj);

    public void onPreLoad() {
    }

    public void onPostLoad(Object obj) {
    }

    /**
     * This method is static, so subclasses cannot override it, and every loader logs under the
     * same TAG.
     */
    public static String getTag() {
        return TAG;
    }
}
