package unnamed;

import okhttp3.Headers;

/**
 * Header helpers for response bodies.
 */
public class HttpHeaders {

    /**
     * The Content-Length header, or -1 when it is absent or not a number.
     */
    public static long contentLength(Headers headers) {
        String value = headers.get("Content-Length");
        if (value == null) return -1;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
