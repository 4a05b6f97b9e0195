/*
 * Thin wrapper around one named SharedPreferences file, opened in the constructor. Integers are
 * read with a default and written with commit, whose boolean result tells whether the write was
 * stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public SharedPreferences prefs;

    public static PrefsHelper open(Context context, String name) {
        return new PrefsHelper(context, name);
    }

    public PrefsHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_APPEND);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean putInt3(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

}
