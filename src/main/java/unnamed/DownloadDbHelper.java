/*
 * Opens the "qk_download.db" SQLite database at version 1 through one shared helper built on the
 * application context, and creates the download table when the database file is first created;
 * upgrades only log the version change.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.lib.common.BaseApplication;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public static DownloadDbHelper instance;

    public final static String TAG = DownloadDbHelper.class.getName();

    /**
     * Run in order by onCreate; a new statement here reaches existing installs only if the version
     * passed to the helper rises and onUpgrade runs it, because onCreate runs once per database
     * file.
     */
    public final String[] createSqls = new String[]{
            "CREATE TABLE download(" +
                    "id integer PRIMARY KEY AUTOINCREMENT," +// 主键
                    "tms INTEGER," +
                    "type VARCHAR(10)," +
                    "did INTEGER," +
                    "url TEXT," +
                    "icon TEXT," +
                    "name VARCHAR(10)," +
                    "suffix VARCHAR(10)," +
                    "total INTEGER," +
                    "state INTEGER," +
                    "info TEXT" +
                    ")"
    };

    /**
     * Synchronized so concurrent first calls share one helper; BaseApplication.appContext must be
     * set before the first call.
     */
    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null)
            instance = new DownloadDbHelper(BaseApplication.appContext, "qk_download.db", 1);
        return instance;
    }

    public DownloadDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * SQLiteOpenHelper calls this once when the file is new, before the first database is
     * returned.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil2.info(TAG, "createTable start:qk_download.db");
        for (int i = 0; i < createSqls.length; i++) {
            db.execSQL(createSqls[i]);
            LogUtil2.info(TAG, "createTable i:" + createSqls[i]);
        }
    }

    /**
     * Only logs, so raising the version leaves the schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil2.info(TAG, "onUpgrade qk_download.db: oldVersion = " + oldVersion + " newVersion = " + newVersion);
    }
}
