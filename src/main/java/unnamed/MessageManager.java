/*
 * Handles chat and notice traffic for the signed-in user. dispatchPushMsg routes each push by its
 * code to a handler, and every handler first drops payloads whose des_uid is not the current uid.
 * Where it applies, the handler then stores the message and raises the unread count of its
 * conversation record, and it pings the registered listeners. sendMessage saves an outgoing
 * message and resends it on a timer until its stored state leaves 0, which handleSendResult
 * changes. handleOfflineMessages replays a batch through the same dispatcher without per-message
 * notifications and ends with one summary notification.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.right.main.account.MyInfo;
import com.qk.right.module.recode.RecordInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager extends BaseRepository {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    public static MessageManager instance;
    public OnResultListener chatListener;
    public OnResultListener mainListener;
    public OnResultListener msgListener;
    /**
     * Receives onUserNoteChanged when a sent message is stored with state 1, onUserNoteSaved when
     * it is stored with state -1, and onItemRemoved for each saved incoming message from
     * chatPeerUid.
     */
    public ProfileActionListener sendCallback;
    public OnResultListener unreadListener;
    /**
     * Uid compared with each incoming chat sender. A match takes the server time, reaches
     * sendCallback and does not raise the stored unread count.
     */
    public long chatPeerUid;

    /**
     * Resets chatPeerUid to 0 and drops every listener except mainListener, which keeps its value.
     */
    @Override
    public void clean() {
        chatPeerUid = 0;
        msgListener = null;
        chatListener = null;
        sendCallback = null;
        unreadListener = null;
    }

    /**
     * Both the synchronized modifier and the inner block lock the class object, so concurrent
     * first calls still create a single instance.
     */
    public static synchronized MessageManager getInstance() {
        MessageManager messageManager;
        synchronized (MessageManager.class) {
            if (instance == null) {
                instance = new MessageManager();
            }
            messageManager = instance;
        }
        return messageManager;
    }

    /**
     * Reads the field once into a local, so a listener cleared by clean between the check and the
     * call cannot cause a null dereference. Exceptions from the listener are printed and
     * swallowed, so the handler that called it carries on.
     */
    public void notifyChatListener(int type, Object obj) {
        OnResultListener onResultListener = this.chatListener;
        if (onResultListener != null) {
            try {
                onResultListener.onResult(type, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unknown codes are ignored. isHistory reaches the handlers that can show a system
     * notification; handleOfflineMessages passes false, so replayed messages stay silent.
     */
    public void dispatchPushMsg(int msgCode, JSONObject jsonObject, boolean isHistory) {
        LogUtil2.info("devuser", "MsgLogic onPushMsg " + msgCode);
        switch (msgCode) {
            case 3301:
                handleChatMessage(jsonObject, isHistory);
                return;
            case 3304:
                handleNoticeMessage(jsonObject, isHistory);
                return;
            case 3313:
                handleJumpMessage(jsonObject, isHistory);
                return;
            case 3316:
                handleCommentUpdate(jsonObject);
                return;
            case 3317:
                handleFriendUpdate(jsonObject);
                return;
            case 3318:
                handleFollowDynamic(jsonObject, isHistory);
                return;
            case 3319:
                handleSystemNotice(jsonObject, isHistory);
                return;
            default:
                return;
        }
    }

    /**
     * Reads cm_id first; if it is missing, the JSONException ends the method with nothing updated.
     * Results 1 and -30106 record state 1 with the server msg_id and call onUserNoteChanged, the
     * second with a fixed text. Every other result records state -1 with msg_id 0 and calls
     * onUserNoteSaved.
     */
    public void handleSendResult(int result, JSONObject jsonObject) {
        String errorMsg;
        long cmId;
        try {
            cmId = jsonObject.getLong("cm_id");
            errorMsg = null;
            switch (result) {
                case -30106:
                    long msgId = jsonObject.getLong("msg_id");
                    errorMsg = "你正在使用私聊免打扰特权，只有关注了TA，TA才能回复你哦";
                    MsgRepository.updateChatMsgState(cmId, msgId, 1, errorMsg);
                    if (sendCallback != null) {
                        try {
                            sendCallback.onUserNoteChanged(cmId, errorMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case 1:
                    long msgId2 = jsonObject.getLong("msg_id");
                    MsgRepository.updateChatMsgState(cmId, msgId2, 1, null);
                    ProfileActionListener listener = sendCallback;
                    if (listener == null) {
                        return;
                    }
                    try {
                        listener.onUserNoteChanged(cmId, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // -30105 and -30104 keep their toast text, cut to 200 by ActionInfo.truncate, as
                // the stored error. The remaining codes store a null error.
                case -30105:
                    errorMsg = "你已拉黑对方，无法进行聊天";
                    ToastUtil.show(errorMsg);
                    errorMsg = ActionInfo.truncate(errorMsg, 200);
                    break;
                case -30104:
                    errorMsg = "由于对方设置，无法进行聊天";
                    ToastUtil.show(errorMsg);
                    errorMsg = ActionInfo.truncate(errorMsg, 200);
                    break;
                case -30103:
                    ToastUtil.show("你已被禁言");
                    break;
                case -30102:
                    ToastUtil.show("聊天超过次数");
                    break;
                case -30101:
                    ToastUtil.show("没有互相关注");
                    break;
                // Uses the server's error text in the toast when present, otherwise a fixed
                // fallback. The stored error still stays null.
                default:
                    String error = jsonObject.optString("error");
                    ToastUtil.show(TextUtils.isEmpty(error) ? "发送失败" : error);
                    break;
            }
            MsgRepository.updateChatMsgState(cmId, 0, -1, errorMsg);
            ProfileActionListener listener2 = sendCallback;
            if (listener2 == null) {
                return;
            }
            try {
                listener2.onUserNoteSaved(cmId, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving first creates the row whose state the retry loop polls through getChatMsgState.
     */
    public void sendMessage(ActionInfo message) {
        MsgRepository.saveChatMsg(message);
        final ActionInfo chatMsg = message;
        final long cmId = message.cmId;
        // Sends up to three times, waiting 10 s each time for the message state to change
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (count < 3) {
                    ActionInfo actionInfo = chatMsg;
                    long msgCmId = actionInfo.cmId;
                    long uid = actionInfo.uid;
                    int type = actionInfo.type;
                    // Type 2 sends the url as its payload; every other type sends the text.
                    TcpManager.sendChatMessage(msgCmId, uid, type, type == 2 ? actionInfo.url : actionInfo.text);
                    count++;
                    LogUtil2.info("MsgLogic", "sendMsg cmId:" + cmId + " count:" + count);
                    // An interrupt is only printed; the loop still checks the state and may send
                    // again.
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Any state other than 0, such as the 1 or -1 written by handleSendResult,
                    // ends the retries.
                    if (MsgRepository.getChatMsgState(cmId) != 0) {
                        break;
                    }
                    // After the third unanswered attempt, the message is marked -1 with msg_id 0
                    // and sendCallback gets a null error. This matches the path handleSendResult
                    // takes for results other than 1 and -30106.
                    if (count == 3) {
                        MsgRepository.updateChatMsgState(cmId, 0L, -1, null);
                        ProfileActionListener callback = MessageManager.this.sendCallback;
                        if (callback != null) {
                            try {
                                callback.onUserNoteSaved(cmId, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only user_type 0 passes, or user_type 1 from an id accepted by IdRanges.isSpecialId;
     * anything else ends silently. The message itself is stored only for user_type 0 or for
     * senders accepted by IdRanges.isCommonError. The conversation record, the listeners and the
     * optional notification are still updated for every message that passed the first check.
     */
    public void handleChatMessage(JSONObject jsonObject, boolean isHistory) {
        try {
            long desUid = jsonObject.getLong("des_uid");
            long myUid = MyInfo.getUid();
            if (desUid != myUid) {
                return;
            }
            long srcUid = jsonObject.getLong("src_uid");
            int userType = jsonObject.optInt("user_type");
            if (userType == 1 || userType == 0) {
                if (userType == 1 && !IdRanges.isSpecialId(srcUid)) {
                    LogUtil2.info("MsgLogic", "不支持的系统号 : " + srcUid);
                    return;
                }

                // The server msg_id becomes the local cmId of the stored message.
                long cmId = jsonObject.getLong("msg_id");
                String srcName = jsonObject.getString("src_name");
                String srcHeadUrl = jsonObject.optString("src_head");
                int msgType = jsonObject.getInt("type");
                String itemText = jsonObject.optString("content");
                long tms = jsonObject.optLong("tms");
                // A missing or non-positive tms, or any message from chatPeerUid, is stamped with
                // AppPaths.getServerTime instead.
                if (tms <= 0 || srcUid == chatPeerUid) {
                    tms = AppPaths.getServerTime();
                }
                int recordNum = jsonObject.optInt("num");
                // A missing or zero num counts as one unread message.
                if (recordNum == 0) {
                    recordNum = 1;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("hyperlinks");

                int duration = 0;
                String itemUrl = "";
                String text;

                // text becomes the visible body and itemText is cleared, except for type 2, where
                // itemText keeps the content and text is a fixed placeholder. Type 3 always gets
                // the fixed text formatCallDuration returns for zero seconds. Type 6 takes its
                // duration from the leading number of the content.
                switch (msgType) {
                    case 1:
                        text = itemText;
                        itemText = "";
                        // Hyperlinks are kept in itemUrl as a JSON object of the form
                        // {"hyperlinks": [...]}.
                        if (jsonArray != null) {
                            JSONObject json = new JSONObject();
                            json.put("hyperlinks", jsonArray);
                            itemUrl = json.toString();
                        }
                        break;
                    case 2:
                        text = "[图片]";
                        break;
                    case 3:
                        text = formatCallDuration(0, false);
                        itemText = "";
                        break;
                    case 6:
                        duration = AppActions.parseLeadingNumber(itemText);
                        text = itemText;
                        itemText = "";
                        break;
                    default:
                        text = itemText;
                        itemText = "";
                        break;
                }
                // Only user_type 0 senders with both name and head present refresh the stored
                // profile.
                if (userType == 0 && !TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(srcHeadUrl)) {
                    DatabaseManager.updateProfile(srcUid, srcName, srcHeadUrl);
                }
                boolean isValidUser = userType == 0 || IdRanges.isCommonError(srcUid);
                if (isValidUser) {
                    boolean showLink = false;
                    if (msgType == 1) {
                        // A type 1 body that matches LinkPatterns.linkPattern makes the message
                        // carry 2 instead of 1 in that constructor position, along with
                        // linkPrefix; otherwise the prefix is empty.
                        showLink = LinkPatterns.matchFirst(text, LinkPatterns.linkPattern, true) != null;
                    }
                    ActionInfo message = new ActionInfo(srcUid, userType, cmId, tms, msgType, showLink ? 2 : 1, false, text, itemText, "", duration, showLink ? LinkPatterns.linkPrefix : "", itemUrl);
                    MsgRepository.saveChatMsg(message);

                    if (sendCallback != null && srcUid == chatPeerUid) {
                        try {
                            sendCallback.onItemRemoved(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Type 6 shows a fixed placeholder in the conversation record, while the stored
                // message keeps its content.
                if (msgType == 6) {
                    text = "[语音]";
                }

                RecordInfo record = new RecordInfo(srcUid, userType, tms, srcName, srcHeadUrl, text, "");
                // Messages from chatPeerUid do not add to the stored unread count. Others add num
                // to it: a stored 4 plus a missing num gives 5.
                if (srcUid != chatPeerUid) {
                    record.num = DatabaseManager.getRecordNum(srcUid);
                    record.num += recordNum;
                }

                RecordListCache.getInstance().updateRecord(record);
                // The chat listener gets 3 for user_type 1 and 0 for user_type 0.
                notifyChatListener(userType == 1 ? 3 : 0, null);
                notifyUnreadChanged(0);

                // A notification appears only when isHistory is true, which handleOfflineMessages
                // never passes.
                if (isHistory) {
                    String notifyText = srcName + "：" + text;
                    NotificationHelper.showNotification(1, "聊天消息", notifyText, srcName, notifyText, "");
                }
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a notice and files it under the fixed record uid 10005 with user_type 1, raising that
     * record's count by one. A missing msg_id, tms, type or content throws, and the notice is
     * dropped.
     */
    public void handleNoticeMessage(JSONObject jsonObject, boolean notify) {
        String extra;
        try {
            long desUid = jsonObject.getLong("des_uid");
            long uid = MyInfo.getUid();
            if (desUid != uid) {
                return;
            }
            long sid = jsonObject.getLong("msg_id");
            String headUrl = jsonObject.optString("head");
            String name = jsonObject.optString("name");
            String defaultName = "消息中心";
            if (TextUtils.isEmpty(name)) {
                name = defaultName;
            }
            long time = jsonObject.getLong("tms");
            int type = jsonObject.getInt("type");
            String msg = jsonObject.getString("content");
            String format = jsonObject.optString("tail");
            String tag = jsonObject.optString("url");
            // Only type 5 carries extra data: uid, which is required, so its absence drops the
            // notice, plus scene and id, each 0 when missing.
            if (type != 5) {
                extra = "";
            } else {
                JSONObject json = new JSONObject();
                json.put("uid", jsonObject.getLong("uid"));
                json.put("scene", jsonObject.optLong("scene"));
                json.put("id", jsonObject.optLong("id"));
                extra = json.toString();
            }
            MsgRepository.saveVipMsg(new Message2(sid, time, type, headUrl, msg, format, tag, extra));
            RecordInfo recordInfo = new RecordInfo(10005L, 1, time, name, headUrl, msg, "");
            recordInfo.num = DatabaseManager.getRecordNum(10005L);
            recordInfo.num++;
            RecordListCache.getInstance().updateRecord(recordInfo);
            notifyChatListener(3, null);
            notifyUnreadChanged(0);
            if (notify) {
                NotificationHelper.showNotification(3, name, msg, name, msg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the comment flag that handleOfflineMessages adds to its unread total, then signals the
     * chat listener with 1.
     */
    public void handleCommentUpdate(JSONObject jsonObject) {
        try {
            long desUid = jsonObject.getLong("des_uid");
            if (desUid != MyInfo.getUid()) {
                return;
            }
            MessageSettings.setCommentNew(true);
            notifyChatListener(1, null);
            notifyUnreadChanged(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the praise flag that handleOfflineMessages adds to its unread total, then signals the
     * chat listener with 2.
     */
    public void handleFriendUpdate(JSONObject jsonObject) {
        try {
            long desUid = jsonObject.getLong("des_uid");
            if (desUid != MyInfo.getUid()) {
                return;
            }
            MessageSettings.setPraiseNew(true);
            notifyChatListener(2, null);
            notifyUnreadChanged(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-read, exception-swallowing pattern as notifyChatListener, with no payload.
     */
    public void notifyUnreadChanged(int type) {
        OnResultListener onResultListener = this.unreadListener;
        if (onResultListener != null) {
            try {
                onResultListener.onResult(type, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same single-read, exception-swallowing pattern as notifyChatListener, aimed at msgListener.
     */
    public void notifyMsgListener(int type, Object obj) {
        OnResultListener onResultListener = this.msgListener;
        if (onResultListener != null) {
            try {
                onResultListener.onResult(type, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs the content and signals msgListener with 0; nothing is stored.
     */
    public void handleFollowDynamic(JSONObject jsonObject, boolean notify) {
        try {
            long desUid = jsonObject.getLong("des_uid");
            if (desUid != MyInfo.getUid()) {
                return;
            }
            LogUtil2.info("devuser", "onPushFollowDynamic " + jsonObject.getString("content"));
            notifyMsgListener(0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays a batch addressed to the current uid. Each item with a data object is dispatched
     * with isHistory false, unless TcpManager.acknowledgeMessage returns true for its msg_id and
     * sid. A missing msg_list or msg_code throws and skips the rest of the batch, including the
     * summary.
     */
    public void handleOfflineMessages(JSONObject jsonObject) {
        int commentNewC;
        try {
            long desUid = jsonObject.getLong("des_uid");
            if (desUid != MyInfo.getUid()) {
                return;
            }
            JSONArray msgList = jsonObject.getJSONArray("msg_list");
            int length = msgList.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = msgList.getJSONObject(i);
                JSONObject data = item.optJSONObject("data");
                if (data != null && !TcpManager.acknowledgeMessage(data.optLong("msg_id"), data.optLong("sid"), true)) {
                    dispatchPushMsg(item.getInt("msg_code"), data, false);
                }
            }
            // The total is countRecords(-1) plus one for each set flag. For example, 3 records
            // with the comment flag set and the praise flag clear give 4.
            int recordList = DatabaseManager.countRecords(-1);
            if (MessageSettings.isCommentNew()) {
                commentNewC = recordList + 1;
            } else {
                commentNewC = recordList;
            }
            if (MessageSettings.isPraiseNew()) {
                commentNewC++;
            }
            // No summary notification is shown when the total is 0.
            if (commentNewC > 0) {
                String text = "共" + commentNewC + "条";
                NotificationHelper.showNotification(1000, "未读消息", text, "未读消息", text, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-positive secs yield one of two fixed texts, chosen by voice. Otherwise seconds are
     * padded to two digits, and minutes only when below 10: 125 gives 02:05, and 6005 gives
     * 100:05.
     */
    public static String formatCallDuration(int secs, boolean voice) {
        if (secs <= 0) {
            return voice ? "未拨通" : "未接来电";
        }

        int minutes = secs / 60;
        int seconds = secs % 60;

        String min = (minutes < 10 ? "0" : "") + minutes + ":";
        if (seconds < 10) {
            return "通话时长 " + min + "0" + seconds;
        } else {
            return "通话时长 " + min + seconds;
        }
    }

    /**
     * Runs only when notify is true, so batches replayed by handleOfflineMessages drop these. A
     * missing jump object throws, and no notification appears.
     */
    public void handleJumpMessage(JSONObject jsonObject, boolean notify) {
        if (!notify) {
            return;
        }
        try {
            long desUid = jsonObject.getLong("des_uid");
            if (desUid != MyInfo.getUid()) {
                return;
            }
            String title = jsonObject.optString("title");
            // An empty title falls back to a fixed title.
            if (TextUtils.isEmpty(title)) {
                title = "即右";
            }
            String content = jsonObject.getString("content");
            NotificationHelper.showNotification(14, "跳转推荐", content, title, content, jsonObject.getJSONObject("jump").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts system notices only from senders in IdRanges.isInErrorRange. It saves the whole raw
     * JSON under the chosen id and raises the record count by one. A missing src_uid, tms, head or
     * name throws and drops the notice.
     */
    public void handleSystemNotice(JSONObject jsonObject, boolean notify) {
        try {
            long desUid = jsonObject.getLong("des_uid");
            if (desUid != MyInfo.getUid()) {
                return;
            }
            // sid wins; msg_id is used only when sid is missing or 0.
            long msgId = jsonObject.optLong("sid");
            if (msgId == 0) {
                msgId = jsonObject.optLong("msg_id");
            }
            long srcUid = jsonObject.getLong("src_uid");
            if (!IdRanges.isInErrorRange(srcUid)) {
                LogUtil2.info("MsgLogic", "不支持的系统号 : " + srcUid);
                return;
            }
            long tms = jsonObject.getLong("tms");
            String head = jsonObject.getString("head");
            String name = jsonObject.getString("name");
            String content = jsonObject.optString("content");
            // Empty content falls back to a fixed image placeholder when image_url is set,
            // otherwise to tail.
            if (TextUtils.isEmpty(content)) {
                String image = jsonObject.optString("image_url");
                if (!TextUtils.isEmpty(image)) {
                    content = "[图片]";
                } else {
                    content = jsonObject.optString("tail");
                }
            }
            MsgRepository.saveSysMsg(msgId, srcUid, tms, jsonObject.toString());
            RecordInfo record = new RecordInfo(srcUid, 1, tms, name, head, content, "");
            record.num = DatabaseManager.getRecordNum(srcUid);
            record.num++;
            RecordListCache.getInstance().updateRecord(record);
            notifyChatListener(3, null);
            notifyUnreadChanged(0);
            if (notify) {
                // The sender uid, cast to int, which keeps only its low 32 bits, is passed where
                // the other handlers pass a fixed code.
                NotificationHelper.showNotification((int) srcUid, name, content, name, content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
