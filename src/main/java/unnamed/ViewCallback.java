/*
 * Callback that reports the view at a given position has changed.
 */
package unnamed;

import android.view.View;

public interface ViewCallback {
    void onViewChanged(int position, View view);
}
