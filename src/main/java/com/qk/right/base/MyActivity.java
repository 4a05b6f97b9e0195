/*
 * Sits between BaseActivity and the app's pages: each BaseActivity hook it overrides (checkIntent,
 * onInitViews, onInitData, onHandleMessage, onBack, reportPageEnter/Exit) forwards to a public
 * method with another name, so a page can override either name. The page is subscribed to the
 * default EventBus from onCreate to onDestroy and records its entry time before the base onResume
 * runs. The title bar's visibility is kept in showTitleBar, which both setContentView(int) and
 * setShowTitleBar apply to v_title. The title and window methods are thin wrappers over
 * BaseActivity and Window calls.
 */
package com.qk.right.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.MessageEvent2;

/**
 * App 级 Activity 基类。在 BaseActivity 之上加：self/tag，标题栏与状态栏的设置，
 * MessageEvent2 事件的接收（onEventMainThread），以及各页面使用的同义钩子
 * （setContentLayout/parseIntent/initViews/initData/handleMessage/各种返回钩子）。
 */
public class MyActivity extends BaseActivity {

    /**
     * 当前页面本身，作为 Context/Activity 传给各处
     */
    public MyActivity self = this;
    public MyActivity mActivity = this;
    /**
     * 同 BaseActivity.activity，类型为 MyActivity，供只接受 MyActivity 的适配器等使用
     */
    public MyActivity activity = this;
    /**
     * Simple name of the runtime class, so each subclass gets its own name rather than MyActivity.
     */
    public String tag = getClass().getSimpleName();
    /**
     * 页面进入时间，与 pageStartTime 相同，供页面统计使用
     */
    public long pageSource;

