package unnamed;

/**
 * Gestures recognised by TouchGestureDetector: a drag by (dx, dy), a fling from (startX, startY)
 * with the given velocities, a scale by factor around the focus point, and the end of a scale.
 */
public interface GestureCallback {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
