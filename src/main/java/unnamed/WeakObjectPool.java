package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Objects (item views, say) kept for reuse without holding them from the garbage collector.
 */
public class WeakObjectPool<T> {

    private final ArrayList<WeakReference<T>> pool = new ArrayList<>();

    /**
     * Puts an object back for a later acquire().
     */
    public synchronized void release(T object) {
        if (object != null) {
            pool.add(new WeakReference<>(object));
        }
    }

    /**
     * A pooled object that is still alive, or null when there is none.
     */
    public synchronized T acquire() {
        while (!pool.isEmpty()) {
            T object = pool.remove(pool.size() - 1).get();
            if (object != null) {
                return object;
            }
        }
        return null;
    }
}
