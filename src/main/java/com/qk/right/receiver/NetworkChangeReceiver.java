/*
 * Asks TcpService to reconnect when connectivity comes back. It acts only in the app's main
 * process, only when the network is available, and only if BaseActivityManager reports a kept
 * activity. Broadcasts and direct callers share the static synchronized entry point, so these
 * checks run one at a time on the class lock.
 */
package com.qk.right.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qk.right.tcp.TcpService;

import unnamed.BaseActivityManager;
import unnamed.LogUtil2;
import unnamed.NetworkUtil;

/**
 * 网络恢复连接时，若有保留的页面则通知 TcpService 重连
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public synchronized void onReceive(final Context context, Intent intent) {
        handleNetworkChange(context);
    }

    public static synchronized void handleNetworkChange(final Context context) {
        // The default process name equals the package name, so this comparison skips the work in
        // any secondary process of the app.
        String packageName = NetworkUtil.getProcessName(context);
        // 只在主进程中处理
        if (packageName.equals(context.getPackageName())) {
            if (NetworkUtil.isNetworkAvailable(context, false)) {
                LogUtil2.info(TAG, "onReceive network connected");
                boolean hasKeptPage = BaseActivityManager.hasKeptActivity();
                if(hasKeptPage){
                    // The reconnect is requested through startService with the RECONNECT extra,
                    // not by calling the connection code directly.
                    TcpService.sendReconnect(context);
                }

            } else {
                LogUtil2.info(TAG, "onReceive network disconnect");
            }

        }
    }

}
