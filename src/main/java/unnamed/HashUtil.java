package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lowercase hex characters (passwords, file-name keys, request checks).
 */
public class HashUtil {

    /**
     * The hex digits, also used to pad an obfuscated token with random digits.
     */
    public static final char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters; null is hashed as "".
     */
    public static String hash(String text) {
        byte[] input = (text == null ? "" : text).getBytes(Charset.forName("UTF-8"));
        return toHex(md5(input));
    }

    static byte[] md5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = chars[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = chars[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
