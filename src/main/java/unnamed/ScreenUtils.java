/*
 * Works out how many columns of a given item width fit across the screen.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int calculateColumnCount(Context context, int itemSize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float x = (float) dm.widthPixels;
        int count = Math.round(x / (float) itemSize);
        // Rounds to the nearest count with a floor of one: width 1080 and item 400 give 3, and
        // item 3000 gives 0, returned as 1.
        if (count == 0) {
            return 1;
        } else {
            return count;
        }
    }
}
