/*
 * Marks a type that can apply a Matrix transformation and also supplies offsets as an
 * OffsetProvider.
 */
package unnamed;

import android.graphics.Matrix;

/**
 * 矩阵识别变换的接口
 */
public interface MatrixTransformable extends OffsetProvider {
    void applyMatrix(Matrix matrix);
}
