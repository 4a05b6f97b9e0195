/*
 * Declares one callback that hands a non-null rs value to onResult.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultCallback2{

    void onResult(@NonNull rs kernel);
}
