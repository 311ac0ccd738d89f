package download;

import org.greenrobot.eventbus.EventBus;

/** The bus the collage registers on: its sticker panels post the picked stickers there. */
public class EventBusHolder {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
