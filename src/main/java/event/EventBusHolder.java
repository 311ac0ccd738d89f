package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide event bus the gallery home registers on.
 */
public class EventBusHolder {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
