/*
 * Stores download records in the SQLite table "download", where a record is identified by the pair
 * of did and url. Each method takes the writable database from the DownloadDbHelper singleton
 * while holding LOCK, runs its query or update, then closes the cursor and the database before
 * releasing the lock. Columns map one-to-one onto DownloadInfo fields, except did, which maps to
 * id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qk.right.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    public static final String TAG = "qm";
    /**
     * Each method closes the database it opened, so the whole open, use and close span is held
     * under this lock to keep operations from overlapping.
     */
    public static final Object LOCK = new Object();

    /**
     * Synchronised on the class, which is a different monitor from LOCK.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return DownloadDbHelper.getInstance().getWritableDatabase();
    }

    public static DownloadInfo queryDownloadInfo(long did, String url) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            // Only the first matching row is read; if several rows share did and url, the rest are
            // ignored. The result is null when none match.
            Cursor c = db.query("download", null, "did=? and url=?", new String[]{Long.toString(did), url}, null, null, null);
            DownloadInfo info = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    info = new DownloadInfo();
                    info.tms = c.getLong(c.getColumnIndex("tms"));
                    info.type = c.getInt(c.getColumnIndex("type"));
                    info.id = c.getLong(c.getColumnIndex("did"));
                    info.url = c.getString(c.getColumnIndex("url"));
                    info.icon = c.getString(c.getColumnIndex("icon"));
                    info.name = c.getString(c.getColumnIndex("name"));
                    info.suffix = c.getString(c.getColumnIndex("suffix"));
                    info.total = c.getLong(c.getColumnIndex("total"));
                    info.state = c.getInt(c.getColumnIndex("state"));
                    info.info = c.getString(c.getColumnIndex("info"));

                    LogUtil2.info(TAG, "getDonwloadInfo:" + info.toString());
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
            // The database is closed on every call, and the next call reopens it through the
            // helper.
            db.close();
            return info;
        }
    }

    public static int queryDownloadState(long did, String url) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            Cursor c = db.query("download", null, "did=? and url=?", new String[]{Long.toString(did), url}, null, null, null);
            // Stays -1 when the cursor is null or no row matches, so callers can tell an absent
            // record from a stored state.
            int state = -1;
            if (c != null) {
                if (c.moveToFirst()) {
                    state = c.getInt(c.getColumnIndex("state"));
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
            db.close();
            return state;
        }
    }

    public static List<DownloadInfo> queryDownloadInfoByType(int type) {
        // Created before the lock so callers always get a non-null list, which is empty when there
        // are no rows of this type.
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            // Ordered newest first by tms.
            Cursor c = db.query("download", null, "type=?", new String[]{Integer.toString(type)}, null, null, "tms DESC");
            if (c != null) {
                if (c.moveToFirst()) {
                    downloadInfoList = new ArrayList<>();
                    do {
                        DownloadInfo info = new DownloadInfo();
                        info.tms = c.getLong(c.getColumnIndex("tms"));
                        info.type = c.getInt(c.getColumnIndex("type"));
                        info.id = c.getLong(c.getColumnIndex("did"));
                        info.url = c.getString(c.getColumnIndex("url"));
                        info.icon = c.getString(c.getColumnIndex("icon"));
                        info.name = c.getString(c.getColumnIndex("name"));
                        info.suffix = c.getString(c.getColumnIndex("suffix"));
                        info.total = c.getLong(c.getColumnIndex("total"));
                        info.state = c.getInt(c.getColumnIndex("state"));
                        info.info = c.getString(c.getColumnIndex("info"));

                        LogUtil2.info(TAG, "getDonwloadInfo:" + info.toString());
                        downloadInfoList.add(info);
                    } while (c.moveToNext());
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
            db.close();
        }
        return downloadInfoList;
    }

    // Sets every entry whose state is not 3 to state 2
    public static void pauseAllDownloads() {
        // One ContentValues object is built once and reused for every row updated in the loop.
        ContentValues values = new ContentValues();
        values.put("state", 2);

        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            Cursor c = db.query("download", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Rows in state 3 are left alone. For example, rows with states 1, 3 and 0
                        // end up as 2, 3 and 2.
                        if (c.getInt(c.getColumnIndex("state")) != 3) {
                            // Matches on did and url, so only this row is set to 2.
                            db.update("download", values, "did=? and url=?", new String[]{Long.toString(c.getLong(c.getColumnIndex("did"))), c.getString(c.getColumnIndex("url"))});
                            LogUtil2.info(TAG, "setDownloadPause:" + c.getString(c.getColumnIndex("name")));
                        }
                    } while (c.moveToNext());
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
            db.close();
        }
    }

    /**
     * Works as an upsert: it first updates rows matching did and url, and inserts only when no row
     * changed. An existing record is therefore overwritten in place rather than duplicated.
     */
    public static void saveDownloadInfo(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("tms", info.tms);
        values.put("type", info.type);
        values.put("did", info.id);
        values.put("url", info.url);
        values.put("icon", info.icon);
        values.put("name", info.name);
        values.put("suffix", info.suffix);
        values.put("total", info.total);
        values.put("state", info.state);
        values.put("info", info.info);

        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            long index = db.update("download", values,
                    "did=? and url=?", new String[]{Long.toString(info.id), info.url});
            if (index > 0) {
                LogUtil2.info(TAG, "addDownloadInfo update:" + info.toString());
            } else {
                db.insert("download", null, values);
                LogUtil2.info(TAG, "addDownloadInfo insert:" + info.toString());
            }
            db.close();
        }
    }

    /**
     * Removes every row matching did and url; a log line is written only when at least one row was
     * deleted.
     */
    public static void deleteDownloadInfo(long did, String url) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            long index = db.delete("download", "did=? and url=?", new String[]{Long.toString(did), url});
            if (index > 0) {
                LogUtil2.info(TAG, "deleteDownloadInfo id:" + did + " url:" + url);
            }
            db.close();
        }
    }

    /**
     * If no row matches, nothing is written and no row is created.
     */
    public static void updateDownloadState(long did, String url, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);

        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            long index = db.update("download", values, "did=? and url=?", new String[]{Long.toString(did), url});
            if (index > 0) {
                LogUtil2.info(TAG, "updateDownloadState " + state + " id:" + did + " url:" + url);
            }
            db.close();
        }
    }

    /**
     * Like updateDownloadState, it changes only total on existing rows and creates none.
     */
    public static void updateDownloadTotal(long did, String url, long total) {
        ContentValues values = new ContentValues();
        values.put("total", total);

        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase();
            long index = db.update("download", values, "did=? and url=?", new String[]{Long.toString(did), url});
            if (index > 0) {
                LogUtil2.info(TAG, "updateDownloadTotal " + total + " id:" + did + " url:" + url);
            }
            db.close();
        }
    }
}
