// Stand-in for EToast2's lifecycle helper (com.mic.etoast2.EToastUtils; a jcenter-era library with no
// Maven Central coordinates). Registered for every activity, it keeps the activity in front, which is
// where EToast2 puts its toast window.
package com.mic.etoast2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class EToastUtils implements Application.ActivityLifecycleCallbacks {
    private static EToastUtils instance;
    private WeakReference<Activity> current;

    public static synchronized EToastUtils init() {
        if (instance == null) {
            instance = new EToastUtils();
        }
        return instance;
    }

    /** The activity in front, or null when none is. */
    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    private void leave(Activity activity) {
        if (current != null && current.get() == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        leave(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        leave(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing of the front activity needs saving.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        leave(activity);
    }
}
