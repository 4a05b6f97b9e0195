package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dp to px and screen-size helpers that need no Context: they use the system display metrics,
 * read once when the class loads.
 */
public class DensityUtils2 {

    public static float density;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    /**
     * Screen width in px, under the name the joke editor reads it by (its subtitle offsets).
     */
    public static int sampleRate;

    /**
     * Width / height used when an image url carries no size.
     */
    public static final float DEFAULT_IMAGE_RATIO = 0.75f;

    private static final Pattern SIZE_IN_NAME = Pattern.compile("(\\d{2,5})[xX*](\\d{2,5})");

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        sampleRate = screenWidth;
        screenHeight = dm.heightPixels;
        statusBarHeight = DensityUtils.readStatusBarHeight(Resources.getSystem());
    }

    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * Real screen width in px of the display the context shows on; the class value without one.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = realMetrics(context);
        return dm != null ? dm.widthPixels : screenWidth;
    }

    /**
     * Real screen height in px (including system bars) of the display the context shows on.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = realMetrics(context);
        return dm != null ? dm.heightPixels : screenHeight;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return statusBarHeight;
        }
        return DensityUtils.readStatusBarHeight(context.getResources());
    }

    /**
     * Height of the navigation bar: the part of the real screen height the app window does not
     * get, so 0 when the device shows no navigation bar.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics real = realMetrics(activity);
        DisplayMetrics app = activity.getResources().getDisplayMetrics();
        if (real == null) {
            return 0;
        }
        int statusBar = getStatusBarHeight(activity);
        int diff = real.heightPixels - app.heightPixels;
        if (diff <= 0) {
            diff = real.heightPixels - app.heightPixels;
        }
        return Math.max(diff, 0);
    }

    /**
     * Width / height of an image, read from a "WIDTHxHEIGHT" pair in its url or file name (for
     * example ".../cover_720x960.jpg" gives 0.75), or from "w=" and "h=" query parameters.
     * {@link #DEFAULT_IMAGE_RATIO} when neither is there or a side is 0.
     */
    public static float getImageRatio(String url) {
        if (url == null || url.length() == 0) {
            return DEFAULT_IMAGE_RATIO;
        }
        try {
            Uri uri = Uri.parse(url);
            String w = uri.isHierarchical() ? uri.getQueryParameter("w") : null;
            String h = uri.isHierarchical() ? uri.getQueryParameter("h") : null;
            if (w != null && h != null) {
                float fw = Float.parseFloat(w);
                float fh = Float.parseFloat(h);
                if (fw > 0 && fh > 0) {
                    return fw / fh;
                }
            }
        } catch (Exception ignored) {
            // falls through to the file name
        }
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        Matcher m = SIZE_IN_NAME.matcher(name);
        float ratio = DEFAULT_IMAGE_RATIO;
        while (m.find()) {
            float fw = Float.parseFloat(m.group(1));
            float fh = Float.parseFloat(m.group(2));
            if (fw > 0 && fh > 0) {
                ratio = fw / fh;
            }
        }
        return ratio;
    }

    private static DisplayMetrics realMetrics(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics();
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
