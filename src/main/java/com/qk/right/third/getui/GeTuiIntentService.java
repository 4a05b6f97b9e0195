/*
 * Receives callbacks from the GeTui push SDK and turns pass-through messages into local
 * notifications. Most callbacks only log. onReceiveMessageData acknowledges the message with a
 * feedback call, decodes the payload bytes as a JSON object and passes it to showNotification.
 * showNotification reads the text fields, builds a tap intent for MainActivity and posts it on the
 * channel id returned by createNotificationChannel2. On API 26 and above, that method also
 * registers the channel.
 */
package com.qk.right.third.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.qk.right.R;
import com.qk.right.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtil2;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int i) {
        LogUtil2.info("GTIntentService", "onReceiveServicePid -> " + i);

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {

        LogUtil2.error("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        String appid = gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        String pkg = gtTransmitMessage.getPkgName();
        String cid = gtTransmitMessage.getClientId();
        LogUtil2.info("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        // Feedback is sent before the payload is checked, so a message with a null or malformed
        // payload is still acknowledged. The code 90001 is passed unchanged.
        boolean isSuccess = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogUtil2.info("GTIntentService", "call sendFeedbackMessage = " + (isSuccess ? "success" : "failed"));

        if (payload == null) {
            LogUtil2.error("GTIntentService", "receiver payload = null");
        } else {
            // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            LogUtil2.info("GTIntentService", "receiver payload = " + data);

            // A payload that is not a JSON object is printed and dropped, and no notification is
            // shown.
            try {
                JSONObject json = new JSONObject(data);
                showNotification(context, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil2.info("GTIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        LogUtil2.info("GTIntentService", "onReceiveCommandResult -> " + gtCmdMessage);

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        LogUtil2.info("GTIntentService", "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());


    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        LogUtil2.info("GTIntentService", "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());


    }

    /**
     * Each key is read in its own try block, because JSONObject.getString throws when a key is
     * absent. A missing key then leaves only its own variable null and the other reads still run.
     * Title, content and url are required; push_id and record_id are optional extras.
     */
    public final void showNotification(Context context, JSONObject json) {
        String title = null;
        try {
            title = json.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = null;
        try {
            content = json.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = null;
        try {
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String pushId = null;
        try {
            pushId = json.getString("push_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String recordId = null;
        try {
            recordId = json.getString("record_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (title != null && content != null && url != null) {
            // The random value, from 0 to 99,999,999, is both the notification id and the
            // PendingIntent request code. PendingIntent matching ignores extras, so a distinct
            // request code gives each notification its own PendingIntent carrying its own url
            // instead of reusing an earlier one.
            int notifyId = (int) (Math.random() * 100000000);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("url", url);
            // push_id is added whenever the key exists. record_id is added only when it is also
            // non-empty.
            if (pushId != null) {
                intent.putExtra("push_id", pushId);
            }
            // Every push tap carries this same action. The PendingIntents differ only by their
            // request code.
            intent.setAction("android.intent.action.oppopush");
            if (!TextUtils.isEmpty(recordId)) {
                intent.putExtra("record_id", recordId);
            }

            // FLAG_ONE_SHOT lets the PendingIntent fire once, which fits setAutoCancel removing
            // the notification on tap.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);

            // The channel is registered again for every notification. The platform allows this,
            // and re-registering an existing id only updates its name and description.
            String channelId = createNotificationChannel2();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_launcher3)//设置通知小图标
                    .setContentTitle(title)//设置通知标题
                    .setContentText(content)//设置通知内容
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置通知重要程度
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)    // 设置声音与震动
                    .setContentIntent(pendingIntent)//设置点击后执行该意图
                    .setOngoing(false)//将 ongoing 设为 true 意味着通知处于正在进行中状态，用户不能够以手动的方式清除它，用来表示在后台执行的某些操作
                    .setAutoCancel(true);//点击通知后该通知随之消散
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notifyId, builder.build());
        }

    }

    /**
     * 8.0 以上创建 NotificationChannel，返回渠道 id
     */
    public final String createNotificationChannel2() {
        // 在API>=26的时候创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "消息推送";
            String description = "默认消息通道";
            // This id must stay equal to the fallback return below, so both API branches name the
            // same channel.
            String channelId = "com.qk.right.getuichannel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        }
        // Below API 26 channels do not exist and NotificationCompat ignores the id, so the string
        // is returned without registering anything.
        return "com.qk.right.getuichannel";
    }
}
