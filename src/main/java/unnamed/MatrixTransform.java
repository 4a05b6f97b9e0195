package unnamed;

import android.graphics.Matrix;

/**
 * A page-transition effect of TransitionController: transform sets matrix for a frame of a
 * width x height page at progress (0..1), with two effect-specific int parameters; reset clears
 * the effect's state before the next transition.
 */
public interface MatrixTransform {
    void transform(Matrix matrix, int width, int height, int param1, int param2, float progress);

    void reset();
}
