package unnamed;

/**
 * A matrix animation of the subtitle view (LyricScroller) that holds resources to let go of when
 * the view no longer uses it.
 */
public interface MatrixTransformer {
    void release();
}
