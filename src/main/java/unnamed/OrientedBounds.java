package unnamed;

import android.graphics.Matrix;

public class OrientedBounds extends BoundsShape {

    public OrientedBounds(float x, float y, int indexCase, float[] w) {
        super(x, y, indexCase, w);
    }

    @Override
    public void computeBounds(float[] worldBounds) {

        switch (caseIndex) {

            case 1:
                left = worldBounds[WordItem.X_MIN_INDEX];
                top = worldBounds[WordItem.Y_MAX_INDEX];

                right = left + dx;
                bottom = top + dy;
                break;

            case 2:
                right = worldBounds[WordItem.X_MAX_INDEX];
                left = right - dx;
                top = worldBounds[WordItem.Y_MAX_INDEX];

                bottom = top + dy;
                break;
            case 3:
                left = worldBounds[WordItem.X_MIN_INDEX];
                top = worldBounds[WordItem.Y_MAX_INDEX];

                right = left + dy;
                bottom = top + dx;
                break;
            case 4:
                right = worldBounds[WordItem.X_MAX_INDEX];
                left = right - dy;
                top = worldBounds[WordItem.Y_MAX_INDEX];

                bottom = top + dx;
                break;
            default:
                left = worldBounds[WordItem.X_MIN_INDEX];
                top = worldBounds[WordItem.Y_MIN_INDEX];

                right = left + dx;
                bottom = top + dy;
                break;
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {

        switch (caseIndex) {

            case 1:
                matrix.postTranslate(left, top);
                break;
            case 2:
                matrix.postTranslate(left, top);
                break;
            case 3:
                matrix.postTranslate(right, top);
                matrix.postRotate(90f, right, top);
                break;
            case 4:
                matrix.postTranslate(left - dx, top);
                matrix.postRotate(-90f, left, top);
                break;
            default:
                matrix.postTranslate(left, top);
                break;
        }
    }
}
