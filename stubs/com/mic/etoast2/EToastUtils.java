// Stand-in for EToast2's lifecycle helper (com.mic.etoast2.EToastUtils; a jcenter-era library with no
// Maven Central coordinates). The app forwards every activity event to it; nothing here reads them.
package com.mic.etoast2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class EToastUtils implements Application.ActivityLifecycleCallbacks {
    private static EToastUtils instance;

    public static synchronized EToastUtils init() {
        if (instance == null) {
            instance = new EToastUtils();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
