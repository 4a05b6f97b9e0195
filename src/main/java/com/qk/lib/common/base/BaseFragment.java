/*
 * Base page class for fragments that inflates its layout ahead of time and defers view and data
 * setup until the page is first needed. inflateLayout inflates rootView once; ensureLayoutLoaded
 * then runs onInitLayout, the title lookup, onInitViews and onInitData at most once, triggered by
 * inflateAndLoad, by inflateLayout when the page is already visible, or by
 * setUserVisibleHint(true). Page enter/exit statistics come from onResume/onPause or, when
 * pageStatsEnabled is set, from onPageResume/onPagePause. loadData follows the activity's
 * background load and state-view flow, but a binding failure only shows a message and never
 * finishes the host.
 */
package com.qk.lib.common.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qk.lib.common.R;
import com.umeng.analytics.MobclickAgent;

import unnamed.ActionStats;
import unnamed.DataCallback;
import unnamed.DebugFlags;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.PromptDialog;
import unnamed.TaskExecutor;
import unnamed.TitleBarListener;
import unnamed.ToastUtil;
import unnamed.ViewStateHelper;

@SuppressWarnings("deprecation")
public class BaseFragment extends Fragment implements TitleBarListener {

    public final String className = this.getClass().getSimpleName();

    /**
     * Host activity, assigned only in inflateLayout; it stays null until then, which loadData
     * checks.
     */
    public BaseActivity activity;

    public LayoutInflater inflater;
    /**
     * Inflated once and reused across onCreateView calls.
     */
    public View rootView;
    /**
     * True once rootView is inflated; ensureLayoutLoaded does nothing before that.
     */
    public boolean viewCreated;

    public boolean userVisible;    // Fragment当前状态是否可见

    /**
     * Set after the init hooks have run; limits them to a single run and gates the visibility
     * callbacks.
     */
    public boolean layoutLoaded;

    public TextView titleView;

    /**
     * Defaults to false, unlike BaseActivity where it starts true, so tryLock returns false until
     * something sets it.
     */
    public boolean ready;
    /**
     * Set by MyFragmentPagerAdapter; moves the statistics from onResume/onPause to page selection.
     */
    public boolean pageStatsEnabled;
    public long pageStartTime;

    public synchronized boolean compareAndSetReady(boolean expect, boolean newVal) {
        if (ready == expect) {
            ready = newVal;
            return true;
        }
        return false;
    }

    /**
     * Inflates, then forces loading even when not visible; if inflateLayout already loaded because
     * the page was visible, onPageResume is not called a second time.
     */
    public void inflateAndLoad(int resId) {
        inflateLayout(resId);
        if (!layoutLoaded) {
            ensureLayoutLoaded();
            onPageResume();
        }
    }

    public synchronized void inflateLayout(int resId) {
        // Repeated calls are ignored, so the first layout resource wins.
        if (viewCreated) return;
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        inflater = activity.getLayoutInflater();
        //preload layout
        rootView = inflater.inflate(resId, (ViewGroup) activity.findViewById(R.id.framelayout), false);
        // The inflate above uses the activity's framelayout only for layout params (attach false);
        // onCreateView attaches the view later.
        viewCreated = true;

        // If the page became visible before inflation, loading and the resume callback happen now.
        if (userVisible) {
            ensureLayoutLoaded();
            onPageResume();
        }
    }

    public void onInitLayout() {

    }

    public TextView getTitleView() {
        //初始化titleBar部分
        if (null == titleView) {
            // Requires rootView, so calling this before inflateLayout throws NullPointerException.
            View v = rootView.findViewById(R.id.v_title);
            if (v != null) {
                titleView = v.findViewById(R.id.tv_title);
            } else {
                titleView = rootView.findViewById(R.id.tv_title);
            }
        }
        return titleView;
    }

    public void onInitViews() {

    }

    public void onInitData() {

    }

    public void onDataReady(Object data) {

    }

