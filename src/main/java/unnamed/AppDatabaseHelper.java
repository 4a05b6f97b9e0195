/*
 * Opens the app's SQLite database "main.db" at schema version 4 through one lazily created helper
 * and defines the three tables it holds. On a new database the platform calls onCreate, which runs
 * every statement in CREATE_TABLE_SQL. On an older file it calls onUpgrade, which runs the
 * statements that version lacked. Each statement uses IF NOT EXISTS, so running one twice leaves
 * existing tables and rows untouched.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.lib.common.BaseApplication;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    public static AppDatabaseHelper INSTANCE;

    /**
     * Statements run in array order. onUpgrade refers to index 2 directly, so reordering or
     * inserting entries changes which table an upgraded database gains.
     */
    public static final String[] CREATE_TABLE_SQL = {
            "CREATE TABLE IF NOT EXISTS p_d(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "qid VARCHAR(10)," +
                    "info TEXT" +
                    ")",

            "CREATE TABLE IF NOT EXISTS profile(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid INTEGER," +
                    "name VARCHAR(10)," +
                    "sex INTEGER," +
                    "birthday VARCHAR(10)," +
                    "pic_url TEXT," +
                    "trade INTEGER," +
                    "job VARCHAR(10)," +
                    "city VARCHAR(4)," +
                    "tags TEXT," +
                    "hobbies TEXT," +
                    "vip_type INTEGER," +
                    "vip_level INTEGER," +
                    "vip_time INTEGER," +
                    "tms INTEGER," +
                    "info TEXT" +
                    ")",

            "CREATE TABLE IF NOT EXISTS program_info(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "qid INTEGER," + // 节目id
                    "tms INTEGER," + // 时间戳
                    "type INTEGER," + // 节目类型
                    "uid INTEGER," + // 用户id
                    "name VARCHAR(10)," + // 用户昵称
                    "head_url TEXT," + // 用户头像url
                    "title TEXT," + // 节目标题
                    "cover_url TEXT," + // 节目封面url
                    "audio_url TEXT," + // 节目音频url
                    "duration INTEGER," + // 节目时长
                    "record_time INTEGER," +  // 录制时间
                    "complete INTEGER," + // 是否完成
                    "info TEXT" +
                    ")"
    };

    public AppDatabaseHelper(Context context, String name,
                              int version) {
        // Passes no cursor factory, so the default cursor is used.
        super(context, name, null, version);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The version passed here,
     * 4, decides whether onCreate or onUpgrade runs when the database is opened.
     */
    public synchronized static AppDatabaseHelper getInstance() {
        if(INSTANCE == null){
            INSTANCE = new AppDatabaseHelper(BaseApplication.appContext, "main.db", 4);
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Example: a version-2 file runs createTables, which makes all three tables, and then the
        // check below runs index 2 again; IF NOT EXISTS makes that repeat do nothing. A version-3
        // file skips this block and only gains program_info.
        if(oldVersion < 3){
            createTables(db);
        }
        if(oldVersion < 4){
            db.execSQL(CREATE_TABLE_SQL[2]);
        }

        LogUtil2.info("DBHelper","onUpgrade main.db: oldVersion = " + oldVersion + " newVersion = " + newVersion);
    }

    /**
     * Runs each CREATE statement in turn and logs it. A statement that throws stops the loop, so
     * the tables after it are not created.
     */
    public final void createTables(SQLiteDatabase db) {
        LogUtil2.info("DBHelper","createTable start:main.db");

        for (int i = 0; i < CREATE_TABLE_SQL.length; i++) {
            final String sql = CREATE_TABLE_SQL[i];
            db.execSQL(sql);
            LogUtil2.info("DBHelper","createTable i:" + CREATE_TABLE_SQL[i]);
        }

        LogUtil2.info("DBHelper","createTable finish:main.db");
    }

}
