/*
 * Runs TCP connection work in a started service. The static sendStart and sendReconnect helpers
 * put an int under the "tcp" extra, and onStartCommand dispatches it to TcpManager.initConnect or
 * TcpManager.connectNow. Binding is not supported. START_STICKY lets the system restart the
 * service after it is killed; the restart delivers a null Intent, which is handled as a reconnect.
 */
package com.qk.right.tcp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LogUtil2;
import unnamed.TcpManager;

public class TcpService extends Service {

    private static final String KEY_TCP = "tcp";

    private static final int INITIAL = 1;
    private static final int RECONNECT = 2;

    public static void sendStart(Context context) {
        // The application context is used so that starting the service does not depend on the
        // caller's activity or receiver context.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, TcpService.class);
        intent.putExtra(KEY_TCP, INITIAL);
        appContext.startService(intent);
    }

    public static void sendReconnect(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, TcpService.class);
        intent.putExtra(KEY_TCP, RECONNECT);
        appContext.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.info("TcpService", "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtil2.info("TcpService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.info("TcpService", "onBind");
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil2.info("TcpService", "onStartCommand flags = " + flags + " startId = " + startId);
        // A sticky restart delivers a null intent, and this branch handles it the same way as
        // RECONNECT.
        if (intent == null) {
            LogUtil2.info("TcpService", "initent null");
            TcpManager.connectNow(this.getApplicationContext());
        } else {
            // A missing extra reads as 0. That matches neither case, so such an intent only
            // produces the log line above.
            int key = intent.getIntExtra(KEY_TCP, 0);
            switch (key) {
                case INITIAL:
                    TcpManager.initConnect(this.getApplicationContext());
                    break;
                case RECONNECT:
                    TcpManager.connectNow(this.getApplicationContext());
                    break;
            }
        }
        return START_STICKY;
    }

}
