/*
 * Turns a key count into a scroll time in milliseconds, or uses clampedMs when the audio duration
 * is above 60. Each call overwrites the shared static fields msPerPixel and clampedMs.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

public class ScrollTimeCalc {

    public static float msPerPixel = 0;
    public static float clampedMs = 0;

    /**
     * 根据按键数量或时长计算滚动时间（毫秒）
     */
    public static int computeScrollTime(ArrayList<Short> keys, AudioData audioData, int elementsWithinWidth) {
        //当前屏幕的总时长 除 宽 就是每像素的时长
        msPerPixel = 70000f / (float) elementsWithinWidth;
        clampedMs = FilePathUtil.clamp(70f, (float) elementsWithinWidth, 60);
        float ms = FilePathUtil.clamp(70f, (float) elementsWithinWidth, 1);
        float calculatedMs;

        float duration = audioData.getDuration();
        //如果持续时间大于60
        if (duration > 60) {
            calculatedMs = clampedMs;
        } else {
            float mas = elementsWithinWidth / 70f;
            // Example: width 700, 10 keys and duration 30 give mas 10, so the pixel value is 10 ×
            // 0.5 = 5. With msPerPixel at 100 the result is 500.
            calculatedMs = keys.size() * (mas / 20f);
        }

        return pixelsToMs(Math.abs(calculatedMs), msPerPixel);
    }


    /**
     * Adding 0.5 before the int cast rounds non-negative products to the nearest whole
     * millisecond.
     */
    public static int pixelsToMs(float px, float scale) {
        float ms =  px * scale + 0.5f;
        Log.i("jimwind","pixel2ms pixels x msPerPixel="+ms);
        return (int) ms;
    }
}
