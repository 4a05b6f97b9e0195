package unnamed;

import android.content.Context;

/**
 * dp to px with the context's display density, rounded to the nearest px.
 */
public class UiUtils {

    public static int dpToPx(Context context, double dp) {
        return DensityUtils.dp2px(context, (float) dp);
    }
}
