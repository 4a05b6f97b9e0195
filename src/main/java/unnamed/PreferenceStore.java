/*
 * Static getters and setters for long, int and boolean values in one SharedPreferences file opened
 * with MODE_MULTI_PROCESS. Long keys are used as given. Int and boolean keys are prefixed with the
 * current uid from MyInfo, so those values are kept per user, and reads fall back to the default
 * for a user who never wrote them. Every put uses commit, which writes synchronously and blocks
 * the caller until the write is done.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qk.lib.common.BaseApplication;
import com.qk.right.main.account.MyInfo;

public class PreferenceStore {
    public static SharedPreferences getPrefs() {
        return BaseApplication.appContext.getSharedPreferences("qk_preferences", Context.MODE_MULTI_PROCESS);

    }

    public static void putLong2(String key, long value){
        getPrefs().edit().putLong(key, value).commit();
    }

    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putInt2(String key, int value){
        // The stored key is the uid followed directly by key; for example, uid 42 and key "x" give
        // "42x". The getters must build the same prefix to find the value.
        getPrefs().edit().putInt(MyInfo.getUid() + key, value).commit();
    }

    public static int getInt2(String key, int defValue) {
        return getPrefs().getInt(MyInfo.getUid() + key, defValue);
    }

    public static void putBoolean2(String key, boolean value){
        getPrefs().edit().putBoolean(MyInfo.getUid() + key, value).commit();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getPrefs().getBoolean(MyInfo.getUid() + key, defValue);
    }

}
