/*
 * Netty channel handler for the TCP session. A new connection starts an authentication retry loop,
 * closes and exceptions ask TcpManager to reconnect, and each received JSON text frame is unpacked
 * and routed by msg_code. The static authPending and authSucceeded flags are shared by the retry
 * loop, the 2101 auth response and the session-expiry path. authLock guards the step that ends a
 * pending attempt.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.lib.common.BaseApplication;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpClientHandler extends SimpleChannelHandler {

    private static final String TAG = "TcpClientHandler";
    /**
     * When non-zero, messageReceived drops frames from any other channel id. A value of 0 accepts
     * every channel.
     */
    public static int channelId;

    /**
     * Held by the retry loop's give-up step and by the 2101 branch while they clear authPending,
     * so only one of them acts on a pending attempt.
     */
    public final static Object authLock = new Object();
    /**
     * True while an auth retry loop should keep running. authenticate schedules a loop only when
     * it can flip this from false to true.
     */
    public static AtomicBoolean authPending = new AtomicBoolean(false);
    /**
     * Set by a successful 2101 response and cleared on session expiry. It is checked before the
     * user is kicked out after auto-login fails.
     */
    public static AtomicBoolean authSucceeded = new AtomicBoolean(false);



    /**
     * Acts only if TcpManager.tcpClient exists and its reconnect() returns true. It then closes
     * with code 1, sleeps one second on the calling thread and connects again. Because the method
     * is synchronized, overlapping calls run one after another.
     */
    public final synchronized void reconnect() {
        if (TcpManager.tcpClient != null) {
            if (TcpManager.tcpClient.reconnect()) {
                TcpManager.close(1);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TcpManager.connectNow(BaseApplication.appContext);
            }
        }
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx, e);
        LogUtil2.info(TAG, "channelClosed e:" + e.toString());
        if (!TcpManager.reconnecting.get()) {
            LogUtil2.info(TAG, "close by channel closed");
            reconnect();
        }
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        LogUtil2.info(TAG, "channelConnected");
        authenticate();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        LogUtil2.info(TAG, "exceptionCaught " + e.getCause());
        reconnect();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        int chnId = ctx.getChannel().getId();
        if (channelId != 0 && channelId != chnId) {
            LogUtil2.info(TAG, "messageReceived channelId:" + channelId + " " + chnId);
            return;
        }
        // The cast requires the pipeline to deliver String messages.
        String msg = (String) e.getMessage();
        LogUtil2.info(TAG, "messageReceived:" + msg);
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                // msg_code is required: if it is missing, getInt throws and the frame is dropped.
                // rc is 0 when absent.
                final int msgCode = json.getInt("msg_code");
                final int rc = json.optInt("rc");
                // A non-empty data_list dispatches each element separately with the frame's
                // msg_code and rc. An empty or missing list falls through to the single data
                // object, which may be null.
                if (json.has("data_list")) {
                    JSONArray jsonArray = json.getJSONArray("data_list");
                    int n = jsonArray.length();
                    if (n > 0) {
                        for (int i = 0; i < n; i++) {
                            final JSONObject data = jsonArray.getJSONObject(i);
                            dispatch(msgCode, rc, data);
                        }
                        // If there are multiple data, `data` should be ignored.
                        return;
                    }
                }
                JSONObject data = json.optJSONObject("data");
                dispatch(msgCode, rc, data);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void dispatch(final int msgCode, final int rc, final JSONObject data) {
        // Integer division selects codes 2000–2999. 2101 / 1000 is 2, so it runs on TaskExecutor2,
        // while 3401 / 1000 is 3, so it runs inline.
        if (msgCode / 1000 == 2) {
            TaskExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    handleResponse(msgCode, rc, data);
                }
            });
        } else {
            handleResponse(msgCode, rc, data);
        }
    }

    public final synchronized void authenticate() {
        if (authPending.compareAndSet(false, true)) {
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    // Sends auth up to three times, 10 seconds apart, while authPending stays
                    // true. A 2101 response clears the flag, and the loop ends at its next check.
                    // After about 30 seconds the give-up branch runs. If a response cleared the
                    // flag just before, compareAndSet fails, continue re-reads the now-false flag,
                    // and the loop exits without closing.
                    while (authPending.get()) {
                        if (count < 3){
                            ++count;
                            LogUtil2.info(TAG, "auth count:" + count);
                            TcpManager.sendAuth();
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else {
                            synchronized (getAuthLock()) {
                                if (!authPending.compareAndSet(true, false)){
                                    continue;
                                }
                                LogUtil2.info(TAG, "close by auth failed");
                                TcpManager.close(3);
                                TcpManager.connectNow(BaseApplication.appContext);
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    public final void handleResponse(final int msgCode, final int rc, final JSONObject data) {
        try {
            if (data != null) {
                long msgId = data.optLong("msg_id");
                long chatId = data.optLong("sid");
                // msg_id and sid default to 0. When acknowledgeMessage returns true, nothing else
                // is done for the frame, not even the rc == -1 check.
                if (TcpManager.acknowledgeMessage(msgId, chatId, true)) {
                    return;
                }
            }
            if (rc == -1) {
                // session expired
                LogUtil2.info(TAG, "session 过期");
                // Clearing authPending makes a waiting retry loop exit at its next check without
                // closing, and lets authenticate start a fresh loop.
                authPending.set(false);
                authSucceeded.set(false);
                TcpManager.heartCountdown = 0;

                boolean succeeded = false;
                int count = 0;
                // Up to three autoLogin attempts, stopping at the first success. They run on
                // whichever thread dispatch chose.
                while (count < 3) {
                    succeeded = LoginManager.getInstance().autoLogin();
                    if (succeeded) {
                        break;
                    }
                    ++count;
                }

                if (succeeded) {
                    authenticate();
                } else {
                    // Both flags were cleared above, so the kick-out is skipped if another thread
                    // has since started an auth loop or recorded a success.
                    if (!authPending.get()) {
                        if (!authSucceeded.get()) {
                            AppActions.kickOutRelogin(6, "登录过期，请重新登录");
                        }
                    }
                }

                return;
            }
            switch (msgCode) {
                // heartbeat
                case 2002: {
                    TcpManager.heartCountdown = 60;
                }
                break;
                // auth response
                case 2101: {
                    synchronized (authLock) {
                        // Only a response arriving while a retry loop is pending can succeed. An
                        // unexpected 2101 kicks the user out for any rc other than 1.
                        if (authPending.compareAndSet(true, false)) {
                            // Success starts the heartbeat timer with a countdown of 60. Any other
                            // rc sets the countdown to 0 and kicks the user out: -2 maps to 5, -3
                            // to 4, -4 to 2 with empty text, and anything else, such as 0, to 0.
                            if (rc == 1) {
                                authSucceeded.set(true);
                                LogUtil2.info(TAG, "auth success");

                                if (DebugFlags.enabled) {
                                    ToastUtil.show("Tcp auth success");
                                }

                                TcpManager.heartCountdown = 60;
                                TcpManager.startHeartTimer();
                            } else {
                                LogUtil2.info(TAG, "auth failed rc:" + rc);
                                TcpManager.heartCountdown = 0;
                                switch (rc) {
                                    case -2:
                                        // 禁止登录
                                        AppActions.kickOutRelogin(5, "账号被封");
                                        break;
                                    case -3:
                                        // 其他设备已登录
                                        AppActions.kickOutRelogin(4, "其他设备登录");
                                        break;
                                    case -4:
                                        AppActions.kickOutRelogin(2, "");
                                        break;
                                    default:
                                        AppActions.kickOutRelogin(0, "网络异常，请重新登录");
                                        break;
                                }
                            }
                        } else {
                            // An unexpected response uses the same rc mapping, but rc 1 does
                            // nothing and neither authSucceeded nor the heartbeat is touched.
                            switch (rc) {
                                case 1:
                                    break;
                                case -2:
                                    // 禁止登录
                                    AppActions.kickOutRelogin(5, "账号被封");
                                    break;
                                case -3:
                                    // 其他设备已登录
                                    AppActions.kickOutRelogin(4, "其他设备登录");
                                    break;
                                case -4:
                                    AppActions.kickOutRelogin(2, "");
                                    break;
                                default:
                                    AppActions.kickOutRelogin(0, "网络异常，请重新登录");
                                    break;
                            }
                        }
                    }
                }
                break;
                // forced logout push
                case 3401: {
                    // data.getInt throws when data is null or has no type. The outer catch then
                    // prints the error and no kick-out happens.
                    int type = data.getInt("type");
                    switch (type) {
                        case 1:
                            // 其他设备已登录
                            AppActions.kickOutRelogin(4, "其他设备登录");
                            break;
                        case 2:
                            // 禁止登录
                            AppActions.kickOutRelogin(5, "账号被封");
                            break;
                        default:
                            // other exceptions.
                            AppActions.kickOutRelogin(0, "网络异常，请重新登录");
                            break;
                    }
                }
                break;
                // send result
                case 2301: {
                    TcpManager.heartCountdown = 60;
                    MessageManager.getInstance().handleSendResult(rc, data);
                }
                break;
                // offline messages
                case 3902: {
                    TcpManager.heartCountdown = 60;
                    MessageManager.getInstance().handleOfflineMessages(data);
                }
                break;
                default: {
                    // Any other code, including 2xxx codes not listed here, refills the countdown
                    // and goes to dispatchPushMsg with true.
                    TcpManager.heartCountdown = 60;
                    MessageManager.getInstance().dispatchPushMsg(msgCode, data, true);
                }
                break;
            }
        } catch (Exception e) {
            // Every exception here, including failures inside MessageManager, is printed and not
            // rethrown.
            e.printStackTrace();
        }
    }


    /**
     * Returns the same object as authLock. The retry loop locks through this accessor, and the
     * 2101 branch locks the field directly.
     */
    public static Object getAuthLock() {
        return authLock;
    }


}
