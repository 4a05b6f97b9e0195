/*
 * Keeps one TCP chat connection alive for a logged-in user, using static state shared by every
 * method and thread. connect opens a TcpConnection on a background task, using the socket address
 * from UserPrefs, and failures hand over to reconnect. reconnect's single thread keeps retrying
 * with a 10 s or 20 s wait until connected or logged out. startHeartTimer counts heartCountdown
 * down each second, sends heartbeats, and forces close plus connectNow when the count runs out.
 * close clears the connected and auth flags, and the send methods write JSON messages keyed by
 * msg_code.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qk.lib.common.BaseApplication;
import com.qk.right.main.account.MyInfo;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TcpManager {
    public static TcpConnection tcpClient;
    /**
     * connecting stops a second connect while one is in flight. connected is set only after
     * TcpConnection.connect returns.
     */
    public static AtomicBoolean connecting = new AtomicBoolean(false);
    public static AtomicBoolean connected = new AtomicBoolean(false);
    public static Thread reconnectThread;
    /**
     * Lets only one caller start the retry thread.
     */
    public static AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * Counts retry attempts. A value of 0 also tells a waiting retry thread to stop sleeping and
     * connect now.
     */
    public static long reconnectCount;
    public static Context appContext;
    public static Thread heartThread;
    /**
     * Seconds left before the connection counts as dead; close sets it to 0.
     */
    public static int heartCountdown;
    /**
     * Newest first; acknowledgeMessage uses it to spot repeated message ids.
     */
    public static List<Long> recentMsgIds = new ArrayList();

    public static Context getContext() {
        return appContext;
    }

    public static long getReconnectCount() {
        return reconnectCount;
    }

    public static long incrementReconnectCount() {
        // Returns the value from before the increment.
        return reconnectCount++;
    }

    public static void sendAuth() {
        try {
            String sid = HttpManager.getSessionId();
            String did = DeviceInfo.getDeviceId();
            String cv = DeviceInfo.versionName;
            // msg_code 1101 carries the HTTP session id, device id and app version. Any failure,
            // including a null tcpClient, is only printed.
            String msg = String.format("{\"msg_code\":1101,\"data\":{\"sid\":\"%s\",\"did\":\"%s\",\"cv\":\"%s\"}}", sid, did, cv);
            tcpClient.sendMsg("auth", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoggedIn() {
        // Logged in means a non-empty HTTP session id, which LoginManager.handleLoginResult sets.
        return !TextUtils.isEmpty(HttpManager.getSessionId());
    }

    public static void sendHeartbeat() {
        try {
            String msg = "{\"msg_code\":1002}";
            tcpClient.sendMsg("heart", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reconnect() {
        LogUtil2.info("TcpManager", "reconnect");
        // Only the first of concurrent callers wins compareAndSet. If a retry thread is still
        // alive, the flag is released again.
        if (reconnecting.compareAndSet(false, true)) {
            if (reconnectThread == null || !reconnectThread.isAlive()) {
                reconnectThread = new Thread() {
                    private long sleepCount = 0L;
                    private long sleepTime = 0L;

                    public void run() {
                        LogUtil2.info("TcpManager", "reconnect run start");

                        while(true) {
                            // Runs while disconnected and logged in; connecting or logging out
                            // ends the thread.
                            while(!TcpManager.connected.get() && TcpManager.isLoggedIn()) {
                                if (KeyboardUtils.isNetworkAvailable(TcpManager.getContext(), false)) {
                                    LogUtil2.info("TcpManager", "reconnect network connected");
                                    TcpManager.incrementReconnectCount();
                                    // Attempts 1 to 59 wait 10 s before connecting, and from the
                                    // 60th on they wait 20 s.
                                    if (TcpManager.getReconnectCount() < 60L) {
                                        this.sleepTime = 10000L;
                                    } else {
                                        this.sleepTime = 20000L;
                                    }

                                    this.sleepCount = 0L;
                                    // Sleeps in 1 s steps so it can stop early once connected, or
                                    // when connectNow resets the count to 0.
                                    while (!TcpManager.connected.get() && this.sleepCount < this.sleepTime && TcpManager.getReconnectCount() > 0L) {
                                        try {
                                            Thread.sleep(1000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        this.sleepCount += 1000L;
                                        LogUtil2.info("TcpManager", "reconnect sleep " + this.sleepCount);
                                    }

                                    LogUtil2.info("TcpManager", "reconnect count:" + TcpManager.getReconnectCount());
                                    // If this connect fails it calls reconnect, which finds
                                    // reconnecting set and does nothing, so this loop stays in
                                    // charge of retrying.
                                    TcpManager.connect(TcpManager.getContext());
                                } else {
                                    LogUtil2.info("TcpManager", "reconnect network disconnect");

                                        try {
                                            // Without network the count is not raised, and the
                                            // network is checked again every 10 s.
                                            Thread.sleep(10000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    LogUtil2.info("TcpManager", "reconnect check network");
                                }
                            }

                            // Clearing both the flag and the field lets a later reconnect call
                            // start a fresh thread.
                            TcpManager.reconnecting.set(false);
                            TcpManager.reconnectThread = null;
                            LogUtil2.info("TcpManager", "reconnect run end");
                            return;
                        }
                    }
                };
                // Reset before start, so the first attempt waits 10 s.
                reconnectCount = 0L;
                reconnectThread.start();
            } else {
                reconnecting.set(false);
            }
        }

    }

    /**
     * Synchronized with the liveness check, so at most one timer thread runs.
     */
    public static synchronized void startHeartTimer() {
        if (heartThread == null || !heartThread.isAlive()) {
            heartThread = new Thread() {
                public void run() {
                    // heartCountdown must already be above 1, or the loop never runs. Starting
                    // from 35, heartbeats go out after 5, 10 and 15 s (30, 25 and 20 left). If the
                    // count is not raised, the connection is closed after 34 s.
                    int diff = TcpManager.heartCountdown;

                    while(diff > 1) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        TcpManager.heartCountdown--;
                        diff = TcpManager.heartCountdown;
                        if (TcpManager.heartCountdown == 20 || TcpManager.heartCountdown == 25 || TcpManager.heartCountdown == 30) {
                            TcpManager.sendHeartbeat();
                        }
                    }

                    // Only exactly 1 counts as a timeout. A count pushed to 0 or below, as close
                    // does, ends the thread without reconnecting.
                    if (diff == 1) {
                        LogUtil2.info("TcpManager", "close by heart overtime");
                        TcpManager.close(3);
                        // Falls back to the application's context when none was stored.
                        TcpManager.connectNow(TcpManager.getContext() != null ? TcpManager.getContext() : BaseApplication.appContext);
                    }

                }
            };
            // Daemon, so it does not keep the process alive.
            heartThread.setDaemon(true);
            heartThread.start();
        }
    }

    public static void connectNow(final Context context) {
        if (!isLoggedIn()) {
            LogUtil2.info("TcpManager", "connectNow no login");
        } else {
            LogUtil2.info("TcpManager", "connectNow");
            // Resetting the count also cuts short a retry thread's wait.
            reconnectCount = 0L;
            TaskExecutor.executeTimed(new Runnable() {
                public void run() {
                    TcpManager.connect(context);
                }
            });
        }
    }

    public static synchronized void initConnect(Context context) {
        LogUtil2.info("TcpManager", "initConnect");
        // Keeps the application context, so the static state holds no activity.
        appContext = context.getApplicationContext();
        connectNow(appContext);
    }

    public static synchronized void connect(final Context context) {
        // Context sources are tried in this order: the stored appContext, then the argument's
        // application context, then BaseApplication.appContext. With none, the call does nothing.
        if (appContext == null) {
            if (context != null) {
                appContext = context.getApplicationContext();
            } else {
                if (BaseApplication.appContext == null) {
                    return;
                }

                appContext = BaseApplication.appContext;
            }
        }


        if (isLoggedIn()) {
            // connecting is set before any other work so a concurrent caller stops here. Each path
            // below either clears it or leaves that to the background task.
            if (!connected.get() && !connecting.get()) {
                connecting.set(true);
                if (!KeyboardUtils.isNetworkAvailable(appContext, false)) {
                    connecting.set(false);
                    reconnect();
                } else {
                    // A still-connected client is closed first; type 3 waits for it.
                    if (tcpClient != null && tcpClient.isConnected2()) {
                        LogUtil2.info("TcpManager", "close by tcp is connected");
                        close(3);
                    }

                    final ServerConfig serverConfig = new ServerConfig(UserPrefs.getSocketIp(), UserPrefs.getSocketPort());
                    // An invalid stored address goes to reconnect, which retries only while logged
                    // in.
                    if (serverConfig.isValid()) {
                        TaskExecutor.executeTimed(new Runnable() {
                            public void run() {
                                try {
                                    LogUtil2.info("TcpManager", "connect start " + serverConfig.toString());
                                    tcpClient = new TcpConnection(serverConfig);
                                    tcpClient.connect();
                                    // connected is set before connecting is cleared, so there is
                                    // no moment when both are false and another connect could slip
                                    // in.
                                    TcpManager.connected.set(true);
                                    TcpManager.connecting.set(false);
                                } catch (ConnectException e) {
                                    e.printStackTrace();
                                    TcpManager.connecting.set(false);
                                    TcpManager.reconnect();
                                }

                            }
                        });
                    } else {
                        connecting.set(false);
                        reconnect();
                    }

                }
            }
        }
    }

    public static synchronized void close(int type) {
        if (DebugFlags.enabled) {
            ToastUtil.show("Tcp close " + type);
        }

        if (tcpClient != null && tcpClient.isConnected2()) {
            boolean wait = true;
            // Only type 1 closes without waiting. The stale-client and heart-timeout paths pass 3
            // and wait.
            if (type == 1) {
                wait = false;
            }

            tcpClient.close2(wait);
            tcpClient = null;
            LogUtil2.info("TcpManager", "close type:" + type + " done");
        }

        // Zeroing heartCountdown ends a running heart timer without reconnecting. The auth flags
        // and connected are cleared even when no client was open.
        heartCountdown = 0;
        TcpClientHandler.authPending.set(false);
        TcpClientHandler.authSucceeded.set(false);
        connected.set(false);
        LogUtil2.info("TcpManager", "close type:" + type + " over");
    }

    /**
     * Returns true when msgId was already seen, so the caller can drop a duplicate. msgId 0 or
     * below is never replied to or recorded. When found is true, the 4901 reply (msg_id, and sid =
     * data) goes out before the duplicate check, so repeats are acknowledged too.
     */
    public static boolean acknowledgeMessage(long msgId, long data, boolean found) {
        if (msgId > 0L) {
            if (found) {
                try {
                    String msg = String.format("{\"msg_code\":4901,\"msg_id\":%d,\"sid\":%d}", msgId, data);
                    tcpClient.sendMsg("reply", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (recentMsgIds == null) {
                recentMsgIds = new ArrayList();
            }

            if (recentMsgIds.contains(msgId)) {
                return true;
            }

            // Drops the oldest id before adding. At 101 entries index 100 is removed and the new
            // id brings the list back to 101, so it never holds more.
            if (recentMsgIds.size() > 100) {
                recentMsgIds.remove(100);
            }

            recentMsgIds.add(0, msgId);
        }

        return false;
    }

    public static void sendChatMessage(long msgid, long toUserId, int msgType, String content) {
        // Messages are dropped without notice until auth succeeds, and close clears that flag.
        if (TcpClientHandler.authSucceeded.get()) {

            try {
                JSONObject json = new JSONObject();
                json.put("cm_id", msgid);
                json.put("src_uid", MyInfo.getUid());
                json.put("des_uid", toUserId);
                json.put("type", msgType);
                json.put("content", content);
                // msg_code 1301 wraps the chat fields; with no client the message is skipped.
                String msg = JsonResponse.buildMessage(1301, json);
                if (tcpClient != null) {
                    tcpClient.sendMsg("chat", msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
