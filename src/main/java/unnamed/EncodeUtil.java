package unnamed;

import android.util.Base64;

/**
 * Encodes bytes for a url parameter.
 */
public class EncodeUtil {

    /**
     * URL-safe Base64 on one line ('-' and '_' instead of '+' and '/', '=' padding kept).
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
