package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide event bus the gallery home and the collage register on (the collage's sticker panels post to it).
 */
public class EventBusHolder {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    /** The collage's name for the same bus. */
    public static EventBus getInstance() {
        return getDefault();
    }
}