    /**
     * setContentView 之后是否显示标题栏 v_title
     */
    public boolean showTitleBar = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onEventMainThread 接收 EventDispatcher/EventCenter 发出的 MessageEvent2
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus refuses a subscriber that has no @Subscribe methods, but every page
            // inherits onEventMainThread. Because that method is sticky and MAIN, registering on
            // the main thread delivers the latest sticky MessageEvent2 at once. This happens
            // inside the subclass's super.onCreate call, before any views the subclass sets up
            // afterwards exist.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        // 在 BaseActivity.onResume 上报进入页面之前记下进入时间
        pageStartTime = pageSource = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown; otherwise the default bus keeps the destroyed
        // page as a subscriber and goes on calling onEventMainThread on it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 子类按需覆盖，接收 EventBus 上的 MessageEvent2（主线程）。sticky：页面启动前发出的事件
     * （如 1001 打开播放页）在页面注册时送达
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(MessageEvent2 event) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated, since v_title only exists then; a setShowTitleBar
        // call made earlier only stored the flag and takes effect here.
        applyTitleBar();
    }

    /**
     * 没有布局的页面（如 SDK 回调页）：不设置内容视图，只执行 checkIntent 与初始化钩子；
     * showTitleBar 记下是否显示标题栏
     */
    public void initLayout(boolean showTitleBar) {
        // The flag is stored first so the title bar follows it whenever a layout carrying v_title
        // is set later.
        setShowTitleBar(showTitleBar);
        initLayout(0);
    }

    /**
     * 同 initLayout：绑定布局并依次调用 parseIntent/initViews/initData
     */
    public void setContentLayout(int layout) {
        initLayout(layout);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        return parseIntent(intent);
    }

    /**
     * 解析 intent，返回 false 时不打开页面
     */
    public boolean parseIntent(Intent intent) {
        return true;
    }

    @Override
    public void onInitViews() {
        initViews();
    }

    public void initViews() {
    }

    @Override
    public void onInitData() {
        // initData runs before onAfterInit; a page that overrides onInitData without calling
        // super, as MyFansActivity does, skips both.
        initData();
        onAfterInit();
    }

    public void initData() {
    }

    /**
     * 布局、控件、数据初始化完成之后
     */
    public void onAfterInit() {
    }

    @Override
    public void onHandleMessage(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onFocusChanged(hasFocus);
    }

    /**
     * 页面窗口获得(true)或失去(false)焦点
     */
    public void onFocusChanged(boolean isFront) {
    }

    //----------------------------返回键-----------------------------
    // 返回键与标题栏返回按钮调用 onBack；以下各钩子默认依次向下传递，最后关闭页面。

    @Override
    public void onBack(boolean hardware) {
        // Each step calls the next, and the last one calls BaseActivity.onBack; a page that
        // overrides a step and does not pass the call on keeps the page open, for example to ask
        // first.
        handleBackPressed(hardware);
    }

    public void handleBackPressed(boolean hardware) {
        onBackClick(hardware);
    }

    public void onBackClick(boolean hardware) {
        onBackRequested(hardware);
    }

    public void onBackRequested(boolean hardware) {
        handleBack(hardware);
    }

    public void handleBack(boolean hardware) {
        onBackPressed(hardware);
    }

    public void onBackPressed(boolean hardware) {
        // Calls super.onBack rather than onBack, which would lead back to handleBackPressed again
        // without end.
        super.onBack(hardware);
    }

    //----------------------------页面统计-----------------------------

    @Override
    public void reportPageEnter() {
        // Same pattern as the back chain: the override goes through onPageEnterStat, which calls
        // super.reportPageEnter, so overriding onPageEnterStat can replace or extend the report.
        onPageEnterStat();
    }

    @Override
    public void reportPageExit() {
        onPageExitStat();
    }

    public void onPageEnterStat() {
        super.reportPageEnter();
    }

    public void onPageExitStat() {
        super.reportPageExit();
    }

    //----------------------------加载-----------------------------

    /**
     * 同 loadDataWithMessage：后台加载，空数据时显示带按钮文字的空页面
     */
    public void showLoadingMsg(View rootView, String buttonText) {
        loadDataWithMessage(rootView, buttonText);
    }

    //----------------------------标题栏-----------------------------

    /**
     * 标题，左侧为返回图标
     */
    public void setTopTitle(String title) {
        showTitleAndMessage("", title, null);
    }

    /**
     * 标题，右上角为文字按钮
     */
    public void setTopTitleWithRight(String title, String right) {
        showTitleAndMessage("", title, right);
    }

    /**
     * 标题，右上角为图标按钮
     */
    public void setTopTitleWithRight(String title, int rightIconId) {
        // The overload is chosen at compile time by the argument type: an int resource id shows an
        // icon, a String shows text.
        showTitleAndMessage("", title, rightIconId);
    }

    public void initTitle(String title, String right) {
        setTopTitleWithRight(title, right);
    }

    public void initTopBar(String title, String right) {
        setTopTitleWithRight(title, right);
    }

    /**
     * back 为空串时显示返回图标，否则显示返回文字
     */
    public void setTopBar(String back, String title, String right) {
        showTitleAndMessage(back, title, right);
    }

    public void setTopRightText(String right) {
        setTitleRightText(right);
    }

    /**
     * 标题右侧带一个图标，iconId 为 0 时不带图标
     */
    public void setTitleWithIcon(String title, int iconId) {
        setTopTitle(title);
        TextView titleView = getTitleView();
        if (titleView != null) {
            // Ids of 0 or below give null, which also clears an icon set by an earlier call.
            Drawable icon = iconId > 0 ? getResources().getDrawable(iconId) : null;
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
    }

    public void setShowTitleBar(boolean show) {
        showTitleBar = show;
        applyTitleBar();
    }

    public void setTitleBarVisible(boolean visible) {
        setShowTitleBar(visible);
    }

    public void setTitleBarEnabled(boolean enabled) {
        setShowTitleBar(enabled);
    }

    public void setShowLayout(boolean show) {
        setShowTitleBar(show);
    }

    public final void applyTitleBar() {
        View v = findViewById(R.id.v_title);
        if (v != null) {
            // GONE rather than INVISIBLE, so the content below takes the title bar's space; when
            // the layout has no v_title, nothing happens.
            v.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        }
    }

    //----------------------------窗口-----------------------------

    public void setStatusBarVisible(boolean visible) {
        setFullScreen(!visible);
    }

    public void setTranslucentStatus(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setWindowFlag(boolean translucent) {
        setTranslucentStatus(translucent);
    }

    public void setStatusBarColor(int color) {
        // Before Android 5.0 the call does nothing. The window must draw system bar backgrounds
        // for the colour to show, and a colour set while FLAG_TRANSLUCENT_STATUS is on (see
        // setTranslucentStatus) does not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * false 时关闭页面不播放退出动画
     */
    public void setAnimated(boolean animated) {
        animateExit = animated;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        setSwipeBackEnable(enabled);
    }
}
