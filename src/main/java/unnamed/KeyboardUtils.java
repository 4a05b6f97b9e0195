package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Random;

/**
 * Soft keyboard, network, clipboard and small text helpers used across the app.
 */
public class KeyboardUtils {

    /** {@link #getNetworkType(Context)}: no connection. */
    public static final int NETWORK_NONE = 0;
    /** {@link #getNetworkType(Context)}: mobile data (the "non-Wi-Fi" case that asks before downloads). */
    public static final int NETWORK_MOBILE = 1;
    /** {@link #getNetworkType(Context)}: Wi-Fi. */
    public static final int NETWORK_WIFI = 2;
    /** {@link #getNetworkType(Context)}: any other connected transport (ethernet, ...). */
    public static final int NETWORK_OTHER = 3;

    private static final Random random = new Random();

    // ---------- keyboard ----------

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the activity's focused view (or of its window when nothing has focus).
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        hideKeyboard(focus);
    }

    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Gives the view focus and opens the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Takes the focus off the current input (optionally) and hides the keyboard before an action
     * such as publishing. False when the activity is gone and the action must not go on.
     */
    public static boolean ensureKeyboardHidden(Activity activity, boolean clearFocus) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(activity);
        if (clearFocus && focus != null) {
            focus.clearFocus();
        }
        return true;
    }

    // ---------- network ----------

    /**
     * {@link #NETWORK_NONE}, {@link #NETWORK_MOBILE}, {@link #NETWORK_WIFI} or {@link #NETWORK_OTHER}.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * True when a network is connected; otherwise false, with a toast when showTip is set.
     */
    public static boolean isNetworkAvailable(Context context, boolean showTip) {
        boolean available = getNetworkType(context) != NETWORK_NONE;
        if (!available && showTip) {
            ToastUtil.show("网络不给力，请稍候重试");
        }
        return available;
    }

    public static boolean checkNetwork(Context context, boolean showTip) {
        return isNetworkAvailable(context, showTip);
    }

    public static boolean isNetworkConnected(Context context, boolean showTip) {
        return isNetworkAvailable(context, showTip);
    }

    public static boolean isAvailable(Context context, boolean showTip) {
        return isNetworkAvailable(context, showTip);
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------- clipboard ----------

    /**
     * Puts the text on the clipboard; with showTip a toast confirms it.
     */
    public static void copyText(Context context, String text, boolean showTip) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        if (showTip) {
            ToastUtil.show("已复制到剪贴板");
        }
    }

    public static void copyToClipboard(Context context, String text, boolean showTip) {
        copyText(context, text, showTip);
    }

    // ---------- text ----------

    /**
     * Input for a one-line field such as a nickname: every run of whitespace (line breaks
     * included) becomes one space, and the ends are trimmed. Null gives "".
     */
    public static String formatInput(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * Multi-line input such as a comment: the ends are trimmed and three or more line breaks in a
     * row become one blank line. Without keepLineBreaks every line break becomes a space. Null
     * gives "".
     */
    public static String formatText(String text, boolean keepLineBreaks) {
        if (text == null) {
            return "";
        }
        String s = text.replace("\r\n", "\n").replace('\r', '\n').trim();
        if (keepLineBreaks) {
            return s.replaceAll("\n[ \t]*\n(?:[ \t]*\n)+", "\n\n");
        }
        return s.replaceAll("[ \t]*\n+[ \t]*", " ");
    }

    /**
     * Width in px of the text drawn with the view's current paint (size and typeface), rounded up.
     */
    public static int measureTextWidth(TextView textView, String text) {
        if (textView == null || text == null) {
            return 0;
        }
        return (int) Math.ceil(textView.getPaint().measureText(text));
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or the same without "#"; the default for anything else.
     */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        String c = color.trim();
        if (!c.startsWith("#")) {
            c = "#" + c;
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * Value of a query parameter of the url, or "" when it is not there.
     */
    public static String getUrlParam(String url, String name) {
        String value = parseUrlParam(url, name);
        return value == null ? "" : value;
    }

    /**
     * Value of a query parameter of the url (also for a scheme url such as "app://open?type=7", or
     * a bare query such as "type=7"), or null when it is not there.
     */
    public static String parseUrlParam(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        int q = url.indexOf('?');
        if (q == url.length() - 1) {
            return null;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(key)) {
                return eq >= 0 ? Uri.decode(pair.substring(eq + 1)) : "";
            }
        }
        return null;
    }

    /**
     * Random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    // ---------- views / device ----------

    /**
     * Draws the view as it is on screen into a new bitmap of its size.
     */
    public static Bitmap captureBitmap(View view) {
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Short vibration telling the user a long-press drag has started.
     */
    public static void startDragDelay(Context context, long millis) {
        if (context == null) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(millis);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
