/*
 * Builds a shake frame by mapping the four corners of a width × height area onto shifted corners
 * with Matrix.setPolyToPoly. The shifts come from piecewise-linear functions of progress, so
 * calling transform with rising progress moves through a shake that dies away. startPoints and
 * endPoints are replaced on every call.
 */
package unnamed;

import android.graphics.Matrix;

public class ShakeTransformer implements MatrixTransform {
    public float[] startPoints;
    public float[] endPoints;

    @Override
    public void transform(Matrix matrix, int width, int height, int shakeSpan, int dir, float progress) {
        // The left edge ends up shortened by 2·translateY and the right edge lengthened by the
        // same amount, and both move inward by translateX. At progress 0, translateY is half the
        // height, so the left edge collapses to its midpoint.
        startPoints = new float[]{
                0, 0,
                width, 0,
                0, height,
                width, height
        };
        float translateX = horizontalOffset(width, progress) * 0.5f;
        float translateY = verticalOffset(height, progress);
        endPoints = new float[]{
                0 + translateX, 0 + translateY,
                width - translateX, 0 - translateY,
                0 + translateX, height - translateY,
                width - translateX, height + translateY
        };
        matrix.setPolyToPoly(startPoints, 0, endPoints, 0, 4);
    }

    /**
     * Continuous swings that shrink each time: 0.4·span at progress 0, then 0 at 0.5, 0.2 at
     * 0.625, 0 at 0.75, 0.1 at 0.875 and 0 from 1 on. transform halves this value.
     */
    public final float horizontalOffset(int span, float progress) {
        float offset = 0;
        if (progress < 0.5f) {
            offset = -span * 0.8f * progress + span * 0.4f;
        } else if (progress < 0.625f) {
            offset = span * 1.6f * progress - span * 0.8f;
        } else if (progress < 0.75f) {
            offset = -span * 1.6f * progress + span * 1.2f;
        } else if (progress < 0.875f) {
            offset = span * 0.8f * progress - span * 0.6f;
        } else if (progress < 1.0f) {
            offset = -span * 0.8f * progress + span * 0.8f;
        }
        return offset;
    }

    /**
     * Goes 0.5·span, 0, −0.2, 0, 0.1 and 0 at the same breakpoints. The second swing has the
     * opposite sign to the horizontal one.
     */
    public final float verticalOffset(int span, float progress) {
        float offset = 0;
        if (progress < 0.5f) {
            offset = -span * progress + span * 0.5f;
        } else if (progress < 0.625f) {
            offset = -span * 1.6f * progress + span * 0.8f;
        } else if (progress < 0.75f) {
            offset = span * 1.6f * progress - span * 1.2f;
        } else if (progress < 0.875f) {
            offset = span * 0.8f * progress - span * 0.6f;
        } else if (progress < 1.0f) {
            offset = -span * 0.8f * progress + span * 0.8f;
        }
        return offset;
    }

    @Override
    public void reset() {

    }
}
