/*
 * Sends debug log messages to Android Logcat and to DebugOverlay, and only while
 * DebugFlags.enabled is set. Each level wrapper calls logWithLevel. That method sends any JSON
 * part to logJsonMessage for pretty-printing and the plain text to logLongMessage, and both of
 * those end in logToLogcat. logWithLevel is synchronized, so the pieces of two messages logged
 * through it at the same time are not mixed.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil2 {
    /**
     * When true, logWithLevel looks for a JSON object inside each message and pretty-prints it. It
     * is off by default.
     */
    public static boolean jsonEnabled = false;
    /**
     * Maximum number of characters in each piece that logLongMessage passes to logToLogcat.
     */
    public static int MAX_LOG_LENGTH = 3800;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static synchronized void logWithLevel(int level, String tag, String msg) {
        if (!DebugFlags.enabled) {
            return;
        }
        if (msg == null) {
            logToLogcat(level, tag, msg);
            return;
        }
        if (jsonEnabled) {
            // The message is split at the first {" it contains. For resp:{"a":1} the index is 5,
            // so resp: is logged as plain text and the rest as JSON. At index 0 the whole message
            // is JSON, and with no match the whole message is plain.
            int idx = msg.indexOf("{\"");
            if (idx == 0) {
                logJsonMessage(level, tag, msg);
            } else if (idx > 0) {
                logLongMessage(level, tag, msg.substring(0, idx));
                logJsonMessage(level, tag, msg.substring(idx));
            } else {
                logLongMessage(level, tag, msg);
            }
        } else {
            logLongMessage(level, tag, msg);
        }
    }

    /**
     * Writes tag:msg to DebugOverlay at every level, but writes to Logcat only for the six
     * android.util.Log levels. Other level values reach only the overlay. This method does not
     * check DebugFlags itself.
     */
    public static void logToLogcat(int level, String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        DebugOverlay.getInstance().addLog(level, tag + ":" + msg);
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case Log.ASSERT:
                Log.wtf(tag, msg);
                break;
        }
    }

    /**
     * Cuts msg into pieces of MAX_LOG_LENGTH characters. With 3800 and an 8000-character message
     * it logs 0–3800, 3800–7600 and the tail 7600–8000. At exactly 7600 characters the tail step
     * is skipped. msg must not be null.
     */
    public static void logLongMessage(int level, String tag, String msg) {
        int msgLength = msg.length();
        if (msgLength > MAX_LOG_LENGTH) {
            String subMessage = msg.substring(0, MAX_LOG_LENGTH);
            logToLogcat(level, tag, subMessage);
            int idx = MAX_LOG_LENGTH;
            for (; idx + MAX_LOG_LENGTH <= msgLength; idx += MAX_LOG_LENGTH) {
                subMessage = msg.substring(idx, idx + MAX_LOG_LENGTH);
                logToLogcat(level, tag, subMessage);
            }
            if (idx < msgLength) {
                subMessage = msg.substring(idx, msgLength);
                logToLogcat(level, tag, subMessage);
            }
        } else {
            logToLogcat(level, tag, msg);
        }
    }

    /**
     * Re-serializes msg with an indent of 4 and logs one line per call, between top and bottom,
     * with left in front of each line. The tag suffix alternates with the line index, and bottom
     * gets the suffix the next index would have. Input that cannot be parsed is logged whole at
     * ERROR level, whatever level was requested.
     */
    public static void logJsonMessage(int level, String tag, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String message = jsonObject.toString(4);
            String[] lines = message.split(LogUtil2.LINE_SEPARATOR);
            String top = "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";
            String bottom = "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";
            String left = "\u2551 ";
            logToLogcat(level, tag + " \u3000\u3000", top);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                logToLogcat(level, tag + ((i % 2 == 0) ? "\u3000 \u3000" : " \u3000\u3000"), left + line);
            }
            logToLogcat(level, tag + ((lines.length % 2 == 0) ? "\u3000 \u3000" : " \u3000\u3000"), bottom);
        } catch (JSONException e) {
            logLongMessage(Log.ERROR, tag, msg);
        }

    }

    public static void error(String tag, String msg) {
        logWithLevel(Log.ERROR, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        logWithLevel(Log.VERBOSE, tag, msg);
    }

    public static void info(String tag, String msg) {
        logWithLevel(Log.INFO, tag, msg);
    }

    public static void debug(String tag, String msg) {
        logWithLevel(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        logWithLevel(Log.INFO, tag, msg);
    }

    /**
     * For messages without a tag of their own; they are logged under this class's name.
     */
    public static void log(String msg) {
        logWithLevel(Log.INFO, "LogUtil2", msg);
    }

    /**
     * Same as debug.
     */
    public static void d(String tag, String msg) {
        logWithLevel(Log.DEBUG, tag, msg);
    }
}
