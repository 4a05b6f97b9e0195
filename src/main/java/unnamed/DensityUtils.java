package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp to px conversion with a Context, plus the screen size in px. The screen fields are read
 * once from the system display metrics when the class loads.
 */
public class DensityUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        statusBarHeight = readStatusBarHeight(Resources.getSystem());
    }

    /**
     * The system status_bar_height dimension, or 25dp when the platform does not define it.
     */
    static int readStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return (int) (25 * res.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rounds to the nearest px, e.g. 10dp at density 3.0 gives 30.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * density(context) + 0.5f);
    }

    /**
     * Same as {@link #dp2px(Context, float)} with the system density, for callers without a Context.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    private static float density(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics().density;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    private static float spToPx(Context context, float sp) {
        DisplayMetrics dm = context == null ? Resources.getSystem().getDisplayMetrics()
                : context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);
    }

    /**
     * sp to px (text sizes follow the user's font scale).
     */
    public static class Companion {
        public static float sp(Context context, int sp) {
            return spToPx(context, sp);
        }
    }

    /**
     * Text size in sp to px.
     */
    public static class TextSize {
        public static float toPx(Context context, int sp) {
            return spToPx(context, sp);
        }
    }
}
