/*
 * Writes stats messages to logcat under tags that start with QKStats, and drops non-forced
 * messages unless enabled is set. log sends text either to printLongLog, which cuts it into chunks
 * of maxLogLength characters, or, when jsonChecked is set and the text contains an embedded
 * object, to printJson, which pretty-prints it inside a bordered block. Every path ends in
 * printLog, which picks the Log method by priority.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsLog {

    /**
     * Gates info and error; infoForce and errorForce pass force and log whatever this holds.
     */
    public static boolean enabled;
    public static boolean jsonChecked;
    public static final String newLine = System.getProperty("line.separator");
    public static int maxLogLength = 3800;

    public static void printLog(int priority, String tag, String content) {
        if (content == null) {
            // Null content is logged as an empty message, and a priority outside the six Log
            // levels is dropped silently.
            content = "";
        }
        switch (priority) {
            case Log.ASSERT:
                Log.wtf(tag, content);
                break;
            case Log.DEBUG:
                Log.d(tag, content);
                break;
            case Log.ERROR:
                Log.e(tag, content);
                break;
            case Log.INFO:
                Log.i(tag, content);
                break;
            case Log.VERBOSE:
                Log.v(tag, content);
                break;
            case Log.WARN:
                Log.w(tag, content);
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized so that a chunked or JSON block from one caller does not interleave with
     * another caller's output through this method; tag must be non-null.
     */
    public synchronized static void log(int priority, String tag, String content, boolean force) {
        if (!force && !enabled) return;

        if (!tag.startsWith("QKStats")) {
            tag = "QKStats" + tag;
        }

        if (content == null) {
            printLog(priority, tag, content);
        } else if (jsonChecked) {
            // Example: "resp={\"a\":1}" gives index 5, so "resp=" is logged as text and the
            // remainder is parsed as JSON; that remainder must be one complete object, or
            // printJson logs it as plain error text.
            int index = content.indexOf("{\"");
            if (index == 0) {
                printJson(priority, tag, content);
            } else if (index > 0) {
                printLongLog(priority, tag, content.substring(0, index));
                content = content.substring(index);
                printJson(priority, tag, content);
            } else {
                printLongLog(priority, tag, content);
            }
        } else {
            printLongLog(priority, tag, content);
        }
    }

    public static void info(String tag, String content) {
        log(Log.INFO, tag, content, false);
    }

    public static void infoForce(String tag, String content) {
        log(Log.INFO, tag, content, true);
    }

    public static void errorForce(String tag, String content) {
        log(Log.ERROR, tag, content, true);
    }

    public static void error(String tag, String content) {
        log(Log.ERROR, tag, content, false);
    }

    public static void printLongLog(int priority, String tag, String content) {
        // Example with 9000 characters: 0 to 3800 is logged first, then the loop logs 3800 to 7600
        // and stops because 11400 exceeds 9000, and the last 1400 characters are logged at the
        // end; with exactly 7600 characters, the early return avoids an empty final entry.
        if (content.length() > maxLogLength) {
            printLog(priority, tag, content.substring(0, maxLogLength));
            int i = maxLogLength;
            int length = content.length();
            for (; i + maxLogLength <= length; i += maxLogLength) {
                printLog(priority, tag, content.substring(i, i + maxLogLength));
            }
            if (i >= length)
                return;
            content = content.substring(i, length);
        }
        printLog(priority, tag, content);
    }

    public static void printJson(int priority, String tag, String json) {
        try {
            String message;
            String outerBorderA = "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";
            String verticalBorder = "\u2551 ";
            String outerBorderB = "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";
            String placeHolder = " \u3000\u3000";

            JSONObject jsonObj = new JSONObject(json);
            json = jsonObj.toString(4);
            String[] lines = json.split(newLine);
            printLog(priority, tag.concat(placeHolder), outerBorderA);
            for (int i = 0; i < lines.length; i++) {
                // Tag suffixes alternate line by line between two spacing strings, and the top
                // border and the first line use different ones; the bottom border switches when
                // the line count is even, so no two consecutive entries share a tag.
                if (i % 2 != 0) {
                    message = placeHolder;
                } else {
                    message = "\u3000 \u3000";
                }
                printLog(priority, tag.concat(message), verticalBorder + lines[i]);
            }
            if (lines.length % 2 == 0) {
                placeHolder = "\u3000 \u3000";
            }
            printLog(priority, tag.concat(placeHolder), outerBorderB);
        } catch (JSONException e) {
            // Text that does not parse as a JSON object is logged whole at ERROR priority,
            // whatever priority was asked for.
            printLongLog(Log.ERROR, tag, json);
        }
    }
}
