package boot;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Process-wide setup run first at startup: the default event bus, without log noise for events
 * nobody listens to.
 */
public class Bootstrap {

    public static void init() {
        try {
            EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();
        } catch (EventBusException e) {
            // the default bus already exists
        }
    }
}
