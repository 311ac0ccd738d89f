/*
 * Runs a task repeatedly on the main thread at a fixed interval, with pause keeping the elapsed
 * time so start resumes with only the remainder. start, pause and reset share running, startTime
 * and elapsedMillis, and all scheduling uses message 1 on a main-looper Handler.
 */
package appwall.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class RepeatTimer {

    private final long intervalMillis;
    private long elapsedMillis;
    private long startTime;
    private Runnable task;
    private boolean running;

    public RepeatTimer(Runnable task, long intervalMillis) {
        // Intervals up to 2000 ms become 10000 ms; 3000 is kept.
        if (intervalMillis <= 2 * 1000L)
            intervalMillis = 10 * 1000L;
        this.intervalMillis = intervalMillis;
        this.task = task;
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The next tick is queued before the task runs, so a task that calls pause or reset
            // cancels or replaces it.
            handler.removeMessages(1);
            if (running) {
                startTime = SystemClock.elapsedRealtime();
                elapsedMillis = 0;
                handler.sendEmptyMessageDelayed(1, intervalMillis);
            }

            if (task != null)
                task.run();

        }
    };

    public void pause() {
        if (running) {
            running = false;
            elapsedMillis = SystemClock.elapsedRealtime() - startTime;
        }

        handler.removeMessages(1);
    }

    public void reset() {
        elapsedMillis = 0;
        startTime = SystemClock.elapsedRealtime();
        handler.removeMessages(1);
        if (running) {
            handler.sendEmptyMessageDelayed(1, intervalMillis);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            handler.removeMessages(1);
            // Example: interval 10000 ms paused after 4000 ms resumes after 6000 ms, with
            // startTime moved back 4000 ms; max clamps an overrun to 0.
            long delay = Math.max(0, intervalMillis - elapsedMillis);
            handler.sendEmptyMessageDelayed(1, delay);
            startTime = SystemClock.elapsedRealtime() - elapsedMillis;
        }
    }
}
