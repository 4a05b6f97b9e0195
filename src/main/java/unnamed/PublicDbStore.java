/*
 * Key-value store over the p_d table, keyed by qid, with the text held in info. Each typed saver
 * turns its value into a string for save, and each typed getter parses what get returns, using the
 * default when get gives an empty string. Every database call holds DatabaseManager.LOCK and
 * closes the database before leaving.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PublicDbStore {
	// 保存信息到数据库
	public static void save(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("qid",key);
		cv.put("info",value);
		synchronized(DatabaseManager.LOCK) {
			SQLiteDatabase db = DatabaseManager.getDatabase();
			// Updates first and inserts only when no row matched, so each key keeps a single row.
			if( db.update("p_d", cv, "qid=?",
					new String[]{ key }) > 0 ) {
				LogUtil2.info("DBPublicManager", "save update key:" + key
						+ " value:" + value);
			} else {
				// 没有更新到记录，执行插入
				db.insert("p_d", null, cv);
				LogUtil2.info("DBPublicManager", "save insert key:" + key
						+ " value:" + value);
			}
			db.close();
		}
	}

	// 以字符串形式保存整型值
	public static void saveInt(String key, int value) {
		save(key, Integer.toString(value));
	}

	// 以长整型保存数据库
	public static void saveLong(String key, long value){
		save(key,Long.toString(value));
	}
	// 以布尔型保存数据库
	public static  void saveBoolean(String key,boolean mybool){
		// Stored as 1 or 0; getBoolean treats any other non-empty text as false.
		String value = mybool ? "1":"0";
		save(key,value);
	}

	// 加载信息
	public static String get(String key) {
		String s = "";
		synchronized(DatabaseManager.LOCK) {
			SQLiteDatabase db = DatabaseManager.getDatabase();
			Cursor cursor = db.query("p_d", null,
					"qid=?", new String[]{ key }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					s = cursor.getString(cursor.getColumnIndex("info"));
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			LogUtil2.info("DBPublicManager", "get key:" + key + " value:" + s);
		}
		return s;
	}
	// 从数据库中读取整型值
	public static int getInt(String key, int defaultVal) {
		String s = get(key);
		// Stored text that is not a number makes parseInt throw NumberFormatException to the
		// caller.
		return s.equals("") ? defaultVal : Integer.parseInt(s);
	}

	// 从数据库中读取长整型值
	public static long getLong(String key,long defaultVal){
		String s = get(key);
		return s.equals("") ? defaultVal : Long.parseLong(s);
	}
	// 从数据库中读取布尔型
	public static boolean getBoolean(String key, boolean defaultVal) {
		String s = get(key);
		return s.equals("") ? defaultVal : s.equals("1");
	}
}
