/*
 * Holds registered observers in a list guarded by its own lock and rejects null observers and
 * duplicates.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ObserverList<T> {

    public final ArrayList<T> observers = new ArrayList<>();

    public void register(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        } else {
            synchronized(this.observers) {
                // contains compares with equals, so an observer equal to a registered one is
                // refused.
                if (this.observers.contains(observer)) {
                    throw new IllegalStateException("Observer " + observer + " is already registered.");
                } else {
                    this.observers.add(observer);
                }
            }
        }
    }

}
