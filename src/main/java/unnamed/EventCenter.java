package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Same bus as EventDispatcher: EventBus's default bus.
 */
public class EventCenter {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
