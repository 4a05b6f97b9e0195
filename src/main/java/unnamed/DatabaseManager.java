/*
 * Static helpers over the app's SQLite database from AppDatabaseHelper: the locked operations take
 * LOCK, get the writable database, run one query or change and close it before returning. Record
 * tables are per user, named "record" followed by MyInfo.getUid(), so the account logged in at
 * call time picks the table each call touches. The shared "profile" table holds per-uid name, sex,
 * head picture and a JSON info text. Record rows are created by createRecordTable, which seeds one
 * default row the first time, and are read back as RecordInfo lists or summed unread counts, with
 * names and pictures of id_type 0 rows taken from profile.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qk.right.info.UserInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.profile.ProfileInfo;
import com.qk.right.module.recode.RecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {

    /**
     * Shared monitor held around each open-use-close sequence in this class, so no two of those
     * sequences overlap across threads.
     */
    public static final Object LOCK = new Object();

    /**
     * <p>Title: getDatabase()</p>
     * <p>Description: 获取本地数据库 对象</p>
     * @return SQLiteDatabase
     */
    public static synchronized SQLiteDatabase getDatabase() {
        AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance();
        // Methods here close the returned database after each use; SQLiteOpenHelper opens it again
        // on the next call.
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Returns true only when it created the table, which callers use to seed data once. Example:
     * name "record42" and head "(id INTEGER, ...)" run CREATE TABLE IF NOT EXISTS record42(id
     * INTEGER, ...). Both strings are joined into SQL text, so they must be valid SQL.
     */
    public static boolean createTableIfNotExists(String tableName, String head) {
        SQLiteDatabase db;
        synchronized (LOCK) {
            db = getDatabase();

            Cursor cursor = db
                    .rawQuery(
                            "select count(*) as c from sqlite_master where type ='table' and name =?",
                            new String[]{tableName});
            boolean isExisted = false;
            // count(*) yields one row, with 0 when no table of that exact name exists.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExisted = true;
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (!isExisted) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + head);
                LogUtil2.info("DBManager", "creatTable:" + tableName);
            }
            db.close();
            return !isExisted;
        }
    }

    /**
     * Appends the current uid to the base name, e.g. "record" with uid 42 gives "record42".
     */
    public static boolean createUserTable(String tableName, String head) {
        return createTableIfNotExists(tableName + MyInfo.getUid(), head);
    }

    /**
     * Returns a cursor already on the first matching row, or null when nothing matches; callers
     * read its columns directly and close it themselves.
     */
    public static Cursor queryFirstRow(String tableName, String idName, String idValue) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(tableName, null, idName + "=?", new String[]{idValue}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    db.close();
                    return cursor;
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            db.close();
        }
        return null;
    }

    public static int deleteRows(String tableName, String idName, String idValue) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            // Returns the number of deleted rows, 0 when none matched.
            int num = db.delete(tableName, idName + "=?", new String[]{idValue});
            db.close();
            return num;
        }
    }

    /**
     * Removes the current user's record rows for that uid and logs how many went.
     */
    public static void deleteRecord(long uid) {
        String tableName = "record" + MyInfo.getUid();
        int num = deleteRows(tableName, "uid", Long.toString(uid));
        LogUtil2.info("DBManager", "deleteRecord " + tableName + " num:" + num + " UID:" + uid);
    }

    /**
     * Does nothing when the table is missing; otherwise deletes every row.
     */
    public static void clearTable(String tableName) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "select count(*) as c from sqlite_master where type ='table' and name =?",
                            new String[]{tableName});
            boolean isExisted = false;
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExisted = true;
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (isExisted) {
                db.delete(tableName, null, null);
                // Resets the AUTOINCREMENT counter in sqlite_sequence, so the next inserted row
                // gets id 1 again.
                db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[]{tableName});
            }
            db.close();
        }
    }

    public static void clearRecords() {
        String tableName = "record" + MyInfo.getUid();
        clearTable(tableName);
    }

    /**
     * 数据库--修改条目符合条件的属性
     *
     * @param table       表名
     * @param value       要更新的数据
     * @param property    数据库表的条件名
     * @param compareTo   要进行比较的值
     * @return 更新的行数
     */
    public static int updateRowWhere(String table, ContentValues value, String property, String compareTo) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            // Matches rows whose property column equals compareTo, bound as a string argument.
            int num = db.update(table, value, property + "=?", new String[]{compareTo});
            db.close();
            return num;
        }
    }

    public static long insertRow(String tableName, ContentValues values) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on failure.
            long result = db.insert(tableName, null, values);
            db.close();
            return result;
        }
    }

    public static int updateRows(String tableName, ContentValues values) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            // A null where clause updates every row of the table.
            int num = db.update(tableName, values, null, null);
            db.close();
            return num;
        }
    }

    /**
     * Update first, insert only when no row matched; the update and the insert each take LOCK on
     * their own. values should carry the idName column so the inserted row matches later lookups.
     */
    public static void upsertRow(String tableName, ContentValues values, String idName, String idValue) {
        int num = updateRowWhere(tableName, values, idName, idValue);
        if (num > 0) {
            LogUtil2.info("DBManager", "updateRow update table:" + tableName + " num:" + num + " " + idName + ":" + idValue);
        } else {
            long rowID = insertRow(tableName, values);
            LogUtil2.info("DBManager", "updateRow insert table:" + tableName + " rowId:" + rowID + " " + idName + ":" + idValue);
        }
    }

    //记录部分
    public static void createRecordTable(boolean needTestData) {
        String tableName = "record";
        // id is the AUTOINCREMENT key that clearTable resets; SQLite does not enforce the
        // VARCHAR(10) length on name.
        String rowHead = "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,id_type INTEGER,tms INTEGER,num INTEGER,top INTEGER,name VARCHAR(10),pic_url TEXT,sex INTEGER,content TEXT,info TEXT)";
        boolean ok = createUserTable(tableName, rowHead);
        // The default row goes in only when the table was just created, so an existing user's
        // records are left alone.
        if (ok) {
            insertDefaultRecord(needTestData);
        }
    }

    public static int getRecordNum(long uid) {
        String tableName = "record" + MyInfo.getUid();
        int recordNum = 0;
        // No row for the uid gives 0.
        Cursor cursor = queryFirstRow(tableName, "uid", Long.toString(uid));
        if (cursor != null) {
            recordNum = cursor.getInt(cursor.getColumnIndex("num"));
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return recordNum;
    }

    public static void resetRecordNum(long uid) {
        String tableName = "record" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("num", 0);
        // Zeroes num only on the row for that uid.
        updateRowWhere(tableName, values, "uid", Long.toString(uid));
    }

    public static void resetCurrentUserRecord() {
        String tableName = "record" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("num", 0);
        // Zeroes num on every row of the current user's table.
        updateRows(tableName, values);
    }

    /**
     * Lists rows of one id_type, newest tms first. For type 1, rows whose uid IdRanges.isSpecialId
     * rejects are dropped. For id_type 0 rows the name and picture are replaced by the profile
     * entry when one exists. editTime is formatted relative to AppPaths.getCurrentTime().
     */
    public static List<RecordInfo> getRecordList(int type) {
        String tableName = "record" + MyInfo.getUid();
        List<RecordInfo> list;
        synchronized (LOCK) {
            list = new ArrayList<>();
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(tableName, null, "id_type=?", new String[]{Integer.toString(type)}, null, null, "tms DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        RecordInfo info = new RecordInfo();
                        info.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                        long ruid = info.uid;
                        if (type == 1) {
                            boolean special = IdRanges.isSpecialId(ruid);
                            if (!special) {
                                // continue in a do-while jumps to the moveToNext condition, so the
                                // loop still advances past the skipped row.
                                continue;
                            }
                        }
                        info.idType = cursor.getInt(cursor.getColumnIndex("id_type"));
                        info.tms = cursor.getLong(cursor.getColumnIndex("tms"));
                        info.num = cursor.getInt(cursor.getColumnIndex("num"));
                        info.isTop = cursor.getInt(cursor.getColumnIndex("top")) == 1;
                        info.name = cursor.getString(cursor.getColumnIndex("name"));
                        info.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        info.content = cursor.getString(cursor.getColumnIndex("content"));
                        info.info = cursor.getString(cursor.getColumnIndex("info"));
                        info.editTime = DateUtils.formatSmartTime(info.tms, AppPaths.getCurrentTime());
                        if (info.idType == 0) {
                            // Reuses the open db while LOCK is held; getUserInfo neither locks nor
                            // closes it.
                            UserInfo userInfo = getUserInfo(db, info.uid);
                            if (userInfo != null) {
                                info.name = userInfo.name;
                                info.iconUrl = userInfo.head;
                            }
                        }
                        list.add(info);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            db.close();
        }
        return list;
    }

    /**
     * Sums num over rows with num above 0 that pass the type filter; any type other than -1, 0 or
     * 1 gives 0. Example: rows (id_type 0, num 2), (id_type 1, special uid, num 3), (id_type 1,
     * other uid, num 5) give 5 for -1, 2 for 0 and 3 for 1.
     */
    public static int countRecords(int type) {
        String tableName = "record" + MyInfo.getUid();
        int count = 0;
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int num = cursor.getInt(cursor.getColumnIndex("num"));
                        if (num > 0) {
                            long uid = cursor.getLong(cursor.getColumnIndex("uid"));
                            int idType = cursor.getInt(cursor.getColumnIndex("id_type"));
                            boolean check = false;
                            switch (type) {
                                case -1:
                                    // -1 counts id_type 0 rows plus any row whose uid is special,
                                    // whatever its id_type.
                                    check = ((idType == 0) || IdRanges.isSpecialId(uid));
                                    break;
                                case 0:
                                    check = (idType == 0);
                                    break;
                                case 1:
                                    check = ((idType == 1) && IdRanges.isSpecialId(uid));
                                    break;
                            }
                            if (check) {
                                count += num;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            db.close();
        }
        return count;
    }

    /**
     * Returns null when the profile table has no row for uid. The info column is read before the
     * cursor closes and then parsed as JSON for profile.getProfile; a parse failure still returns
     * the profile with its column fields set.
     */
    public static ProfileInfo getProfileInfo(long uid) {
        ProfileInfo profile = null;
        Cursor cursor = queryFirstRow("profile", "uid", Long.toString(uid));
        if (cursor != null) {
            profile = new ProfileInfo();
            profile.uid = cursor.getLong(cursor.getColumnIndex("uid"));
            profile.name = cursor.getString(cursor.getColumnIndex("name"));
            profile.sex = cursor.getInt(cursor.getColumnIndex("sex"));
            profile.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            profile.head = cursor.getString(cursor.getColumnIndex("pic_url"));
            profile.tms = cursor.getLong(cursor.getColumnIndex("tms"));
            profile.city = cursor.getString(cursor.getColumnIndex("city"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            if (!cursor.isClosed()) {
                cursor.close();
            }
            JSONObject obj;
            try {
                obj = new JSONObject(info);
                profile.getProfile(true, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profile;
    }

    /**
     * Update-then-insert by uid like upsertRow, but both steps run under one hold of LOCK on one
     * database handle.
     */
    public static void saveRecord(RecordInfo info) {
        String tableName = "record" + MyInfo.getUid();
        ContentValues values = new ContentValues();
        values.put("uid", info.uid);
        values.put("id_type", info.idType);
        values.put("tms", info.tms);
        values.put("num", info.num);
        // Stored from a boolean; getRecordList treats only the value 1 as pinned.
        values.put("top", info.isTop);
        values.put("name", info.name);
        values.put("pic_url", info.iconUrl);
        values.put("content", info.content);
        values.put("info", info.info);
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            int num = db.update(tableName, values, "uid=?", new String[]{Long.toString(info.uid)});
            if (num > 0) {
                LogUtil2.info("DBManager", "saveRecord update:" + info.toString());
            } else {
                db.insert(tableName, null, values);
                LogUtil2.info("DBManager", "saveRecord insert:" + info.toString());
            }
            db.close();
        }
    }

    /**
     * Seeds one pinned row with fixed uid 10000, id_type 1, num 1, a default name and welcome
     * text, and empty pic_url and info.
     */
    public static void insertDefaultRecord(boolean needTestData) {
        String tableName = "record" + MyInfo.getUid();

        String name = "示例小组";
        String pic = "";
        long uid = 10000L;
        long tms = AppPaths.getCurrentTime();
        String ctx = "你来了，期待你的记录和分享，使用中有任何疑问或反馈请给我们留言，" +
                "你的每一次反馈和建议都会帮助我们成长！\n联系邮箱:\nfeedback@app.example";
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("id_type", 1);
            values.put("tms", tms);
            values.put("num", 1);
            values.put("top", true);
            values.put("name", name);
            values.put("pic_url", pic);
            values.put("content", ctx);
            values.put("info", "");
            db.insert(tableName, null, values);
            db.close();
        }
        // After LOCK is released, the same text is also saved as a chat message with the same uid
        // and tms as the record row.
        MsgRepository.saveChatMsg(new ActionInfo(uid, 1, 0L, tms,
                1, 1, false, ctx, "", "", 0, "", ""));
    }

    //好友逻辑
    public static void updateProfile(long uid, String name, String pic) {
        // Update only: when no profile row exists for uid, nothing is inserted.
        String tableName = "profile";
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pic_url", pic);
        updateRowWhere(tableName, values, "uid", Long.toString(uid));
    }

    /**
     * Writes the full profile row, with the raw json text in info, inserting when the uid has no
     * row yet.
     */
    public static void saveProfile(ProfileInfo info, String json) {
        String tableName = "profile";
        ContentValues values = new ContentValues();
        values.put("uid", info.uid);
        values.put("name", info.name);
        values.put("sex", info.sex);
        values.put("birthday", info.birthday);
        values.put("city", info.city);
        values.put("pic_url", info.head);
        values.put("tms", info.tms);
        values.put("info", json);
        upsertRow(tableName, values, "uid", Long.toString(info.uid));
    }

    /**
     * Uses the caller's database without locking or closing it; the caller owns both. Returns null
     * when no profile row matches.
     */
    public static UserInfo getUserInfo(SQLiteDatabase db, long uid) {
        UserInfo user = null;
        Cursor cursor = db.query("profile", null, "uid=?", new String[]{Long.toString(uid)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = new UserInfo();
                user.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                user.name = cursor.getString(cursor.getColumnIndex("name"));
                user.sex = cursor.getInt(cursor.getColumnIndex("sex"));
                user.head = cursor.getString(cursor.getColumnIndex("pic_url"));
                user.tms = cursor.getLong(cursor.getColumnIndex("tms"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return user;
    }

}
