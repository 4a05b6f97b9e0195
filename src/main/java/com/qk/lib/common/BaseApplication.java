/*
 * Application entry point that keeps the application context in a static field and sets up debug
 * flags. It forwards each activity lifecycle event to EToastUtils, initializes Umeng analytics and
 * installs an HTTP response cache. onCreate must run first, since the static helpers and the cache
 * setup read appContext.
 */
package com.qk.lib.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.mic.etoast2.EToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import unnamed.AppContext;
import unnamed.DebugFlags;

public class BaseApplication extends Application {

    /**
     * Null until onCreate assigns it; getAppPackageName throws NullPointerException if called
     * earlier.
     */
    public static Context appContext;

    public static String getAppPackageName() {
        return appContext.getPackageName();
    }

    public static boolean isDebugEnabled() {
        return AppContext.debugEnabled;
    }

    /**
     * Installs android.net.http.HttpResponseCache through reflection with a 128 MiB cache in the
     * app's cache/http directory. Any failure, such as the class being absent, is only printed and
     * not rethrown.
     */
    public void enableHttpCache() {
        try {
            long httpCacheSize = 128 * 1024 * 1024; // 128 MiB
            File httpCacheDir = new File(appContext.getCacheDir(), "http");
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            httpResponseCacheNotAvailable.printStackTrace();
        }
    }

    /**
     * 初始化友盟
     */
    public void initUmeng() {
        // Registers as a phone device, switches page tracking to legacy manual mode and turns off
        // Umeng's uncaught-exception capture.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    /**
     * 程序入口...初始化使用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because DebugFlags.init, enableHttpCache and the static
        // getters rely on it.
        appContext = getApplicationContext();
        DebugFlags.init(appContext);
        // EToastUtils.init() is called inside each callback and receives every lifecycle event
        // with its arguments unchanged.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                EToastUtils.init().onActivityStopped(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                EToastUtils.init().onActivityStarted(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                EToastUtils.init().onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                EToastUtils.init().onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                EToastUtils.init().onActivityPaused(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                EToastUtils.init().onActivityDestroyed(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                EToastUtils.init().onActivityCreated(activity, savedInstanceState);
            }
        });

        initUmeng();//初始化友盟

        enableHttpCache();
    }
}
