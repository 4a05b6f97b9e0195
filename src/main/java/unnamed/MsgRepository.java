/*
 * Stores chat, VIP and system messages in SQLite tables whose names end with MyInfo.getUid(), so
 * different uid values use separate tables. Direct queries and updates run inside a block
 * synchronized on DatabaseManager.LOCK and close the database before leaving it; deletes and
 * clears go through DatabaseManager helpers. Saves are upserts: the code first tries an update by
 * sid (or, for chat, by cid) and inserts when no row matched. List reads return a bounded number
 * of the newest rows, reordered oldest first.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qk.right.main.account.MyInfo;
import com.qk.right.module.recode.sys.SysMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgRepository {
    /**
     * Declares each table's columns under its base name; DatabaseManager.createUserTable receives
     * these base names, not the uid-suffixed ones used elsewhere. The HashMap gives no fixed
     * creation order, and none of these schemas refers to another table.
     */
    public static void createTables() {
        HashMap<String, String> tables = new HashMap<>();
        // Chat rows are matched by sid or cid in saveChatMsg, deleteChatMsg and the update
        // methods. from_me holds the isSelf boolean and reads back as true only when it equals 1.
        tables.put("msg_chat", "(id INTEGER" + " PRIMARY KEY AUTOINCREMENT" + ",uid INTEGER" + ",id_type INTEGER" + ",sid INTEGER" +
                ", cid INTEGER" + ", tms INTEGER" + ",type INTEGER" + ",state INTEGER" + ",from_me INTEGER" + ",content TEXT,pic_url TEXT" +
                ",web_url TEXT" + ",voice_time INTEGER" + ",prompt TEXT" + ",info TEXT" + ")");
        tables.put("wallet", "(id INTEGER" + " PRIMARY KEY AUTOINCREMENT" + ",sid INTEGER" + ",tms INTEGER" + ",pic_url TEXT" +
                ",content TEXT" + ",type INTEGER" + ",info TEXT" + ")");
        tables.put("msg_vip", "(id INTEGER" + " PRIMARY KEY AUTOINCREMENT" + ",sid INTEGER" + ",tms INTEGER" + ",type INTEGER" +
                ",pic_url TEXT" + ",content TEXT" + ",tail VARCHAR(10)" + ",web_url TEXT" + ",info TEXT" + ")");
        tables.put("msg_dh_fan", "(id INTEGER" + " PRIMARY KEY AUTOINCREMENT" + ",sid INTEGER" + ",tms INTEGER" + ",type INTEGER" +
                ",jump_value TEXT" +
                ",pic_url TEXT" + ",content TEXT" + ",tail VARCHAR(10)" + ",info TEXT" + ")");
        tables.put("msg_backpack", "(id INTEGER" + " PRIMARY KEY AUTOINCREMENT" + ",sid INTEGER" + ",tms INTEGER" + ",pic_url TEXT" +
                ",content TEXT" + ",tail VARCHAR(10)" + ")");
        tables.put("msg_sys", "(id INTEGER" + " PRIMARY KEY AUTOINCREMENT" + ",sid INTEGER" + ",uid INTEGER" + ",tms INTEGER" +
                ",info TEXT" + ")");

        for (String name : tables.keySet()) {
            DatabaseManager.createUserTable(name, tables.get(name));
        }
    }

    /**
     * Removes every row from the current user's VIP table through DatabaseManager.
     */
    public static void clearVipMsgs() {
        String tableName = "msg_vip" + MyInfo.getUid();
        DatabaseManager.clearTable(tableName);
        LogUtil2.info("DBMsgManager", "cleanCenterMsg all");
    }

    public static void clearChatMsgs() {
        String tableName = "msg_chat" + MyInfo.getUid();
        DatabaseManager.clearTable(tableName);
        LogUtil2.info("DBMsgManager", "cleanChatMsg all");
    }

    /**
     * Returns system messages for the given uid from the current user's table. It takes the 200
     * newest by tms and returns them oldest first, because each row is inserted at index 0.
     * Example: rows with tms 30, 20, 10 come out as 10, 20, 30.
     */
    public static List<SysMsg> getSysMsgs(long uid) {
        String tableName = "msg_sys" + MyInfo.getUid();
        List<SysMsg> result;
        synchronized (DatabaseManager.LOCK) {
            result = new ArrayList<>();
            SQLiteDatabase database = DatabaseManager.getDatabase();
            Cursor cursor = database.query(tableName, null, "uid=?", new String[]{Long.toString(uid)}, null, null, "tms DESC", "200");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long sid = cursor.getLong(cursor.getColumnIndex("sid"));
                        long uid2 = cursor.getLong(cursor.getColumnIndex("uid"));
                        long tms = cursor.getLong(cursor.getColumnIndex("tms"));
                        String info = cursor.getString(cursor.getColumnIndex("info"));
                        try {
                            // A row whose info is not valid JSON is skipped after its stack trace
                            // is printed, and the rest of the list still loads.
                            JSONObject json = new JSONObject(info);
                            JSONObject temp = json;
                            SysMsg item = new SysMsg(sid, uid2, tms, temp);
                            result.add(0, item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Closing happens while still holding the lock, so no other block synchronized on
            // DatabaseManager.LOCK can use the database in between.
            database.close();
        }
        return result;
    }

    /**
     * Returns up to 200 of the current user's newest VIP messages, oldest first. Each message gets
     * its time text formatted against AppPaths.getServerTime().
     */
    public static List<Message2> getVipMsgs() {
        String tableName = "msg_vip" + MyInfo.getUid();
        List<Message2> result;
        synchronized (DatabaseManager.LOCK) {
            result = new ArrayList<>();
            SQLiteDatabase database = DatabaseManager.getDatabase();
            Cursor cursor = database.query(tableName, null, null, null, null, null, "tms DESC", "200");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Message2 temp = new Message2();
                        temp.sid = cursor.getLong(cursor.getColumnIndex("sid"));
                        temp.tms = cursor.getLong(cursor.getColumnIndex("tms"));
                        temp.type = cursor.getInt(cursor.getColumnIndex("type"));
                        temp.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        temp.content = cursor.getString(cursor.getColumnIndex("content"));
                        temp.tail = cursor.getString(cursor.getColumnIndex("tail"));
                        temp.webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
                        temp.info = cursor.getString(cursor.getColumnIndex("info"));
                        temp.timeText = DateUtils.formatSmartTime(temp.tms, AppPaths.getServerTime());
                        result.add(0, temp);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            database.close();
        }
        return result;
    }

    /**
     * Deletes the system messages tied to one uid in the current user's table. It logs only when
     * rows were removed.
     */
    public static void deleteSysMsgsByUid(long uid) {
        String tableName = "msg_sys" + MyInfo.getUid();
        int num = DatabaseManager.deleteRows(tableName, "uid", Long.toString(uid));
        if (num > 0) {
            LogUtil2.info("DBMsgManager", "cleanSysMsg uid:" + uid + " num:" + num);
        }
    }

    /**
     * Returns the stored state of the chat message with the given cid. It returns -2 when cid is
     * not positive or when queryFirstRow returns null.
     */
    public static int getChatMsgState(long cId) {
        if (cId <= 0) {
            return -2;
        }
        String tableName = "msg_chat" + MyInfo.getUid();
        Cursor cursor = DatabaseManager.queryFirstRow(tableName, "cid", Long.toString(cId));
        if (cursor != null) {
            int result = cursor.getInt(cursor.getColumnIndex("state"));
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return result;
        }
        return -2;
    }

    /**
     * Pages backward through the chat with one uid. With fromTms = 1000 and pageCount = 20, the
     * selection is uid=<uid> and tms<1000, newest first, limit 20, and the result is reversed to
     * oldest first. A fromTms of 0 or less starts from the newest message, and a pageCount of 0 or
     * less means a limit of 500.
     */
    public static List<ActionInfo> getChatMsgs(long uid, long fromTms, int pageCount) {
        String tableName = "msg_chat" + MyInfo.getUid();
        List<ActionInfo> result;
        synchronized (DatabaseManager.LOCK) {
            result = new ArrayList<>();
            SQLiteDatabase database = DatabaseManager.getDatabase();
            Cursor cursor = database.query(tableName, null, "uid=" + uid + (fromTms > 0 ? " and tms<" + fromTms : ""), null, null, null, "tms DESC",
                    (pageCount > 0 ? Integer.toString(pageCount) : "500"));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ActionInfo item = new ActionInfo();
                        item.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                        item.idType = cursor.getInt(cursor.getColumnIndex("id_type"));
                        item.cmId = cursor.getLong(cursor.getColumnIndex("cid"));
                        item.sid = cursor.getLong(cursor.getColumnIndex("sid"));
                        item.time = cursor.getLong(cursor.getColumnIndex("tms"));
                        item.type = cursor.getInt(cursor.getColumnIndex("type"));
                        item.state = cursor.getInt(cursor.getColumnIndex("state"));
                        int fromMe = cursor.getInt(cursor.getColumnIndex("from_me"));
                        // from_me is 1 for messages saved with isSelf true; any other value reads
                        // as false.
                        item.isSelf = (fromMe == 1);
                        item.text = cursor.getString(cursor.getColumnIndex("content"));
                        item.url = cursor.getString(cursor.getColumnIndex("pic_url"));
                        item.webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
                        item.length = cursor.getInt(cursor.getColumnIndex("voice_time"));
                        item.extra = cursor.getString(cursor.getColumnIndex("prompt"));
                        item.info = cursor.getString(cursor.getColumnIndex("info"));
                        item.timeText = DateUtils.formatDayTime(item.time, AppPaths.getServerTime());
                        result.add(0, item);
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            database.close();
        }
        return result;
    }

    /**
     * Removes every row from the current user's system message table.
     */
    public static void clearSysMsgs() {
        String tableName = "msg_sys" + MyInfo.getUid();
        DatabaseManager.clearTable(tableName);
        LogUtil2.info("DBMsgManager", "cleanSysMsg all");
    }

    /**
     * Upserts one chat message. When sid > 0 the row with that sid is updated, otherwise the row
     * with that cid. If no row changed, a new row is inserted. Messages with neither id positive
     * are dropped without any write.
     */
    public static void saveChatMsg(ActionInfo itemInfo) {
        if (itemInfo.cmId <= 0 && itemInfo.sid <= 0) {
            return;
        }
        String tableName = "msg_chat" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("uid", itemInfo.uid);
        values.put("id_type", itemInfo.idType);
        values.put("cid", itemInfo.cmId);
        values.put("sid", itemInfo.sid);
        values.put("tms", itemInfo.time);
        values.put("type", itemInfo.type);
        values.put("state", itemInfo.state);
        // ContentValues keeps the boolean, and SQLite stores it as 1 or 0, which getChatMsgs
        // compares with 1.
        values.put("from_me", itemInfo.isSelf);
        values.put("content", itemInfo.text);
        values.put("pic_url", itemInfo.url);
        values.put("web_url", itemInfo.webUrl);
        values.put("voice_time", itemInfo.length);
        values.put("prompt", itemInfo.extra);
        values.put("info", itemInfo.info);
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            int num = 0;
            // sid takes precedence, so when sid is positive the row is never matched by cid here,
            // even if cid is also positive.
            if (itemInfo.sid > 0) {
                num = database.update(tableName, values, "sid=?", new String[]{Long.toString(itemInfo.sid)});
            } else if (itemInfo.cmId > 0) {
                num = database.update(tableName, values, "cid=?", new String[]{Long.toString(itemInfo.cmId)});
            }
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "saveChatMsg update:" + itemInfo.toString());
            } else {
                // An update count of 0 leads to an insert, so a sid or cid that is not yet stored
                // creates a new row.
                database.insert(tableName, null, values);
                LogUtil2.info("DBMsgManager", "saveChatMsg insert:" + itemInfo.toString());
            }
            database.close();
        }
    }

    /**
     * Deletes by sid when it is positive, otherwise by cid when that is positive. With neither
     * positive, nothing happens.
     */
    public static void deleteChatMsg(long sId, long cId) {
        if (sId > 0) {
            String tableName = "msg_chat" + MyInfo.getUid();
            int num = DatabaseManager.deleteRows(tableName, "sid", Long.toString(sId));
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "deleteChatMsg sid:" + sId);
            }
        } else if (cId > 0) {
            String tableName = "msg_chat" + MyInfo.getUid();
            int num = DatabaseManager.deleteRows(tableName, "cid", Long.toString(cId));
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "deleteChatMsg cmId:" + cId);
            }
        }
    }

    /**
     * Deletes every chat row for one uid from the current user's chat table.
     */
    public static void deleteChatMsgsByUid(long uid) {
        String tableName = "msg_chat" + MyInfo.getUid();
        int num = DatabaseManager.deleteRows(tableName, "uid", Long.toString(uid));
        if (num > 0) {
            LogUtil2.info("DBMsgManager", "cleanChatMsg uid:" + uid + " num:" + num);
        }
    }

    /**
     * Updates state and prompt on the chat row found by cid. It writes sid only when sId > 0, so a
     * non-positive sId never replaces a stored sid. A cid that matches no row changes nothing,
     * since this method never inserts.
     */
    public static void updateChatMsgState(long cId, long sId, int state, String prompt) {
        if (cId <= 0) {
            return;
        }
        String tableName = "msg_chat" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        if (sId > 0) {
            values.put("sid", sId);
        }
        values.put("state", state);
        // prompt is written even when it is null, which clears the column.
        values.put("prompt", prompt);
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            int num = database.update(tableName, values, "cid=?", new String[]{Long.toString(cId)});
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "updateChatMsgState cmId:" + cId + " msgId:" + sId + " state:" + state);
            }
            database.close();
        }
    }

    /**
     * Replaces pic_url on the chat row with the given cid. A non-positive cid, or one that matches
     * no row, leaves the table unchanged.
     */
    public static void updateChatMsgPic(long cId, String url) {
        if (cId <= 0) {
            return;
        }
        String tableName = "msg_chat" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("pic_url", url);
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            int num = database.update(tableName, values, "cid=?", new String[]{Long.toString(cId)});
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "updateChatMsgPic cmId:" + cId + " picUrl:" + url);
            }
            database.close();
        }
    }

    /**
     * Upserts a VIP message keyed by sid: the matching row is updated, or a new row is inserted
     * when none matched. Unlike saveChatMsg, this method does not check that sid is positive.
     */
    public static void saveVipMsg(Message2 item) {
        String tableName = "msg_vip" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("sid", item.sid);
        values.put("tms", item.tms);
        values.put("type", item.type);
        values.put("pic_url", item.picUrl);
        values.put("content", item.content);
        values.put("tail", item.tail);
        values.put("web_url", item.webUrl);
        values.put("info", item.info);
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            int num = database.update(tableName, values, "sid=?", new String[]{Long.toString(item.sid)});
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "saveCenterMsg update:" + item.toString());
            } else {
                database.insert(tableName, null, values);
                LogUtil2.info("DBMsgManager", "saveCenterMsg insert:" + item.toString());
            }
            database.close();
        }
    }

    /**
     * Upserts a system message by sId in the current user's table. Saving the same sId again
     * replaces the earlier uid, tms and info.
     */
    public static void saveSysMsg(long sId, long uid, long tms, String info) {
        String tableName = "msg_sys" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("sid", sId);
        values.put("uid", uid);
        values.put("tms", tms);
        values.put("info", info);
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            int num = database.update(tableName, values, "sid=?", new String[]{Long.toString(sId)});
            if (num > 0) {
                LogUtil2.info("DBMsgManager", "saveSysMsg update:" + info);
            } else {
                database.insert(tableName, null, values);
                LogUtil2.info("DBMsgManager", "saveSysMsg insert:" + info);
            }
            database.close();
        }
    }
}
