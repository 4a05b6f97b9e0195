/*
 * Builds a matrix that shifts a width by height frame upward by an amount that shrinks to zero as
 * progress goes from 0 to 1, via setPolyToPoly on the four corners.
 */
package unnamed;

import android.graphics.Matrix;

public class CropPolyTransform implements MatrixTransform {
    public float[] dstPoints;
    public float[] srcPoints;

    /**
     * 20% of extent at progress 0 and none at 1; height 500 at progress 0.5 gives 50.
     */
    public final float insetFor(int extent, float progress) {
        return (1.0f - progress) * 0.2f * (float) extent;
    }

    @Override
    public void transform(Matrix matrix, int width, int height, int rotation, int isStartFrame, float progress) {
        srcPoints = new float[8];
        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = width;
        srcPoints[3] = 0;
        srcPoints[4] = 0;
        srcPoints[5] = height;
        srcPoints[6] = width;
        srcPoints[7] = height;

        float inset = insetFor(height, progress);
        dstPoints = new float[8];
        dstPoints[0] = 0;
        dstPoints[1] = 0 - inset;
        dstPoints[2] = width;
        dstPoints[3] = 0 - inset;
        dstPoints[4] = 0;
        dstPoints[5] = height - inset;
        dstPoints[6] = width;
        dstPoints[7] = height - inset;

        // All four corners move up by the same inset, so the result is a pure vertical
        // translation.
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
    }

    @Override
    public void reset() {

    }
}
