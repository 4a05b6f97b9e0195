package unnamed;

import android.graphics.RectF;

import java.util.List;

/**
 * The moving mark of a TabNavigator (e.g. a line under the current tab).
 */
public interface TabIndicator {

    /**
     * Bounds of every tab title, in the navigator's content coordinates.
     */
    void onTabPositions(List<RectF> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
