/*
 * Base screen class that ties the layout lifecycle, analytics, dialogs and background data loading
 * together for its subclasses. initLayout runs checkIntent, binds views, then calls the
 * onBeforeInit, onInitViews and onInitData hooks in that order. loadData shows the loading
 * placeholder, runs loadDataInBackground off the main thread, then posts back to handler to choose
 * the data, empty or retry view and to call onDataBound. Registered dialogs and the loading dialog
 * are cancelled once by release, which runs on a finishing pause or in onDestroy. onResume and
 * onPause pair the page start and end reports sent to the analytics SDKs and ActionStats.
 */
package com.qk.lib.common.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bugtags.library.Bugtags;
import com.qk.lib.common.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import unnamed.ActionStats;
import unnamed.AppPaths;
import unnamed.BaseActivityManager;
import unnamed.DataCallback;
import unnamed.DebugFlags;
import unnamed.KeyboardUtils;
import unnamed.PromptDialog;
import unnamed.TaskExecutor;
import unnamed.TitleBarListener;
import unnamed.ToastUtil;
import unnamed.ViewStateHelper;

/**
 * Activity基类
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends SwipeBackActivity implements TitleBarListener {

    /**
     * Simple class name of the concrete subclass, used as the page name for the MobclickAgent
     * start/end calls.
     */
    public final String className = this.getClass().getSimpleName();

    public TextView titleView;

    public int retryCount = 0;
    /**
     * Created lazily by putExtra2; while null, getExtra treats it as having no entries.
     */
    public Map<String, Object> extras;
    /**
     * Self-reference so anonymous Runnables and listeners can reach the activity and use it as
     * their Context.
     */
    public BaseActivity activity = this;

    /**
     * Guard flag read and written only through the synchronized compareAndSetReady; it starts
     * true.
     */
    public boolean ready = true;
    public List<Dialog> dialogs;

    /**
     * Makes release() do its work at most once, since both a finishing onPause and onDestroy call
     * it.
     */
    public boolean needsCleanup = true;

    public boolean animateExit = true;

    /**
     * Created lazily on the UI thread by showLoadingDialog and reused by every later call.
     */
    public ProgressDialog loadingDialog;

    /**
     * Time the loading dialog was last shown; dismissLoadingDelayed resets it to 0, and a value of
     * 0 or less makes that method do nothing.
     */
    public long loadingStartTime;
    /**
     * Second guard flag, toggled only through compareAndSetBusy.
     */
    public boolean busy;
    /**
     * Stamped by reportPageEnter and sent again with the matching exit report.
     */
    public long pageStartTime;

    @Override
    public Resources getResources() {
        // Builds a default Configuration and applies it to the resources on each call, so lookups
        // use default values such as a font scale of 1 instead of the device settings.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return resources;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                onHandleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 绑定布局，初始化View以及数据加载
     *
     * @param layout 0为调用者无布局文件
     */
    public void initLayout(int layout) {
        // Returning false from checkIntent aborts setup entirely: no content view, no binding and
        // no hooks.
        if (!checkIntent(getIntent())) {
            return;
        }

        // 0 means the subclass supplies its own content or none, so ButterKnife binding is skipped
        // as well.
        if (layout != 0) {
            setContentView(layout);
            ButterKnife.bind(this);
        }
        onBeforeInit();      //初始化以及数据加载之前
        // Caches the title TextView before onInitViews so subclasses can already use titleView
        // there.
        getTitleView();
        onInitViews();
        onInitData();
    }

    /**
     * 初始化以及数据加载之前
     */
    public void onBeforeInit() {

    }

    /**
     * 检查intent并根据需要添加额外的Extra参数
     */
    public boolean checkIntent(Intent intent) {
        return true;
    }

    /**
     * 初始化控件
     */
    public void onInitViews() {

    }

    /**
     * 初始化数据
     */
    public void onInitData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only above API 26, that is from API 27 on; on API 26 and below no
        // orientation is requested here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registered with BaseActivityManager here and removed again in onDestroy.
        BaseActivityManager.addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppPaths.resume here pairs with AppPaths.pause in onPause.
        BaseActivityManager.setCurrentActivity(activity);
        AppPaths.resume();

        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
        Bugtags.onResume(this);

        // Stamps pageStartTime; reportPageExit in onPause sends the same stamp.
        reportPageEnter();
    }


    @Override
    public void onPause() {
        super.onPause();
        AppPaths.pause();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
        Bugtags.onPause(this);
        // When the activity is leaving for good, dialogs are dropped during pause rather than in
        // onDestroy; needsCleanup keeps the later onDestroy call from repeating the work.
        if (isFinishing()) {
            release();
        }
        reportPageExit();
    }

    /**
     * 释放
     */
    public final synchronized void release() {
        // Being synchronized and flag-guarded means dismissAllDialogs and onRelease run at most
        // once per instance, even if two threads call release.
        if (needsCleanup) {
            // activity 正常关闭的时候，清空dialog
            dismissAllDialogs();
            onRelease();
            needsCleanup = false;
        }
    }

    /**
     * 退出时的释放工作
     */
    public void onRelease() {
    }

    /**
     * 关闭等待框
     */
    public void cancelLoading() {
        if (null != loadingDialog) {
            try {
                loadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops all pending messages and posted Runnables, including loadData results not yet
        // delivered, so none of them run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        release();
        // Unregistered before super.onDestroy, mirroring addActivity in onCreate.
        BaseActivityManager.removeActivity(this);
        super.onDestroy();
    }

    public void onHandleMessage(Message msg) {
    }

    /**
     * Loads with a custom empty-state code and message; gone is handed to setLoadingVisible only
     * after a non-empty DataCallback result.
     */
    public void loadDataWithError(View view, final boolean gone, final int code, final String message) {
        loadData(view, gone, code, message, null, null);
    }

    /**
     * The message is passed in the buttonText slot, so an empty result shows the empty view with a
     * button that reruns the load.
     */
    public void loadDataWithMessage(View view, String message) {
        loadData(view, false, 0, null, message, null);
    }

    /**
     * Outcomes on the UI thread: null, which includes an exception in the loader, shows the retry
     * view; a DataCallback whose isNoDate() is true shows the empty view; any other value goes to
     * showViewData. Only the non-empty DataCallback case also hides the loader through
     * setLoadingVisible. onDataBound runs afterwards in every delivered case, receiving null when
     * the load failed.
     */
    public void loadData(final View view, final boolean gone, final int code, final String message,
                         final String buttonText, final android.view.View.OnClickListener listener) {
        showLoading(view);
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                try {
                    // An exception leaves data null, which is then handled like a failed load and
                    // shows the retry view.
                    data = loadDataInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is posted once the activity is finishing, so no view updates follow a
                // close.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                final Object result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result != null) {
                                if (result instanceof DataCallback) {
                                    if (((DataCallback) result).isNoDate()) {
                                        showErrorView(view, code, message, buttonText, listener);
                                    } else {
                                        showViewData(view, result);
                                        // Only this branch hides the loading view; for plain
                                        // non-DataCallback results it is not hidden here.
                                        setLoadingVisible(view, gone);
                                    }
                                } else {
                                    showViewData(view, result);
                                }
                            } else {
                                showErrorWithRetry(view, code, message, buttonText, listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When DebugFlags.debugMode is set, the exception text is shown in a
                            // dialog; otherwise a toast appears and the activity finishes.
                            if(DebugFlags.debugMode){
                                PromptDialog dialog = new PromptDialog(activity,
                                        true,
                                        "数据异常",
                                        e.getMessage(),
                                        "知道了"
                                );
                                dialog.show();
                            }else{
                                ToastUtil.show("数据异常");
                                finish();
                            }
                        }

                        try {
                            // Runs even after a binding failure, with the raw result, which may be
                            // null.
                            onDataBound(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Without button text the empty view gets no button; with text but no listener, the button
     * re-checks the network and reruns loadData with the same code, message and text but a null
     * listener.
     */
    public void showErrorView(View view, final int code, final String message, final String buttonText, final android.view.View.OnClickListener listener) {
        if (TextUtils.isEmpty(buttonText)) {
            ViewStateHelper.showEmpty(findLoadingView(view), code, message, null, null);
        } else {
            ViewStateHelper.showEmpty(findLoadingView(view), code, message, buttonText, listener == null ? new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!KeyboardUtils.checkNetwork(activity, true)) {
                        return;
                    }
                    loadData(view, false, code, message, buttonText, null);
                }
            } : listener);
        }
    }

    /**
     * 后台加载数据
     */
    public Object loadDataInBackground() {
        // The default loader returns null, so loadData without an override always ends in the
        // retry view.
        return null;
    }

    public void onDataBound(Object data) {
    }

    /**
     * Rejects 0 and negative ids: shows a toast, finishes the activity and returns false, so uid
     * -1 closes the page while uid 5 returns true.
     */
    public boolean checkUidValid(long uid) {
        if (uid <= 0) {
            ToastUtil.show("uid不存在");
            finish();
            return false;
        }
        return true;
    }

    /**
     * 加载成功绑定数据
     */
    public void showViewData(View rootView, Object data) {
        // The default path forwards to onBindData and ignores rootView.
        onBindData(data);
    }

    /**
     * 绑定数据
     */
    public void onBindData(Object data) {

    }

    public void playExitAnimation() {
        // Keeps the entering animation off (0) and slides this page out to the right.
        overridePendingTransition(0, R.anim.common_out_to_right);
    }

    public void finishSilently(){
        // Clearing animateExit makes finish() use no transition at all; the flag is not reset
        // afterwards.
        animateExit=false;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called after super.finish() so it applies to this exit.
        if(animateExit){
            playExitAnimation();
        }else{
            overridePendingTransition(0,0);
        }
    }

    /**
     * A missing key or a key stored with null returns def, so getExtra("k", 5) gives 5 until
     * putExtra2 stores a non-null value under "k".
     */
    public Object getExtra(String key, Object def) {
        if (extras != null) {
            Object result = extras.get(key);
            if (result != null) return result;
        }
        return def;
    }

    public void putExtra2(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    public void showLoadingMessage(String message) {
        showLoadingDialog(null, message, false);
    }

    public void showLoadingDialog(final String title, final String message, final boolean cancelAble) {
        // Posted to the UI thread so the dialog can be requested from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(activity);
                    }
                    //重置开始时间
                    loadingStartTime = System.currentTimeMillis();
                    loadingDialog.setTitle(title);
                    // A null or empty message falls back to the default loading text.
                    loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    loadingDialog.setCancelable(cancelAble);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the loading dialog up for at least 500 ms after it was shown: shown 200 ms ago means
     * it is cancelled in 300 ms, while shown 800 ms ago means it is cancelled now.
     */
    public void dismissLoadingDelayed() {
        // A start time of 0 means this method already handled the dialog, so repeated calls do
        // nothing until showLoadingDialog runs again.
        if (loadingDialog == null || loadingStartTime <= 0) {
            return;
        }
        long duration=System.currentTimeMillis() - loadingStartTime;
        // Reset before cancelling so a second call can't schedule another cancel.
        loadingStartTime = 0;
        if (duration< 500) {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                }, 500 - duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                loadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the loading dialog only if it is showing, then every registered dialog, then empties
     * the list; an exception part-way stops the remaining steps and is only printed.
     */
    public void dismissAllDialogs() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if (dialogs != null) {
                for (Dialog dialog : dialogs) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
                dialogs.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDialog(Dialog dialog) {
        try {
            // Dialogs added while the activity is finishing are not tracked, so release does not
            // cancel them.
            if(!isFinishing()){
                if (dialogs == null) {
                    dialogs = new ArrayList<Dialog>();
                }
                dialogs.add(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeDialog(Dialog dialog) {
        try {
            if (dialogs != null) {
                dialogs.remove(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title bar with an empty title, the message as its text and no data.
     */
    public void showMessage(String message) {
        showTitleAndMessage("", message, null);
    }

    public void showTitleAndMessage(String title, String message, final Object data) {
        // Uses the v_title container; if the layout lacks it, ViewStateHelper receives null.
        View titleV = findViewById(R.id.v_title);
        ViewStateHelper.setupTitleBar(titleV, this, title, message, data);
    }

    public void showMessageWithData(String message, final Object data) {
        showTitleAndMessage("", message, data);
    }

    /**
     * 点击右上角按钮
     */
    @Override
    public void onClickTopRight(View view) {

    }

    public void bindTitleData(Object data) {
        View titleV = findViewById(R.id.v_title);
        ViewStateHelper.setupTopRight(titleV, this, data);
    }

    public void setTitleState(int color, boolean gone) {
        View v = findViewById(R.id.v_title);
        ViewStateHelper.styleTopRightButton(this, gone, v, color);
    }

    public void setTitleText(String title) {
        if (getTitleView() != null) {
            // A null title is shown as empty text.
            titleView.setText(title == null ? "" : title);
        }
    }

    /**
     * Title with the back icon; right is the text of the top-right button, null for none.
     */
    public void setTitleBar(String title, String right) {
        // right is passed as the data argument, the same value bindTitleData uses for the
        // top-right button.
        showTitleAndMessage("", title, right);
    }

    /**
     * Same as setTitleBar.
     */
    public void setTitleText(String title, String right) {
        setTitleBar(title, right);
    }

    public void setTitleRightText(String right) {
        bindTitleData(right);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void setTitleColor(int color) {
        if (getTitleView() != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Looks for tv_title inside v_title first, else anywhere in the content; a found view is
     * cached, but a null result is searched for again on the next call.
     */
    public TextView getTitleView() {
        if (null == titleView) {
            View v = findViewById(R.id.v_title);
            if (v != null) {
                titleView = v.findViewById(R.id.tv_title);
            } else {
                titleView = findViewById(R.id.tv_title);
            }
        }
        return titleView;
    }

    public void startActivityAndFinish(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
        // Goes through the overridden finish(), so the animateExit setting applies.
        finish();
    }

    /**
     * 启动activity
     */
    public void startActivityPage(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void setupTitleBar() {
        View rootView = findViewById(R.id.v_title);
        ViewStateHelper.hideTopRight(rootView);        //初始化titleBar部分
    }

    public void reloadView(View rootView) {
        loadData(rootView, false, 0, null, null, null);
    }

    public void closeLoading(View view) {
        setLoadingVisible(view, false);
    }

    public void setLoadingVisible(View rootView, boolean gone) {
        ViewStateHelper.hideLoading(findLoadingView(rootView), gone);
    }

    /**
     * 网络请求等待框
     */
    public void showLoadingNet(final View rootView) {
        // Shows the network-error state; its retry button re-checks the network and calls
        // reloadView, which reloads with the default code and message.
        ViewStateHelper.showNetworkError(findLoadingView(rootView), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!KeyboardUtils.checkNetwork(activity, true)) {
                    return;
                }
                reloadView(rootView);
            }
        });
    }

    public void showLoading(View rootView) {
        ViewStateHelper.showLoading(findLoadingView(rootView));
    }

    public void showLoadingNothing(View rootView) {
        showErrorView(rootView, 0, null, null, null);
    }

    public void showErrorMsg(View rootView, final int code, final String message) {
        final String buttonText = null;
        final android.view.View.OnClickListener listener = null;
        showErrorView(rootView, code, message, buttonText, listener);
    }

    public void showErrorWithRetry(View rootView, final int code, final String message,
                                   final String buttonText, final android.view.View.OnClickListener listener) {
        // The caller's listener is not attached to this view; it is only forwarded to the next
        // loadData attempt.
        ViewStateHelper.showNetworkError(findLoadingView(rootView), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!KeyboardUtils.checkNetwork(activity, true)) {
                    return;
                }
                loadData(rootView, false, code, message, buttonText, listener);
            }
        });
    }

    /**
     * compareAndSetReady(true, true) never changes ready; it only reports whether ready is
     * currently true.
     */
    public boolean tryLock() {
        return compareAndSetReady(true, true);
    }

    public final View findLoadingView(View rootView) {
        // With a null root the in_loading view is searched in the whole activity, otherwise only
        // under rootView.
        View top = rootView == null ? activity.findViewById(R.id.in_loading) : rootView.findViewById(R.id.in_loading);
        return top;
    }

    /**
     * Synchronized on the activity so the check and the write happen as one step across threads.
     */
    public synchronized boolean compareAndSetReady(boolean expect, boolean newVal) {
        if (ready == expect) {
            ready = newVal;
            return true;
        }
        return false;
    }


    public synchronized boolean compareAndSetBusy(boolean expect, boolean newVal) {
        if (busy == expect) {
            busy = newVal;
            return true;
        }
        return false;
    }

    public void reportPageEnter() {
        pageStartTime = System.currentTimeMillis();
        ActionStats.recordSimple("浏览", "进入页面", getClass().getSimpleName(), pageStartTime, null);
    }

    public void reportPageExit() {
        ActionStats.recordSimple("浏览", "退出页面", getClass().getSimpleName(), pageStartTime, null);
    }

    /**
     * 是否事件被activity消耗，分发事件到window
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //记录用户点击操作
        Bugtags.onDispatchTouchEvent(this, ev);
        boolean handle = super.dispatchTouchEvent(ev);
        return handle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through onBack to onFinish, so subclasses can
        // override onFinish instead of handling keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBack(boolean hardware) {
        // hardware is true when the call comes from onKeyDown.
        onFinish(hardware);
    }

    /**
     * Leaves the page (back key or title-bar back); pages override it to set their result first.
     */
    public void onFinish(boolean hardware) {
        finish();
    }
}
