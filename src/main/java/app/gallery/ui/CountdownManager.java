/*
 * Runs one shared 30-second countdown and passes each one-second tick and the finish to registered
 * listeners. The window's start is stored as an elapsedRealtime value in the AppPreferences
 * privacy lock time. restart() opens a fresh window and records the current time, start() resumes
 * a window recorded less than 30 s ago, and the finish clears the record to 0. secondsLeft is the
 * count given to listeners; each tick lowers it, and the finish and restart() set it back to 30.
 */
package app.gallery.ui;

import android.os.CountDownTimer;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class CountdownManager {
    private static CountdownManager instance;

    private long secondsLeft = 30;

    private List<Listener> listeners;

    private Ticker timer;
    private long remainMillis;
    private boolean running = false;

    public static CountdownManager getInstance() {
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void stop() {
        if (timer != null) {
            running = false;
            timer.cancel();
        }
    }

    public void start() {
        long lastLockTime = AppPreferences.getInstance().getPrivacyLockTime();
        long duration = SystemClock.elapsedRealtime() - lastLockTime;
        // Zero means no window is recorded. A gap of zero or less covers a stored time later than
        // now, as after a reboot resets elapsedRealtime. Example: a lock time 12,400 ms ago gives
        // remainMillis 17,600 and secondsLeft 29 - 12 = 17.
        if (lastLockTime == 0 || duration <= 0 || duration >= 30_000) {
            remainMillis = 30_000;
        } else {
            remainMillis = 30_000 - duration;
        }
        timer = new Ticker(remainMillis, 1000);
        // With the full 30 s nothing is pending, so the timer is built but not started, and
        // restart() later reuses it.
        if (remainMillis != 30_000) {
            secondsLeft = 29 - duration / 1000;
            running = true;
            timer.start();
        }
    }

    public void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void restart() {
        // The old timer is reused only when it was built for the full 30 s; otherwise it is
        // cancelled and a new one is created so a resumed, shorter timer is not restarted.
        if (timer == null || remainMillis != 30_000) {
            if (timer != null) {
                timer.cancel();
            }
            remainMillis = 30_000;
            timer = new Ticker(this.remainMillis, 1000);
        }
        this.secondsLeft = 30;
        running = true;
        timer.start();
        AppPreferences.getInstance().setPrivacyLockTime(SystemClock.elapsedRealtime());
    }

    public interface Listener {
        void onCountdownTick(long secondsLeft);

        void onCountdownFinish();
    }

    class Ticker extends CountDownTimer {

        public Ticker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppPreferences.getInstance().setPrivacyLockTime(0);
            if (listeners != null) {
                for (final Listener listener : listeners) {
                    listener.onCountdownFinish();
                }
                secondsLeft = 30;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listeners != null) {
                // Lowered before listeners are told, so after restart() the first value they
                // receive is 29.
                secondsLeft--;
                for (final Listener listener : listeners) {
                    listener.onCountdownTick(secondsLeft);
                }
            }
        }

    }
}
