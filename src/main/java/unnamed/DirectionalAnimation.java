/*
 * Lays out a shape in one of four arrangements, chosen by the inherited count. computeBounds reads
 * two bounds from the float array at the WordItem indexes and derives the other two from originX
 * and originY. applyMatrix then moves a matrix to a point taken from those bounds, and for
 * arrangements 1 to 3 it also rotates about that point.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Log;

public class DirectionalAnimation extends BoundsShape {

    public DirectionalAnimation(float mx, float my, int animType,
                                float[] floats) {
        super(mx, my, animType, floats);
    }

    @Override
    public void computeBounds(float[] floats) {
        // Counts other than 1 to 4 leave the bounds as they were. For case 1, bottom 100, left 40,
        // originX 10 and originY 20 give right 80 and top 50.
        switch (count) {
            case 1:
                bottom = floats[WordItem.bottomIndex];
                left = floats[WordItem.leftIndex];
                right = bottom - originY;
                top = left + originX;
                break;
            case 2:
                bottom = floats[WordItem.bottomIndex];
                top = floats[WordItem.topIndex];
                right = bottom - originY;
                left = top - originX;
                break;
            case 3:
                bottom = floats[WordItem.bottomIndex];
                left = floats[WordItem.leftIndex];
                right = bottom - originX;
                top = left + originY;
                break;
            case 4:
                bottom = floats[WordItem.bottomIndex];
                top = floats[WordItem.topIndex];
                left = top - originY;
                right = bottom - originX;
                break;
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {

        switch (count) {
            case 1:
                // Translating first and then rotating about that same point turns the shape around
                // its new position instead of around the matrix origin.
                matrix.postTranslate(bottom, left);
                matrix.postRotate(90, bottom, left);
                break;
            case 2:
                matrix.postTranslate(bottom, left);
                matrix.postRotate(90, bottom, left);
                break;
            case 3:
                matrix.postTranslate(bottom, top);
                matrix.postRotate(180, bottom, top);
                break;
            case 4:
                matrix.postTranslate(right, left);
                break;
            default:
                Log.e("TypeApeView", "initMatrix: invalid Animation type");
        }
    }


}
