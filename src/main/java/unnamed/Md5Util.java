package unnamed;

/**
 * MD5 of a string as 32 lowercase hex characters.
 */
public class Md5Util {

    public static String md5(String text) {
        return HashUtil.hash(text);
    }
}
