/*
 * Callback for a RefreshKernel moving from oldState to newState, restricted to library and
 * subclass use.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

public interface StateListener {
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onStateChanged(@NonNull RefreshKernel kernel, @NonNull ViewState oldState, @NonNull ViewState newState);
}
