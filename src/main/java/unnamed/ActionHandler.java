/*
 * Single-method callback that acts on a non-null Context and RefreshKernel.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ActionHandler {

    void handle(@NonNull Context context,@NonNull RefreshKernel kernel);

}
