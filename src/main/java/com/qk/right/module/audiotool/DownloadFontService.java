/*
 * A started, not bound, service that downloads one font file per start request. onStartCommand
 * reads the url and name extras and hands the work to TaskExecutor, and downloadFont then saves
 * the file through FileDownloader under getFontDir() with the given name. Success and failure are
 * only logged.
 */
package com.qk.right.module.audiotool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import unnamed.AppPaths;
import unnamed.FileDownloader;
import unnamed.LogUtil2;
import unnamed.TaskExecutor;

/**
 * 下载字体服务
 */

public class DownloadFontService extends Service {
    public static String TAG = DownloadFontService.class.getSimpleName();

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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is only
        // logged.
        if (intent == null) {
            LogUtil2.info(TAG, "intent null");
        } else {
            final String url = intent.getStringExtra("url");
            final String name = intent.getStringExtra("name");
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    startDownload(DownloadFontService.this, url, name);
                }
            });
        }
        return START_STICKY;
    }

    public static void startDownload(final DownloadFontService service, final String url, final String name) {
        service.downloadFont(url,name);
    }

    public final void downloadFont(String urlAddr, String name) {
        // The listener only logs; progress updates are ignored.
        FileDownloader.getInstance().download(DownloadFontService.this, urlAddr, getFontDir(), name, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete() {
                Log.w(TAG, "onDownloadSuccess：");
            }

            @Override
            public void onError() {
                Log.w(TAG, "onDownloadFailed：");
            }
        });
    }

    public static String getFontDir() {
        // The result always ends with a slash, e.g. a root dir R gives R/qk/font/.
        return AppPaths.getRootDir() + "/qk/font/";
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface, so the service is used only through start requests.
        return null;
    }
}
