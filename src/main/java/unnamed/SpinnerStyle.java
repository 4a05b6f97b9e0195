package unnamed;

/**
 * SmartRefreshLayout's SpinnerStyle: how a refresh header or footer moves while the content is
 * pulled. DEFAULT moves with the content, SCALE stretches to the pulled height, FLIP stays fixed
 * behind the content.
 */
public class SpinnerStyle {
    public static final SpinnerStyle DEFAULT = new SpinnerStyle(0, true, false);
    public static final SpinnerStyle SCALE = new SpinnerStyle(1, true, true);
    public static final SpinnerStyle FLIP = new SpinnerStyle(2, false, false);
    public static final SpinnerStyle[] ALL = new SpinnerStyle[]{DEFAULT, SCALE, FLIP};

    public final int ordinal;
    public final boolean isFront;
    public final boolean isScalable;

    public SpinnerStyle(int ordinal, boolean isFront, boolean isScalable) {
        this.ordinal = ordinal;
        this.isFront = isFront;
        this.isScalable = isScalable;
    }
}
