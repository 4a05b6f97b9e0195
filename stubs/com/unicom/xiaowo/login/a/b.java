// Stand-in for the China Unicom Xiaowo login SDK's encoder (obfuscated com.unicom.xiaowo.login.a.b): Base64.
package com.unicom.xiaowo.login.a;

import android.util.Base64;

public class b {

    public static String a(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
