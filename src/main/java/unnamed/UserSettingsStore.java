/*
 * Keeps per-user string values in a table named u_d followed by the current uid, with the key in
 * qid and the value in info. Writes update the rows matching qid and insert only when none
 * changed; reads return the first match or an empty string. Booleans are stored as "1" or "0".
 * Every access holds DatabaseManager.LOCK and closes the database afterwards.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qk.right.main.account.MyInfo;

public class UserSettingsStore {
    public static void createTable() {
        // These columns match the qid and info names that saveValue and getValue read and write.
        String suffix = "(id INTEGER PRIMARY KEY AUTOINCREMENT,qid VARCHAR(10),info TEXT)";
        DatabaseManager.createUserTable("u_d", suffix);
    }

    public static void saveBoolean(String key, boolean value) {
        saveValue(key, value ? "1" : "0");
    }

    public static void saveValue(String key, String value) {
        String tableName = "u_d" + MyInfo.getUid();
        ContentValues contentValues = new ContentValues();
        contentValues.put("qid", key);
        contentValues.put("info", value);
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            // update returns the count of changed rows, so 0 means no row holds this key yet and a
            // new one is inserted.
            if (database.update(tableName, contentValues, "qid=?", new String[]{key}) > 0) {
                LogUtil2.info("DBUserManager", "save update key:" + key + " value:" + value);
            } else {
                database.insert(tableName, null, contentValues);
                LogUtil2.info("DBUserManager", "save insert key:" + key + " value:" + value);
            }
            database.close();
        }
    }

    public static String getValue(String key) {
        String tableName = "u_d" + MyInfo.getUid();
        synchronized (DatabaseManager.LOCK) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            Cursor query = database.query(tableName, null, "qid=?", new String[]{key}, null, null, null);
            // Stays empty when the key is absent or the cursor is null, which getBoolean treats as
            // no stored value.
            String value = "";
            if (query != null) {
                if (query.moveToFirst()) {
                    value = query.getString(query.getColumnIndex("info"));
                }
                if (!query.isClosed()) {
                    query.close();
                }
            }
            database.close();
            LogUtil2.info("DBUserManager", "get key:" + key + " value:" + value);
            return value;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        // An empty value falls back to defaultValue; otherwise only an exact "1" counts as true,
        // so a stored "0" gives false even when the default is true.
        return !value.equals("") ? value.equals("1") : defaultValue;
    }
}
