/*
 * Checks whether a string is an 11-digit number starting with 1, and can show a toast when it is
 * empty or does not match.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    /**
     * Defaults to showing toasts.
     */
    public static boolean isValidPhone(final String mobiles) {
        return isValidPhone(mobiles, true);
    }

    public static boolean isValidPhone(final String mobiles, boolean showAlert) {
        boolean matches = false;

        // This toast appears only when showAlert is true.
        if (TextUtils.isEmpty(mobiles)) {
            if (showAlert) ToastUtil.show("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        } else {
            // The pattern is anchored at both ends: 13812345678 matches, while 1381234567 (10
            // digits) and 23812345678 (leading 2) do not.
            Pattern p = Pattern.compile("^1\\d{10}$");
            Matcher m = p.matcher(mobiles);
            matches = m.matches();
            if (!matches && showAlert) ToastUtil.show("\u8bf7\u8f93\u5165\u6709\u6548\u624b\u673a\u53f7");
        }
        return matches;
    }

}
