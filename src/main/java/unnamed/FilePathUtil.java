package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Paths of the audio tool's working files, and the time-to-pixel scale of its wave views: a view
 * of width w showing v seconds draws s seconds as w / v * s px.
 */
public class FilePathUtil {

    /**
     * Dir of downloaded and extracted music, ending with a separator.
     */
    public static String audioDir = new File(FileUtils2.getAppDir(), "music").getAbsolutePath() + File.separator;

    /**
     * Path of a working file of the recorder/editor (e.g. "record.wav") in the app's record dir,
     * which is created.
     */
    public static String getFilePath(String name) {
        File dir = new File(FileUtils2.getAppDir(), "record");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Px that {@code seconds} take in a view of {@code width} px showing {@code visibleSeconds}.
     */
    public static float secondsToPixels(float visibleSeconds, float width, float seconds) {
        if (visibleSeconds <= 0) {
            return 0;
        }
        return width / visibleSeconds * seconds;
    }

    public static float secondsToPx(float visibleSeconds, float width, float seconds) {
        return secondsToPixels(visibleSeconds, width, seconds);
    }

    public static float calculate(int visibleSeconds, int width, int seconds) {
        return secondsToPixels(visibleSeconds, width, seconds);
    }

    public static float clamp(float visibleSeconds, float width, int seconds) {
        return secondsToPixels(visibleSeconds, width, seconds);
    }

    public static float computeMaxOffset(int visibleSeconds, int width, float seconds) {
        return secondsToPixels(visibleSeconds, width, seconds);
    }

    /**
     * Px that {@code totalMillis} take in a view of {@code width} px showing {@code visibleSeconds}.
     */
    public static float calculateMaxPos(int visibleSeconds, int width, float totalMillis) {
        return secondsToPixels(visibleSeconds, width, totalMillis / 1000f);
    }

    /**
     * Px width of the whole recording wave (the screen width).
     */
    public static int getWaveWidth() {
        return DensityUtils2.screenWidth;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Stroke of the wave lines: 1dp.
     */
    public static float getStrokeWidth(Context context) {
        return getDensity(context);
    }

    /**
     * Stroke of the wave bars: 2dp.
     */
    public static float getWaveStrokeWidth(Context context) {
        return 2 * getDensity(context);
    }

    /**
     * Distance between two wave samples: 3dp, so 2dp bars keep a 1dp gap.
     */
    public static float getPixelsPerSample(Context context) {
        return 3 * getDensity(context);
    }
}
