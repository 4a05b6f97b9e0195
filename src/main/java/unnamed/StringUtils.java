/*
 * String helpers: a null-or-empty check and a hash built with the String.hashCode formula.
 */
package unnamed;

public final class StringUtils {

    /**
     * 判断 String 是否为 null 或者空
     */
    public static boolean isEmpty(String str) {

        if (null == str || str.length() <= 0) {

            return true;
        }

        return false;
    }

    /**
     * 获取跟 Java 一致的 Hashcode 值
     */
    public static int javaHash(String str) {

        int result = 0;

        if (str.length() > 0) {

            char[] val = str.toCharArray();

            for (int i = 0; i < val.length; i++) {

                // Wraps on overflow like String.hashCode; for example "ab" gives 31*97+98 = 3105.
                // A null str throws.
                result = 31 * result + val[i];
            }
        }

        return result;
    }
}
