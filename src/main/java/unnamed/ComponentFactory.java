/*
 * Creates a Component for a Context and RefreshKernel, neither of which may be null.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ComponentFactory {
    @NonNull
    Component create(@NonNull Context context, @NonNull RefreshKernel kernel);
}
