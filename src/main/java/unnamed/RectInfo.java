package unnamed;

import java.io.Serializable;

/**
 * A rectangle in image pixels (left, top, right, bottom) that can travel in an Intent with the
 * image it belongs to.
 */
public class RectInfo implements Serializable {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public RectInfo(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    @Override
    public String toString() {
        return "RectInfo(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
