package com.qk.right.yitu.utils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures of the speech recognition client.
 */
public class AuthenticationUtils {

    /**
     * HMAC-SHA256 of the UTF-8 data with the UTF-8 key, as lowercase hex.
     */
    public static String computeSignatureHmacSha256(String data, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Charset utf8 = Charset.forName("UTF-8");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(utf8), "HmacSHA256"));
        byte[] sig = mac.doFinal(data.getBytes(utf8));
        StringBuilder sb = new StringBuilder();
        for (byte b : sig) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
