package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: MessageEvent2 posts reach the onEventMainThread of every MyActivity and
 * MyFragment (and other subscribers) on EventBus's default bus.
 * getInstance() posts sticky: callers post an event (1001 with the pager's list) and then start the
 * page, which gets it when it registers (MyActivity's subscriber is sticky). EventBus keeps only the
 * latest sticky event of a class, and every way into the pager posts a fresh 1001 first.
 */
public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * To the current subscribers, and kept for a screen that is started right after and registers
     * later.
     */
    public void post(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
