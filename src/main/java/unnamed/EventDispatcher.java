package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: MessageEvent2 posts reach the onEventMainThread of every MyActivity and
 * MyFragment (and other subscribers) on EventBus's default bus.
 */
public class EventDispatcher {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
