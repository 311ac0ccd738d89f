/*
 * Rate-limits an action: isIntervalElapsed returns true at most once per interval milliseconds of
 * elapsed realtime.
 */
package app.filetools;

import android.os.SystemClock;

/**
 * 时间间隔控制
 */
public class IntervalGate {

    private long interval;//最小时间间隔
    private long lastTime;

    public IntervalGate(long interval) {
        this.interval = interval;
    }

    /**
     * 时间间隔是否合适
     *
     * @return true--合适
     */
    public boolean isIntervalElapsed() {
        final long nowTime = SystemClock.elapsedRealtime();
        // For example, with interval 500, calls at times 1000, 1300 and 1500 give true, false,
        // true.
        if (nowTime - lastTime >= interval) {
            lastTime = nowTime;
            return true;
        }
        return false;
    }
}
