/*
 * Provides one shared SQLite helper for "common.db" at version 1, which holds the p_d table.
 * getInstance builds the helper once from BaseApplication.appContext, inside a synchronized
 * method. onCreate runs createSqls in order. onUpgrade only logs, so raising the version leaves
 * the existing tables as they are.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.lib.common.BaseApplication;

public class CommonDbHelper extends SQLiteOpenHelper {
  /**
   * The IF NOT EXISTS clause lets a statement run twice without error. Statements added here run
   * only on a new database, because onUpgrade does not call createTables.
   */
  public static final String[] createSqls = new String[] {
      "CREATE TABLE IF NOT EXISTS p_d(id INTEGER PRIMARY KEY AUTOINCREMENT,qid VARCHAR(10),info TEXT)",
  };

  public static CommonDbHelper instance;

  public CommonDbHelper(Context context, String databaseName, int version) {
    super(context, databaseName, null, version);
  }

  /**
   * Being synchronized means threads that race on the first call still share a single instance.
   */
  public static synchronized CommonDbHelper getInstance() {
    if(instance == null) {
      instance = new CommonDbHelper(BaseApplication.appContext, "common.db", 1);
    }
    return instance;
  }

  @Override public void onCreate(SQLiteDatabase sqLiteDatabase) {
    createTables(sqLiteDatabase);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    String logTag = "CommonDBHelper";
    LogUtil2.log(logTag,
            "onUpgrade " + "common.db" + ": oldVersion = " + oldVersion + " newVersion = " + newVersion);
  }

  public final void createTables(SQLiteDatabase sqLiteDatabase) {
    String logTag = "CommonDBHelper";
    LogUtil2.log(logTag, "createTable start:"+"common.db");
    for(int i = 0; i < createSqls.length; i++){
      sqLiteDatabase.execSQL(createSqls[i]);
      LogUtil2.log(logTag, "createTable i:" + createSqls[i]);
    }
    LogUtil2.log(logTag, "createTable finish:"+"common.db");

  }
}
