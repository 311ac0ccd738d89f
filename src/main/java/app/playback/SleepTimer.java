/*
 * Runs a sleep countdown in minutes and ends playback when it expires, or arranges a stop after
 * the current item. A handler on the creating thread's looper ticks once a second while the
 * deadline lies ahead, giving listeners the remaining milliseconds in mode 0. At the deadline,
 * onTimerFinished reports mode 2 and stops playback through PlaybackController. stopAfterSong
 * instead sets PlaybackController's stop-after flag, and that item's completion calls back into
 * onTimerFinished. Listeners are called and the mode is written only on the main thread.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;


import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import app.resources.StringRes;
import util.AppContext;
import util.MainThreadExecutor;
import util.ToastUtils;

public class SleepTimer {
    private static SleepTimer instance;
    private List<TimerListener> listeners = new ArrayList();
    /**
     * Reset to 15 whenever the timer ends or is cleared. startTimer stores the chosen minutes
     * here; setTimer leaves it as it is.
     */
    private int remainingMinutes = 15;
    /**
     * Last mode: 3 is idle, 0 is counting and 2 is finished. stopAfterSong writes 1 directly
     * without notifying listeners.
     */
    private int mode = 3;
    /**
     * getDisplayMinutes shows this value only in modes 0 and 1.
     */
    private int totalMinutes;
    private boolean running;
    private long deadline;
    private Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long remaining = deadline - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                dispatchState(0, remaining);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                onTimerFinished();
            }
        }
    };

    public interface TimerListener {
        void onStateChanged(int mode, long remainingTime);
    }

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    private void dispatchState(int newMode, long remainingTime) {
        if (ThreadPools.isMainThread()) {
            mode = newMode;
            for (TimerListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(mode, remainingTime);
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                dispatchState(newMode, remainingTime);
            }
        });
    }

    public void addListener(TimerListener listener) {
        // A listener already registered is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void reset() {
        timerHandler.removeMessages(0);
        running = false;
        remainingMinutes = 15;
        // Mode 3 is dispatched only when it is not already current, so repeated resets notify
        // listeners once.
        if (mode != 3) {
            dispatchState(3, 0);
        }
    }

    public void startTimer(Context context, int minutes) {
        running = true;
        remainingMinutes = minutes;
        totalMinutes = minutes;
        // Zero or negative minutes closes the timer: a toast, a cleared stop-after-current, and
        // reset, which also puts running back to false.
        if (minutes <= 0) {
            ToastUtils.show(context, StringRes.timerClosed);
            PlaybackController.getInstance().clearStopAfterCurrent();
            reset();
            return;
        }
        ToastUtils.showText(context, context.getString(StringRes.timerSet, String.valueOf(minutes)));
        // Example: 30 minutes places the deadline 1 800 000 ms ahead, and the first tick runs at
        // once, reporting about 1 800 000.
        deadline = SystemClock.elapsedRealtime() + (60000 * minutes);
        // Removing any pending message 0 first keeps a restart from running two tick chains.
        timerHandler.removeMessages(0);
        timerHandler.sendEmptyMessage(0);
    }

    public void onTimerFinished() {
        running = false;
        remainingMinutes = 15;
        Context context = AppContext.getInstance().getApplication();
        int playMode = PlaybackController.getInstance().getPlayMode().getSurfaceType();
        // Only surface types 2 and 3 show the finished toast.
        if (playMode == 2 || playMode == 3) {
            ToastUtils.show(context, StringRes.timerFinished);
        }
        dispatchState(2, 0);
        // Playback is stopped, with the service exit, only when the current item is valid. The
        // empty-queue placeholder may fail that check.
        if (PlaybackController.getInstance().getCurrentMusic().isValid()) {
            PlaybackController.getInstance().stopPlayback(true);
        }
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    public int getDisplayMinutes() {
        if (mode == 0 || mode == 1) {
            return totalMinutes;
        }
        return 0;
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    public void setTimer(Context context, int minutes) {
        // Same countdown as startTimer, except running stays false and remainingMinutes is not
        // updated.
        running = false;
        totalMinutes = minutes;
        if (minutes <= 0) {
            ToastUtils.show(context, StringRes.timerClosed);
            PlaybackController.getInstance().clearStopAfterCurrent();
            reset();
            return;
        }
        ToastUtils.showText(context, context.getString(StringRes.timerSet, String.valueOf(minutes)));
        deadline = SystemClock.elapsedRealtime() + (60000 * minutes);
        timerHandler.removeMessages(0);
        timerHandler.sendEmptyMessage(0);
    }

    public void stopAfterSong() {
        // Cancels any countdown. Once the current item completes, PlaybackController calls
        // onTimerFinished.
        timerHandler.removeMessages(0);
        mode = 1;
        PlaybackController.getInstance().setStopAfterCurrent();
        running = false;
        remainingMinutes = 15;
    }
}
