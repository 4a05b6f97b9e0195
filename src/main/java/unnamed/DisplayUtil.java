package unnamed;

import android.content.Context;

/**
 * dp to px with the context's display density, rounded to the nearest px.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
