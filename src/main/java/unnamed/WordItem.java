package unnamed;

import java.util.Arrays;

/**
 * One word (subtitle line) of the typewriter subtitle effect: when it starts (ms), how long it
 * lasts (ms) and its box in px as float[4] {left, top, right, bottom}. The index constants name
 * the slots of such a box; the X_/Y_ names read it as x and y ranges.
 */
public class WordItem {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    public static final int leftIndex = LEFT;
    public static final int topIndex = TOP;
    public static final int rightIndex = RIGHT;
    public static final int bottomIndex = BOTTOM;

    public static final int X_MIN_INDEX = LEFT;
    public static final int Y_MIN_INDEX = TOP;
    public static final int X_MAX_INDEX = RIGHT;
    public static final int Y_MAX_INDEX = BOTTOM;

    private final long startTime;
    private final float duration;
    private final float[] bounds;

    public WordItem(long startTime, float duration, float[] bounds) {
        this.startTime = startTime;
        this.duration = duration;
        this.bounds = bounds == null ? new float[4] : bounds;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getDuration() {
        return duration;
    }

    public float[] getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        return "WordItem{startTime=" + startTime + ", duration=" + duration + ", bounds=" + Arrays.toString(bounds) + '}';
    }
}
