package unnamed;

/**
 * dp to px and the status bar height without a Context (system display metrics).
 */
public class DensityUtil {

    public static int statusBarHeight = DensityUtils2.statusBarHeight;

    public static int dp2px(float dp) {
        return DensityUtils2.dp2px(dp);
    }
}
