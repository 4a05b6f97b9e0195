package unnamed;

import android.content.Context;

/**
 * Small values kept across starts in the app's "preferences" shared preferences.
 */
public class Preferences {

    public static final String NAME = "preferences";

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }
}
