/*
 * Fragment counterpart of MyActivity. It is subscribed to the default EventBus from onCreate to
 * onDestroy, records pageStartTime before the base onResume, and keeps its host as a MyActivity in
 * activity2. Its three load helpers all go to loadDataWithMessage. Its subscription is not sticky,
 * so MessageEvent2 events posted before onCreate never reach it.
 */
package com.qk.right.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.lib.common.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.MessageEvent2;

/**
 * App 级 Fragment 基类：宿主 MyActivity（activity2）、tag、openActivity、startLoad，
 * 以及 MessageEvent2 事件的接收（onEventMainThread）。
 */
public class MyFragment extends BaseFragment {

    /**
     * Simple name of the runtime class; tag is initialised after TAG, so both hold it.
     */
    public String TAG = getClass().getSimpleName();
    public String tag = TAG;

    /**
     * 宿主页面，onAttach 时赋值
     */
    public MyActivity activity2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host, so this fragment may only be
        // attached to a MyActivity.
        activity2 = (MyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onEventMainThread 接收 EventDispatcher/EventCenter 发出的 MessageEvent2
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        // 在 BaseFragment.onResume 上报进入页面之前记下进入时间
        pageStartTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 子类按需覆盖，接收 EventBus 上的 MessageEvent2（主线程）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent2 event) {
    }

    /**
     * 启动 activity
     */
    public void openActivity(Class<?> clazz) {
        // getActivity() supplies the context, so call this only while the fragment is attached.
        startActivity(new Intent(getActivity(), clazz));
    }

    /**
     * 同 loadDataWithMessage：后台加载，空数据时显示带按钮文字的空页面
     */
    public void startLoad(View rootView, String buttonText) {
        loadDataWithMessage(rootView, buttonText);
    }

    public void showLoadingView(View rootView, String buttonText) {
        loadDataWithMessage(rootView, buttonText);
    }

    /**
     * 同 loadDataWithMessage（首页推荐 onInitData 以按钮文字调用）；加载结果仍经 showViewData(View, Object) 交给 onDataReady
     */
    public void showViewData(View rootView, String buttonText) {
        loadDataWithMessage(rootView, buttonText);
    }
}
