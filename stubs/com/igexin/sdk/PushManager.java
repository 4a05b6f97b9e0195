// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager, vendor repository only, not on Maven Central).
// This device has no GeTui push service: there is no client id and no feedback is delivered.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The client id is handed out by the GeTui service once registered; without it there is none. */
    public String getClientid(Context context) {
        Log.i(TAG, "getClientid: no GeTui push service, no client id");
        return "";
    }

    /** Feedback goes to the GeTui service; without it nothing is sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i(TAG, "sendFeedbackMessage " + taskId + "/" + messageId + "/" + actionId + ": no GeTui push service");
        return false;
    }
}
