package unnamed;

/**
 * Time-to-pixel scale of the wave editor: a view of width w showing v seconds draws s seconds as
 * w / v * s px.
 */
public class TimeScaleUtils {

    public static float secondsToPixels(int visibleSeconds, float width, float seconds) {
        return FilePathUtil.secondsToPixels(visibleSeconds, width, seconds);
    }
}
