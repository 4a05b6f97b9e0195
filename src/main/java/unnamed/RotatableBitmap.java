/*
 * Pairs a bitmap with a rotation angle and derives its width and height once rotated, plus a
 * Matrix that draws it turned about its centre with its top-left corner at the origin.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Holds a Bitmap together with a rotation in degrees.
 */
public class RotatableBitmap {
    public Bitmap bitmap;
    public int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotatedHeight() {
        if (isSideways()) {
            return bitmap.getWidth();
        }

        return bitmap.getHeight();
    }

    /**
     * For a 400x300 bitmap at 90 degrees, the centre is moved to the origin by (-200,-150),
     * rotated, then shifted by (150,200), so the result covers 300x400 from (0,0). With rotation 0
     * the identity matrix is returned.
     */
    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            int anchorX = bitmap.getWidth() / 2;
            int anchorY = bitmap.getHeight() / 2;

            // Move the image center to the origin
            matrix.preTranslate(-anchorX, -anchorY);

            // Rotate by the stored angle
            matrix.postRotate(rotation);

            // Move image back to upper left
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        if (isSideways()) {
            return bitmap.getHeight();
        }

        return bitmap.getWidth();
    }

    public boolean isSideways() {
        // Integer division makes 90, 270 and -90 sideways, while 0 and 180 are not; angles under
        // 90, such as 45, count as upright.
        return (rotation / 90) % 2 != 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
