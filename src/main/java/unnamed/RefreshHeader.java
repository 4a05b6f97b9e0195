package unnamed;

/**
 * A pull-to-refresh header (ArrowRefreshHeader): its state (0 pull, 1 release to refresh,
 * 2 refreshing, 3 finished), its visible height while pulled, and the look of its arrow and
 * progress indicator.
 */
public interface RefreshHeader {
    void refreshComplete();

    void setArrowImageView(int resId);

    void setProgressStyle(int style);

    void reset();

    int getState();

    void setState(int state);

    int getVisibleHeight();

    void setVisibleHeight(int height);

    void onMove(float offset);

    void animateHeight(int height);
}
