package unnamed;

import android.view.View;

/**
 * Decides whether a view may take the current touch, and whether it may be dragged.
 */
public interface TouchPredicate {
    boolean matchesTouch(View view);

    boolean matchesDrag(View view);
}
