/*
 * Turns events and user actions into rows of the local statistics database; nothing is sent from
 * here. Each row gets a JSON info built by baseInfo from the static uid and deviceId, plus a
 * timestamp, and is written through StatsDatabaseHelper's single instance. The ids are read when a
 * row is saved, so bindDevice and bindUser must run first. Rows saved before that carry "" and 0.
 * The context is captured once, by whichever call first supplies one, and is shared by all later
 * writes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qk.lib.common.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's own statistics ("qk_stats"): events and user actions are stored in qk_stats.db
 * (StatsDatabaseHelper: table "event" for events, "user_action" for actions) with the device and
 * user they belong to, for StatsPayloads to send later. Failures are only logged: statistics never
 * break a page.
 */
public class AccountBinder {

    public static final String TAG = "AccountBinder";

    /** Context of the stats database; set by the first call that gets one. */
    public static Context context;
    /**
     * Empty until bindDevice runs.
     */
    public static String deviceId = "";
    /**
     * 0 until bindUser runs; a row keeps the uid that was current when it was saved.
     */
    public static long uid;

    public static void bindDevice(String id) {
        // A null id is stored as "", so every row still has a device_id key.
        deviceId = id == null ? "" : id;
    }

    public static void bindUser(Context ctx, long userId) {
        // Captures the context only if none is held yet; contexts passed later are ignored.
        setContext(ctx);
        uid = userId;
    }

    public static void recordEvent(Context ctx, String eventId) {
        saveEvent(ctx, eventId, null);
    }

    /**
     * Takes the same path as recordEvent; both only store a row.
     */
    public static void reportEvent(Context ctx, String eventId) {
        saveEvent(ctx, eventId, null);
    }

    public static void recordEventWithParams(Context ctx, String eventId, Map<String, String> params) {
        saveEvent(ctx, eventId, params);
    }

    public static void reportEventWithParams(Context ctx, String eventId, Map<String, String> params) {
        saveEvent(ctx, eventId, params);
    }

    /**
     * A user action: what was done (action and event with their values) and on which view.
     */
    public static void report(Context ctx, String actionId, String eventId, String eventValue,
                              String value, String fromView, String fromViewIndex) {
        saveAction(ctx, "report", actionId, eventId, eventValue, value, fromView, fromViewIndex);
    }

    /**
     * Same as {@link #report}, marked as the detailed kind.
     */
    public static void reportDetailed(Context ctx, String actionId, String eventId, String eventValue,
                                      String value, String fromView, String fromViewIndex) {
        // Only the kind value in info, "detailed" instead of "report", tells these rows apart.
        saveAction(ctx, "detailed", actionId, eventId, eventValue, value, fromView, fromViewIndex);
    }

    private static void setContext(Context ctx) {
        // The first context wins. A null ctx falls back to BaseApplication.appContext, and only
        // the application context is kept, so no page stays referenced.
        if (context == null) {
            Context c = ctx != null ? ctx : BaseApplication.appContext;
            context = c == null ? null : c.getApplicationContext();
        }
    }

    private static void saveEvent(Context ctx, String eventId, Map<String, String> params) {
        try {
            JSONObject info = baseInfo();
            // Without params there is no params key. With {"a":"1"}, info gets uid, device_id and
            // params {"a":"1"}.
            if (params != null) {
                JSONObject p = new JSONObject();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    p.put(e.getKey(), e.getValue());
                }
                info.put("params", p);
            }
            ContentValues values = new ContentValues();
            values.put("name", eventId);
            values.put("info", info.toString());
            values.put("tms", System.currentTimeMillis());
            insert(ctx, "event", values);
        } catch (Exception e) {
            StatsLog.error(TAG, "event " + eventId + ": " + e);
        }
    }

    private static void saveAction(Context ctx, String kind, String actionId, String eventId, String eventValue,
                                   String value, String fromView, String fromViewIndex) {
        try {
            JSONObject info = baseInfo();
            // A null argument leaves its key out, because JSONObject.put with a null value removes
            // the key.
            info.put("kind", kind);
            info.put("action_id", actionId);
            info.put("event_id", eventId);
            info.put("event_value", eventValue);
            info.put("value", value);
            info.put("from_view", fromView);
            info.put("from_view_index", fromViewIndex);
            ContentValues values = new ContentValues();
            // Action rows have no name column; everything that identifies them is in info.
            values.put("info", info.toString());
            values.put("tms", System.currentTimeMillis());
            insert(ctx, "user_action", values);
        } catch (Exception e) {
            StatsLog.error(TAG, "action " + actionId + ": " + e);
        }
    }

    private static JSONObject baseInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("uid", uid);
        info.put("device_id", deviceId);
        return info;
    }

    private static void insert(Context ctx, String table, ContentValues values) {
        setContext(ctx);
        // With no context from the caller or the application, the row is silently discarded.
        if (context == null) {
            return;
        }
        SQLiteDatabase db = StatsDatabaseHelper.getInstance().getWritableDatabase();
        db.insert(table, null, values);
    }
}
