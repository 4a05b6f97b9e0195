package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts MessageEvent2 events on the app's EventBus (see EventDispatcher): a() posts to the current
 * subscribers, b() posts sticky, for a screen that is started right after and registers later.
 */
public class n80 {

    public static final n80 instance = new n80();

    public static n80 e() {
        return instance;
    }

    public void a(Object event) {
        EventBus.getDefault().post(event);
    }

    public void b(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
