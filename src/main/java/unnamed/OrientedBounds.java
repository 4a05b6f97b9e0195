/*
 * Places a box of size originX by originY against the given world bounds, and builds the matrix
 * that draws it there; both steps are chosen by the inherited count.
 */
package unnamed;

import android.graphics.Matrix;

public class OrientedBounds extends BoundsShape {

    public OrientedBounds(float x, float y, int indexCase, float[] w) {
        super(x, y, indexCase, w);
    }

    @Override
    public void computeBounds(float[] worldBounds) {

        switch (count) {

            case 1:
                left = worldBounds[WordItem.X_MIN_INDEX];
                top = worldBounds[WordItem.Y_MAX_INDEX];

                right = left + originX;
                bottom = top + originY;
                break;

            case 2:
                right = worldBounds[WordItem.X_MAX_INDEX];
                left = right - originX;
                top = worldBounds[WordItem.Y_MAX_INDEX];

                bottom = top + originY;
                break;
            // Cases 3 and 4 swap originX and originY, so the box is originY wide and originX tall.
            // Example: X min 10, Y max 50, originX 30, originY 20 gives left 10, top 50, right 30,
            // bottom 80.
            case 3:
                left = worldBounds[WordItem.X_MIN_INDEX];
                top = worldBounds[WordItem.Y_MAX_INDEX];

                right = left + originY;
                bottom = top + originX;
                break;
            case 4:
                right = worldBounds[WordItem.X_MAX_INDEX];
                left = right - originY;
                top = worldBounds[WordItem.Y_MAX_INDEX];

                bottom = top + originX;
                break;
            default:
                left = worldBounds[WordItem.X_MIN_INDEX];
                top = worldBounds[WordItem.Y_MIN_INDEX];

                right = left + originX;
                bottom = top + originY;
                break;
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {

        switch (count) {

            case 1:
                matrix.postTranslate(left, top);
                break;
            case 2:
                matrix.postTranslate(left, top);
                break;
            // Translating to (right, top) and then rotating 90 degrees about that point maps local
            // point (x, y) to (right - y, top + x). With the case 3 example this covers x from 10
            // to 30 and y from 50 to 80, which are the computed bounds.
            case 3:
                matrix.postTranslate(right, top);
                matrix.postRotate(90f, right, top);
                break;
            case 4:
                matrix.postTranslate(left - originX, top);
                matrix.postRotate(-90f, left, top);
                break;
            default:
                matrix.postTranslate(left, top);
                break;
        }
    }
}
