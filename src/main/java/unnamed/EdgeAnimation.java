/*
 * Positions a shape for one of four variants chosen by count. computeBounds fills the four edges
 * from two entries of data plus the inherited originX and originY. applyMatrix then moves a Matrix
 * to one of those edges and turns it for some variants, so it reads whatever computeBounds last
 * set.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Log;

public class EdgeAnimation extends BoundsShape {
    public EdgeAnimation(float landHeight, float landWidth, int count, float[] bounds) {
        super(landHeight, landWidth, count, bounds);
    }

    @Override
    public void computeBounds(float[] data) {
        // Each variant reads two edges and derives the other two; variants 1 and 3 swap which
        // offset goes where. Count 2 with left 10, right 50, originX 20 and originY 30 gives
        // bottom 80 and top 30.
        switch (count) {
            case 1:
                right = data[WordItem.rightIndex];
                top = data[WordItem.topIndex];
                left = top - originX;
                bottom = right + originY;
                return;

            case 2:
                left = data[WordItem.leftIndex];
                right = data[WordItem.rightIndex];
                bottom = right + originY;
                top = left + originX;
                return;

            case 3:
                right = data[WordItem.rightIndex];
                top = data[WordItem.topIndex];
                bottom = right + originX;
                left = top - originY;
                return;

            case 4:
                right = data[WordItem.rightIndex];
                left = data[WordItem.leftIndex];
                bottom = right + originX;
                top = left + originY;
                return;
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // Each rotation pivots on the point just translated to. Any count outside 1 to 4 only logs
        // an error.
        switch (count) {
            case 1:
                matrix.postTranslate(right, top);
                matrix.postRotate(-90.0f, right, top);
                return;

            case 2:
                matrix.postTranslate(right, top);
                matrix.postRotate(-90.0f, right, top);
                return;

            case 3:
                matrix.postTranslate(right, left);
                return;

            case 4:
                matrix.postTranslate(bottom, top);
                matrix.postRotate(180.0f, bottom, top);
                return;

            default:
                Log.e("TypeApeView", "initMatrix: invalid Animation type");
        }
    }
}
