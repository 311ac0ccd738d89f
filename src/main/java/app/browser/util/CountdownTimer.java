/*
 * A cancellable countdown driven by a Handler. start fixes an end time on the elapsedRealtime
 * clock and posts a message. Each message calls onTick with the time left and schedules the next
 * one, until the time runs out and onFinish is called. cancel and the handler both lock the timer,
 * so after cancel any queued message does nothing.
 */
package app.browser.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {
    /**
     * 毫秒数
     */
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;

    private boolean cancelled = false;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        // Removing what 1 drops a pending tick; the cancelled flag covers a tick that is already
        // running.
        handler.removeMessages(1);
    }

    public final synchronized CountdownTimer start() {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // elapsedRealtime keeps counting during sleep and is not affected by wall-clock changes.
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (!cancelled) {
                    final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                    if (millisLeft <= 0) {
                        onFinish();
                        return;
                    }
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    final long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;
                    // Worked case with a 1000 ms interval: 2500 left and an onTick of 30 gives a
                    // delay of 970; 400 left gives 370, ending on time. An onTick of 2300 gives
                    // -1300, which the loop below raises to 700, skipping the missed ticks.
                    if (millisLeft < countDownInterval) {
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) delay = 0;
                    } else {
                        delay = countDownInterval - lastTickDuration;
                        while (delay < 0) delay += countDownInterval;
                    }
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
