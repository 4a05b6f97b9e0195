/*
 * Maps a w×h rectangle's four corners onto a centred inset copy through setPolyToPoly, insetting
 * each side by 20% of the size at progress 0 and by nothing at progress 1.
 */
package unnamed;

import android.graphics.Matrix;

/** 四角映射 */
public class CropCornerMapper implements MatrixTransform {
    public float[] srcPoints;
    public float[] dstPoints;

    @Override
    public void transform(Matrix matrix, int w, int h,
            int dx, int dy, float progress) {
        srcPoints = new float[] {0, 0, w, 0, 0, h, w, h};
        float inx = computeInset(w, progress), iny = computeInset(h, progress);
        dstPoints = new float[] {inx, iny, w - inx, iny, inx, h - iny, w - inx, h - iny};
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
    }

    public final float computeInset(int size, float progress) {
        // For example, size 100 at progress 0.5 gives an inset of 10 on each side.
        return (1f - progress) * 0.2f * size;
    }

    @Override public void reset() {}
}
