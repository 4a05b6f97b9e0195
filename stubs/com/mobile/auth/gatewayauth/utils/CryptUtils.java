// Stand-in for the Aliyun number-auth SDK's request encryption (com.mobile.auth.gatewayauth.utils.CryptUtils).
// Encrypts the valid request with a fresh random AES key (the real SDK's server key is not had).
package com.mobile.auth.gatewayauth.utils;

import android.content.Context;
import android.util.Base64;

import com.mobile.auth.gatewayauth.model.VaildRequest;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

    public static byte[] getKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static String encrypt(Context context, byte[] key, VaildRequest request) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] out = cipher.doFinal(request.toJson().getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
