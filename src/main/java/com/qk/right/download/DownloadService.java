/*
 * Starts a download for each start intent by passing its extras to runDownload on TaskExecutor. A
 * sticky restart with no intent marks all stored downloads paused.
 */
package com.qk.right.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DownloadDao;
import unnamed.DownloadHelper2;
import unnamed.LogUtil2;
import unnamed.TaskExecutor;

public class DownloadService extends Service {
    public static String TAG = DownloadService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.info(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtil2.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil2.info(TAG, "onStartCommand flags = " + flags + " startId = " + startId);

        // With START_STICKY the system may recreate the service and call this with a null intent.
        // In that case nothing is started and all stored downloads are set to paused.
        if (intent == null) {
            LogUtil2.info(TAG, "intent null");
            DownloadDao.pauseAllDownloads();
        } else {
            // Extras are read before the task runs and captured as finals. Missing strings become
            // null and missing numbers become 0.
            final String url = intent.getStringExtra("URL");
            final int type = intent.getIntExtra("TYPE", 0);
            final long id = intent.getLongExtra("ID", 0);
            final String name = intent.getStringExtra("NAME");

            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper2.runDownload(DownloadService.this, url, type, id, name, 2);
                }
            });
        }
        return Service.START_STICKY;
    }
}
