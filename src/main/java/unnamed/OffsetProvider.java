/*
 * Reports four float edge positions: left, top, right and bottom.
 */
package unnamed;

/**
 * 界线位置存供者
 */
public interface OffsetProvider {
    float getLeft();
    float getTop();
    float getRight();
    float getBottom();
}
