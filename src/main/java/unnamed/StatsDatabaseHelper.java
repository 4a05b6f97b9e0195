/*
 * Opens the stats SQLite database qk_stats.db through one shared helper, and creates its three
 * tables p_d, event and user_action when the file is first created. An upgrade only logs the two
 * version numbers and leaves the schema as it is.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDatabaseHelper extends SQLiteOpenHelper {

    public static final String[] createSqls = new String[]{
            "CREATE TABLE IF NOT EXISTS p_d(id INTEGER PRIMARY KEY AUTOINCREMENT,pid VARCHAR(10),info TEXT)",
            "CREATE TABLE IF NOT EXISTS event(id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR(10),info TEXT,tms INTEGER)",
            "CREATE TABLE IF NOT EXISTS user_action(id INTEGER PRIMARY KEY AUTOINCREMENT,info TEXT,tms INTEGER)"};

    public static StatsDatabaseHelper instance;

    /**
     * Synchronized so that concurrent first calls build only one helper; AccountBinder.context is
     * read only on that first call, and later changes to it have no effect.
     */
    public static synchronized StatsDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new StatsDatabaseHelper(AccountBinder.context, "qk_stats.db", 1);
        }
        return instance;
    }

    public StatsDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StatsLog.info("DBHelper", "onUpgrade qk_stats.db: oldVersion = " + oldVersion + " newVersion = " + newVersion);
    }

    /**
     * Each statement uses IF NOT EXISTS, so running this again on an existing database leaves its
     * tables and rows untouched.
     */
    public final void createTables(SQLiteDatabase db) {
        //创建数据表
        StatsLog.info("DBHelper", "createTable start:qk_stats.db");
        for (int i = 0; i < createSqls.length; i++) {
            db.execSQL(createSqls[i]);
            StatsLog.info("DBHelper", "createTable i:" + createSqls[i]);
        }
        StatsLog.info("DBHelper", "createTable finish:qk_stats.db");
    }
}
