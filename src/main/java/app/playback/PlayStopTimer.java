/*
 * Counts down to a stored deadline and then either hands the stop to AudioController or ends
 * playback. The handler runs on the looper of the thread that first calls getInstance and
 * reschedules message 0 once a second while time remains, and cancel removes that message.
 * Listeners get each state change only on the main thread, because dispatchState re-posts itself
 * there when called from another thread. finishPlayback reports state 2, then either exits the
 * audio player or stops services, depending on a stored preference.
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
import app.music.util.MusicPreferences;
import app.resources.StringRes;
import app.startup.AppStartup;
import util.AppContext;
import util.MainThreadExecutor;
import util.ToastUtils;

public class PlayStopTimer {
    private static PlayStopTimer instance;
    private List<TimerListener> listeners = new ArrayList();
    /**
     * Last dispatched state: 3 is the idle value that cancel restores, 0 is sent while counting, 1
     * when the stop waits for the track to end, and 2 on finish.
     */
    private int state = 3;
    /**
     * Measured on the SystemClock.elapsedRealtime scale, so changing the wall clock does not move
     * it.
     */
    private long deadline;

    public interface TimerListener {
        void onStateChanged(int state, long duration);
    }

    private Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long remaining = deadline - SystemClock.elapsedRealtime();
            // Example: with 90 500 ms left a tick reports 90 500, and about a second later it
            // reports roughly 89 500. The first tick at or past the deadline takes the else
            // branch.
            if (remaining > 0) {
                dispatchState(0, remaining);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                // When the play-to-end preference is on and audio is playing, AudioController
                // takes over the stop and no further tick is queued, so finishPlayback is not
                // called here.
                if (MusicPreferences.getInstance().isTimerAfterPlay() &&
                        AudioController.getInstance().isPlaying()) {
                    dispatchState(1, 0);
                    AudioController.getInstance().setStopAfter(true);
                    return;
                }
                finishPlayback();
            }
        }
    };

    private PlayStopTimer() {
    }

    public static PlayStopTimer getInstance() {
        if (instance == null) {
            synchronized (PlayStopTimer.class) {
                // The second null check inside the lock stops two racing threads from both
                // creating an instance.
                if (instance == null) {
                    instance = new PlayStopTimer();
                }
            }
        }
        return instance;
    }

    private void dispatchState(int newState, long duration) {
        if (ThreadPools.isMainThread()) {
            state = newState;
            for (TimerListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(state, duration);
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {

            @Override
            public void run() {
                dispatchState(newState, duration);
            }
        });
    }

    public void cancel() {
        timerHandler.removeMessages(0);
        // State 3 is reported only when it is not already current, so repeated cancels notify
        // listeners once.
        if (state != 3) {
            dispatchState(3, 0);
        }
    }

    public void finishPlayback() {
        Context context = AppContext.getInstance().getApplication();
        // Only surface type 4 shows the timer-closed toast.
        if (AudioController.getInstance().getPlayMode().getSurfaceType() == 4) {
            ToastUtils.show(context, StringRes.timerClosed);
        }
        dispatchState(2, 0);
        // Stop action 0 exits the audio player, but only when its player info is active. Any other
        // value stops services through AppStartup.
        if (MusicPreferences.getInstance().getTimerStopAction() == 0) {
            if (AudioController.getInstance().getPlayerInfo().isActive()) {
                AudioController.getInstance().exitPlayer(true);
            }
        } else {
            new AppStartup().stopServices();
        }
    }
}
