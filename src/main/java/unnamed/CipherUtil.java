package unnamed;

/**
 * STAND-IN for the app's cipher helper.
 *
 * <p>The real class encrypted request bodies and stored login values with keys that come from
 * the native QKJni library, and decoded host addresses that the code carries encoded. Those keys
 * and the decoder are not reproduced here: every method hands its input back unchanged. So
 * encoded strings in the code stay encoded (a host address passed through {@link #decode} is not
 * a usable address and is never contacted), request and reply bodies travel as plain JSON (what
 * the backend stand-in speaks), and values stored through encrypt are read back by decrypt as
 * they were saved.
 */
public class CipherUtil {

    /** Pass-through: returns the text unchanged. */
    public static String encrypt(String text) {
        return text;
    }

    /** Pass-through: returns the text unchanged. */
    public static String decrypt(String text) {
        return text;
    }

    /** Pass-through: returns the text unchanged; key and iv are not used. */
    public static String encrypt(String text, String key, String iv) {
        return text;
    }

    /** Pass-through: returns the text unchanged; key and iv are not used. */
    public static String decrypt(String text, String key, String iv) {
        return text;
    }

    /** Pass-through: returns the encoded text unchanged (nothing is decoded). */
    public static String decode(String encoded) {
        return encoded;
    }
}
