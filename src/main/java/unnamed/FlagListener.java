/*
 * An animation target that is told of a checked state through updateFlag, which returns a boolean.
 */
package unnamed;

import androidx.annotation.RestrictTo;

public interface FlagListener extends AnimationTarget {

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    boolean updateFlag(boolean isChecked);
}
