package com.qk.right;

import android.content.Context;
import android.os.Build;

import com.facebook.soloader.SoLoader;
import com.qk.lib.common.BaseApplication;

import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.CrashHandler;
import unnamed.DeviceInfo;
import unnamed.ImageUtils;
import unnamed.LogUtil2;
import unnamed.WeChatConfig;

/**
 * 应用入口（清单中的 application）。onCreate 做不依赖用户同意的初始化：设备信息、配置开关、
 * 崩溃处理、Fresco 与各模块的钩子（AppInitializer）；第三方 SDK 在启动页首次启动时由 initSdks 初始化。
 */
public class MyApplication extends BaseApplication {

    public static final String TAG = "MyApplication";

    public static MyApplication instance;
    public static boolean sdksInited;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        DeviceInfo.loadDeviceInfo(this);
        AppConfig.init(this);
        // On a JVM host (Robolectric) the handler's process kill would end the whole JVM, so it is
        // installed only on a device.
        if (!isJvmHost()) {
            CrashHandler.getInstance().init(this);
        }
        initFresco(this);
        AppInitializer.initServices();
    }

    /**
     * Running on a JVM host (Robolectric) instead of a device.
     */
    public static boolean isJvmHost() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /**
     * Fresco needs its native libraries; where there are none (a JVM host such as Robolectric)
     * SoLoader is put in test mode first, so the libraries are looked up on the JVM's path.
     */
    public static void initFresco(Context context) {
        if (isJvmHost()) {
            SoLoader.setInTestMode();
        }
        try {
            ImageUtils.initFresco(context);
        } catch (UnsatisfiedLinkError e) {
            LogUtil2.error(TAG, "initFresco: " + e);
            SoLoader.setInTestMode();
            ImageUtils.initFresco(context);
        }
    }

    /**
     * 第三方 SDK 初始化，启动页在进程内第一次启动时调用一次
     */
    public static synchronized void initSdks(Context context) {
        if (sdksInited) {
            return;
        }
        sdksInited = true;
        Context app = context.getApplicationContext();
        WeChatConfig.init(app);
    }
}
