// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager, vendor repository only, not on Maven Central).
// GeTui's push service is not rebuilt; this plays its part on the device. The client id is computed from
// the package and the device's id. A message the backend stand-in pushes to a client id (push) is handed
// to the app's GTIntentService subclass that its manifest declares, as Android finds a service, and that
// service gets it on its start. Feedback on a delivered message is recorded.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();
    /** The devices that asked for their client id: client id -> the app there. */
    private static final Map<String, Context> devices = new ConcurrentHashMap<>();
    /** "taskId/messageId" of the messages delivered. */
    private static final Set<String> delivered = ConcurrentHashMap.newKeySet();
    /** The feedback sent on delivered messages: "taskId/messageId/actionId". */
    public static final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String clientId = md5(app.getPackageName() + "/" + device);
        devices.put(clientId, app);
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (!delivered.contains(taskId + "/" + messageId)) return false;
        feedback.add(taskId + "/" + messageId + "/" + actionId);
        return true;
    }

    /**
     * GeTui's side: delivers a pass-through message to the device of clientId, started on the app's main
     * thread. False when no device has that client id or its app declares no GTIntentService.
     */
    public static boolean push(String clientId, String taskId, String messageId, byte[] payload) {
        Context app = clientId == null ? null : devices.get(clientId);
        String service = app == null ? null : pushService(app);
        if (service == null) {
            Log.i(TAG, "push " + taskId + ": no device for client id " + clientId);
            return false;
        }
        final Intent intent = new Intent().setClassName(app, service)
                .putExtra(GTIntentService.EXTRA_APPID, app.getPackageName()).putExtra(GTIntentService.EXTRA_TASK_ID, taskId)
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, messageId).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        delivered.add(taskId + "/" + messageId);
        new Handler(Looper.getMainLooper()).post(() -> app.startService(intent));
        return true;
    }

    /** The class name of the GTIntentService subclass the app's manifest declares, or null. */
    private static String pushService(Context app) {
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
                if (GTIntentService.class.isAssignableFrom(Class.forName(s.name, false, app.getClassLoader()))) return s.name;
            }
        } catch (Exception e) {
            Log.w(TAG, "no push service", e);
        }
        return null;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
