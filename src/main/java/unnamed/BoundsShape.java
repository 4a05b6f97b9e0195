/*
 * Holds an origin, a count and an axis-aligned box. The constructor stores the first three, then
 * calls the subclass's computeBounds to fill left, top, right and bottom from the points array.
 */
package unnamed;

public abstract class BoundsShape implements MatrixTransformable {
    public       float left;
    public       float top;
    public       float bottom;
    public       float right;
    public       float     originX;
    public       float     originY;
    public       int       count;

    public BoundsShape(float originX, float originY, int count, float[] points) {
        this.originX = originX;
        this.originY = originY;
        this.count = count;
        // This runs before any subclass field initializers, so computeBounds cannot rely on
        // subclass fields.
        computeBounds(points);
    }

    public abstract void computeBounds(float[] pointsOfBox);

    @Override
    public final float getLeft() {
        return left;
    }

    @Override
    public final float getTop() {
        return top;
    }

    @Override
    public final float getRight() {
        return right;
    }

    @Override
    public final float getBottom() {
        return bottom;
    }
}
