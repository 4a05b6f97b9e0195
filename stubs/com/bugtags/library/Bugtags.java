// Stand-in for the Bugtags crash/bug-report SDK (com.bugtags.library.Bugtags, not on Maven Central).
// No report service: user data is kept in memory and the log, nothing is sent.
package com.bugtags.library;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class Bugtags {
    private static final String TAG = "Bugtags";
    private static final Map<String, String> userData = new HashMap<>();

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        // Bugtags records touches only for its report screen, which this stand-in has not.
    }

    public static synchronized void setUserData(String key, String value) {
        userData.put(key, value);
        Log.d(TAG, "setUserData " + key + "=" + value);
    }
}
