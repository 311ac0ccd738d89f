/*
 * A single shared instance registers a receiver on the application context, once, for the minute
 * tick and for clock or time-zone changes. On each of these broadcasts it calls onTimeChanged on
 * every listener. Listeners are kept in the order they were added, without duplicates, and hear
 * nothing until init() has run.
 */
package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * Tells its listeners each minute and whenever the clock or time zone changes, so the automatic
 * night-mode schedule can be checked again.
 */
public class NightModeManager {

    public interface NightModeListener {
        void onTimeChanged();
    }

    private static final NightModeManager instance = new NightModeManager();
    private final List<NightModeListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static NightModeManager getInstance() {
        return instance;
    }

    public void init() {
        // Later init() calls return here, so the receiver is registered only once.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Loops over a copy, so a listener may add or remove listeners inside
                // onTimeChanged without breaking the loop.
                for (NightModeListener listener : new ArrayList<>(listeners)) {
                    listener.onTimeChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        AppContext.getInstance().getApplication().registerReceiver(receiver, filter);
    }

    public void addListener(NightModeListener listener) {
        // contains uses equals, so adding the same listener twice still notifies it once per
        // broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NightModeListener listener) {
        listeners.remove(listener);
    }
}
