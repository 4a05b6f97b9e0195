/*
 * Places a shape by anchoring one corner on the given points and sets up a matrix that flips its
 * content into that box. computeBounds takes the anchor edges from points and extends by originX
 * and originY. Modes 3 and 4 swap width and height because their content is turned 90 degrees.
 * applyMatrix translates to an anchor corner and rotates about it.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Log;

public class FlipAnimation extends BoundsShape {
    public FlipAnimation(float originX, float originY, int count, float[] points) {
        super(originX, originY, count, points);
    }

    @Override
    public void computeBounds(float[] points) {
        // For a count outside 1 to 4, the bounds keep their previous values.
        switch (this.count) {
            case 1:
                this.right = points[WordItem.RIGHT];
                this.bottom = points[WordItem.BOTTOM];
                // Example: with right 100 and originX 40, left becomes 60, so the box is exactly
                // originX wide and ends at the anchor.
                this.left = this.right - this.originX;
                this.top = this.bottom - this.originY;
                return;
            case 2:
                this.left = points[WordItem.LEFT];
                this.bottom = points[WordItem.BOTTOM];
                this.right = this.left + this.originX;
                this.top = this.bottom - this.originY;
                return;
            case 3:
                this.right = points[WordItem.RIGHT];
                this.bottom = points[WordItem.BOTTOM];
                // Width comes from originY and height from originX, which matches the 90-degree
                // rotation applied in applyMatrix.
                this.left = this.right - this.originY;
                this.top = this.bottom - this.originX;
                return;
            case 4:
                this.left = points[WordItem.LEFT];
                this.bottom = points[WordItem.BOTTOM];
                this.right = this.left + this.originY;
                this.top = this.bottom - this.originX;
                return;
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        switch (this.count) {
            default:
                Log.e("TypeApeView", "initMatrix: invalid Animation type");
                return;
            case 1:
                // A point (x, y) first moves to (right + x, bottom + y), then the 180-degree turn
                // sends it to (right - x, bottom - y). Content spanning 0 to originX therefore
                // fills left to right.
                matrix.postTranslate(this.right, this.bottom);
                matrix.postRotate(180.0F, this.right, this.bottom);
                return;
            case 2:
                matrix.postTranslate(this.right, this.bottom);
                matrix.postRotate(180.0F, this.right, this.bottom);
                return;
            case 3:
                matrix.postTranslate(this.left, this.bottom);
                matrix.postRotate(-90.0F, this.left, this.bottom);
                return;
            case 4:
                matrix.postTranslate(this.right, this.top);
                matrix.postRotate(90.0F, this.right, this.top);
                return;
        }
    }
}
