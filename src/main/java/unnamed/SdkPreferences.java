/*
 * Wraps a private SharedPreferences file and appends a fixed suffix to every key, so instances
 * with different suffixes can share one file without their keys clashing. Writes use apply, so the
 * disk write happens later, but reads through the same preferences see the new value at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidParameterException;

public final class SdkPreferences {

    public String keySuffix = "";
    public SharedPreferences prefs;

    public SdkPreferences(Context context, String name, String suffix){
        // A null context is rejected here rather than failing later on getApplicationContext.
        if(context == null) {
            throw new InvalidParameterException();
        }
        keySuffix = suffix;
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SdkPreferences(Context context){
        this(context, "MegviiSDKPreference", "");
    }


    public final synchronized void putString(String key, String value){
        prefs.edit().putString(key+keySuffix, value).apply();
    }

    /**
     * Reads the entry and then removes it, so a second call returns null. Synchronized keeps the
     * read and the removal together against other calls on this instance.
     */
    public final synchronized String popString(String key){
        String ret = prefs.getString(key+keySuffix, null);
        prefs.edit().remove(key+keySuffix).apply();
        return ret;
    }

    public final synchronized String getString(String key){
        return prefs.getString(key+keySuffix, null);
    }

}
