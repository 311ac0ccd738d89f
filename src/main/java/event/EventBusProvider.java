package event;

/**
 * Every call returns the shared (default) EventBus.
 */
public class EventBusProvider {
    public static org.greenrobot.eventbus.EventBus getSettings() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
