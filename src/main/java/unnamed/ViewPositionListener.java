/*
 * Callback receiving a view and how far it moved in x and y.
 */
package unnamed;

import android.view.View;

/**
 * 监听view的位置变化
 */
public interface ViewPositionListener {
    void onPositionChanged(View view, float dx, float dy);
}
