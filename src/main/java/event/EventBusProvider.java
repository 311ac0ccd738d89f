package event;

/**
 * Every call returns the shared bus.EventBus.getInstance() object.
 */
public class EventBusProvider {
    public static bus.EventBus getSettings() {
        return bus.EventBus.getInstance();
    }
}
