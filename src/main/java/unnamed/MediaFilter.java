/*
 * Abstract check that looks at one media Item in a Context and returns an IncapableCause for it.
 */
package unnamed;

import android.content.Context;

import com.qk.lib.common.mediaselect.matisse.internal.entity.IncapableCause;
import com.qk.lib.common.mediaselect.matisse.internal.entity.Item;

public abstract class MediaFilter {
    abstract public IncapableCause filter(Context context, Item item);
}