    /**
     * layoutLoaded is set only after all hooks return, so an exception in a hook lets a later call
     * run them again.
     */
    public synchronized void ensureLayoutLoaded() {
        if (!viewCreated) return;
        if (layoutLoaded) return;
        LogUtil2.info(className, "loadLayout");
        onInitLayout();
        getTitleView();
        onInitViews();
        onInitData();
        layoutLoaded = true;
    }

    /**
     * receive ViewPager's unselected message
     */
    public void onPagePause() {
        LogUtil2.info(className, "onPagePause");
        // Reports here only when statistics follow page selection; otherwise onPause does it.
        if (pageStatsEnabled) {
            reportPageExit();
        }
    }

    /**
     * receive ViewPager's selected message
     */
    public void onPageResume() {
        LogUtil2.info(className, "onPageResume");
        if (pageStatsEnabled) {
            reportPageEnter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Returns null if inflateLayout has not run yet, leaving the fragment without a view.
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // onRelease runs on every destroy; there is no once-only flag as in BaseActivity.
        onRelease();
        super.onDestroy();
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

    public void onHandleMessage(Message msg) {

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.info(className, "onPause");
        MobclickAgent.onPageEnd(className);
        // The MobclickAgent page end is always sent; the ActionStats exit only when not driven by
        // page selection.
        if (!pageStatsEnabled) {
            reportPageExit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.info(className, "onResume");
        MobclickAgent.onPageStart(className);
        if (!pageStatsEnabled) {
            reportPageEnter();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only real changes count: becoming visible first loads the layout, then
        // onVisibilityChanged fires resume or pause if the layout is loaded.
        if (userVisible != isVisibleToUser) {
            userVisible = isVisibleToUser;
            if (userVisible) ensureLayoutLoaded();
            onVisibilityChanged(isVisibleToUser);
        }
    }

    /**
     * The host tells the page it is shown or hidden (its activity resumed or paused).
     */
    public void setPageVisible(boolean visible) {
        // Unlike setUserVisibleHint, this neither updates userVisible nor loads the layout.
        onVisibilityChanged(visible);
    }

    public void onVisibilityChanged(boolean visible) {
        // Ignored until the layout has loaded, so a page that was never loaded reports no pause or
        // resume.
        if (layoutLoaded) {
            LogUtil2.info(className, "onPageVisible " + visible);
            if (visible) {
                onPageResume();
            } else {
                onPagePause();
            }
        }
    }

    public void onRelease() {

    }

    //----------------------------内容加载相关-----------------------------
    public void showLoadingView(View v) {
        ViewStateHelper.showLoading(findLoadingView(v));
    }

    public final View findLoadingView(View rootView) {
        // A null argument means the fragment's own rootView.
        return (rootView == null ? this.rootView : rootView).findViewById(R.id.in_loading);
    }

    //加载数据
    public void loadData(final View view, final boolean gone, final int code, final String message,
                         final String buttonText, final android.view.View.OnClickListener listener) {
        // Same flow as BaseActivity.loadData, except that a binding exception only shows a debug
        // dialog or a toast and never finishes the activity.
        showLoadingView(view);

        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;

                try {
                    data = loadDataInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Also stops when the fragment is being removed; activity is null if inflateLayout
                // never ran.
                if (isRemoving() || activity == null || activity.isFinishing()) return;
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
                                        setLoadingVisible(view, gone);
                                    }
                                } else {
                                    showViewData(view, result);
                                }
                            } else{
                                showErrorWithRetry(view, code, message, buttonText, listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(DebugFlags.debugMode){
                                PromptDialog dialog = new PromptDialog(activity,
                                        true,
                                        "数据异常",
                                        e.getMessage(),
                                        "知道了");
                                dialog.show();
                            }else{
                                ToastUtil.show("数据异常");
                            }
                        }

                        try {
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
     * 后台加载数据
     */
    public Object loadDataInBackground() {
        return null;
    }

    public void onDataBound(Object data) {
    }

    /**
     * 加载成功
     */
    public void showViewData(View rootView, Object data) {
        onDataReady(data);
    }

    public void setLoadingVisible(View view, boolean gone) {
        ViewStateHelper.hideLoading(findLoadingView(view), gone);
    }

    /**
     * buttonText and listener are accepted but not passed on; only remainTime reaches
     * showLoadFailed.
     */
    public void showErrorWithCode(View view, int code, String message, String buttonText, View.OnClickListener listener, int remainTime) {
        ViewStateHelper.showLoadFailed(findLoadingView(view), code, message, null, null, remainTime);
    }

    public void showErrorWithRetry(final View view, final int code, final String message,
                                   final String buttonText, final android.view.View.OnClickListener listener) {
        // listener only rides along into the next loadData call.
        ViewStateHelper.showNetworkError(findLoadingView(view), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!KeyboardUtils.checkNetwork(activity, true)) {
                    return;
                }
                loadData(view, false, code, message, buttonText, listener);
            }
        });
    }

    public void showErrorView(View rootView, final int code, final String message, final String buttonText, final android.view.View.OnClickListener listener) {
        if (TextUtils.isEmpty(buttonText)) {
            ViewStateHelper.showEmpty(findLoadingView(rootView), code, message, null, null);
        } else {
            ViewStateHelper.showEmpty(findLoadingView(rootView), code, message, buttonText, listener == null ? new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!KeyboardUtils.checkNetwork(activity, true)) {
                        return;
                    }
                    loadData(rootView, false, code, message, buttonText, null);
                }
            } : listener);

        }
    }

    /**
     * The code string becomes the button text, so the empty view gets a button that reruns the
     * load.
     */
    public void showErrorMessage(final View rootView, final String code) {
        showErrorView(rootView, 0, null, code, null);
    }

    public void loadDataWithError(View rootView, final boolean gone, final int code, final String message) {
        loadData(rootView, gone, code, message, null, null);
    }

    public void loadDataWithMessage(View rootView, String message) {
        // message goes in the buttonText slot, giving the empty view a button that reruns the
        // load.
        loadData(rootView, false, 0, null, message, null);
    }

    //关闭loading显示
    public void hideLoadingView(View view) {
        setLoadingVisible(view, false);
    }

    /**
     * 重新加载View数据
     */
    public void reloadView(View view) {
        loadData(view, false, 0, null, null, null);
    }

    /**
     * context相关
     **/
    //启动activity
    public void startActivityPage(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    public void showErrorMsg(View view, final int code, final String message) {
        final String buttonText = null;
        final android.view.View.OnClickListener listener = null;
        showErrorView(view, code, message, buttonText, listener);
    }

    public void setRetryClick(final View rootView) {
        ViewStateHelper.showNetworkError(findLoadingView(rootView), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getActivity() rather than the activity field for the network check.
                if (!KeyboardUtils.checkNetwork(getActivity(), true)) {
                    return;
                }
                reloadView(rootView);
            }
        });
    }

    public boolean tryLock() {
        // Never changes ready; it only returns whether ready is currently true.
        return compareAndSetReady(true, true);
    }

    public void onTitleBound(Object data) {

    }

    public void onComplete() {

    }

    public void reportPageEnter() {
        ActionStats.recordSimple("浏览", "进入页面", getClass().getSimpleName(), pageStartTime, null);
    }

    public void reportPageExit() {
        ActionStats.recordSimple("浏览", "退出页面", getClass().getSimpleName(), pageStartTime, null);
    }

    @Override
    public void onBack(boolean hardware) {
        // Finishes the host directly, bypassing the activity's onBack and onFinish; on a
        // BaseActivity host its finish() still applies the exit animation setting.
        getActivity().finish();
    }

    @Override
    public void onClickTopRight(View view) {

    }
}
