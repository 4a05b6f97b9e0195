package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web links in chat text.
 */
public class LinkPatterns {

    /** Remark shown under a received message that holds a link. */
    public static final String linkPrefix = "对方发送了链接，请注意甄别，谨防上当受骗";

    /** http(s) urls and bare "www." or domain-like hosts with an optional path. */
    public static final Pattern linkPattern = Pattern.compile(
            "((https?://|www\\.)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])"
                    + "|([a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})*\\.(com|cn|net|org|top|xyz|cc|io|me)(/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*)?)\\b");

    /**
     * The first match of the pattern in the text, or null. With ignoreCase the pattern is applied
     * without regard to case.
     */
    public static String matchFirst(String text, Pattern pattern, boolean ignoreCase) {
        if (text == null || pattern == null) {
            return null;
        }
        Pattern p = ignoreCase ? Pattern.compile(pattern.pattern(), pattern.flags() | Pattern.CASE_INSENSITIVE) : pattern;
        Matcher m = p.matcher(text);
        return m.find() ? m.group() : null;
    }
}
