package app.playback;

import com.prisario.music.activity.base.CustomEventListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.MainThreadExecutor;

/**
 * Controller of the music side of the player. The media module's custom events go through it:
 * a dispatched event is posted on the event bus (screens) and handed to the listeners added here
 * (views and fragments), always on the main thread.
 */
public class AudioController {
    private static volatile AudioController instance;
    private final List<CustomEventListener> listeners = new CopyOnWriteArrayList<>();

    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    private AudioController() {
    }

    public void addListener(CustomEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CustomEventListener listener) {
        listeners.remove(listener);
    }

    public void dispatchCustomEvent(final Object event) {
        MainThreadExecutor.getInstance().execute(() -> {
            EventBus.getDefault().post(event);
            for (CustomEventListener listener : listeners) {
                listener.onCustomEvent(event);
            }
        });
    }
}
