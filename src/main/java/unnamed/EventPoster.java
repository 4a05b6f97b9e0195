package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts MessageEvent2 events on the app's EventBus (see EventDispatcher): post() posts to the current
 * subscribers, postSticky() posts sticky, for a screen that is started right after and registers later.
 */
public class EventPoster {

    public static final EventPoster instance = new EventPoster();

    public static EventPoster getInstance() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
