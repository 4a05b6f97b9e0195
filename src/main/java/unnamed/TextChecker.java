package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks chat text before it is sent. The default rules catch contact details passed around
 * the app: mobile numbers, QQ numbers and WeChat ids.
 */
public class TextChecker {

    /** Remark shown under a message that was held back. */
    public static final String blockedTip = "消息中含有联系方式等违规内容，未能发送";

    public static final Pattern[] defaultRules = {
            // mainland mobile number
            Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)"),
            // QQ number after "qq"/"扣扣"
            Pattern.compile("(?i)(qq|扣扣|企鹅)[:：号]*\\d{5,11}"),
            // WeChat id after "微信"/"vx"/"wx"/"v信"
            Pattern.compile("(?i)(微信|weixin|vx|wx|v信)[:：号]*[a-zA-Z][-_a-zA-Z0-9]{5,19}"),
    };

    /**
     * The first part of the text a rule matches, or null when the text passes. With
     * ignoreSeparators, spaces and common separators between characters are removed before
     * checking, so "138 0000 0000" is caught too.
     */
    public static String check(String text, Pattern[] rules, boolean ignoreSeparators) {
        if (text == null || rules == null) {
            return null;
        }
        String s = ignoreSeparators ? text.replaceAll("[\\s\\-_.,，。·*]+", "") : text;
        for (Pattern rule : rules) {
            Matcher m = rule.matcher(s);
            if (m.find()) {
                return m.group();
            }
        }
        return null;
    }
}
