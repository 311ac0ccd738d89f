/*
 * Tracks one transfer's byte count, progress and action, which callers feed in through setters,
 * and polls them once a second. start posts two self-rescheduling runnables. One turns the byte
 * change into a speed text for the listener, and the other pushes changed progress into
 * DownloadManager's notification. stop and finish cancel both through reset; stop also removes the
 * notification, while finish posts a final one.
 */
package app.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prisario.video.entity.DownloadFile;

/**
 * 传输进度跟踪器 — 包装 DownloadManager 实现速度监听、进度通知。
 */
public class TransferProgressTracker {
    private DownloadFile file;
    private long bytes = 0;
    private long lastBytes = 0;
    private int progress;
    private long lastTimeStamp = 0;
    private int reportedProgress;
    private SpeedListener listener;
    private String speedText;
    private int action;

    /**
     * Bound to the main looper, so both runnables and the listener callback run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String formatSpeed(double speed) {
        if (speed < 1024.0) {
            return String.format("%.0f  B/s", speed);
        }
        if (speed < 1048576.0) {
            return String.format("%.1f  KB/s", speed / 1024.0);
        }
        return String.format("%.1f  MB/s", speed / 1048576.0);
    }

    /**
     * Cancels both pending ticks and clears counters and listener; file and action are kept, and
     * stop still uses file right after this call.
     */
    private void reset() {
        this.handler.removeCallbacks(this.speedUpdater);
        this.handler.removeCallbacks(this.progressReporter);
        this.progress = 0;
        this.reportedProgress = 0;
        this.lastTimeStamp = 0;
        this.lastBytes = 0;
        this.bytes = 0;
        this.listener = null;
    }

    public void stop() {
        reset();
        DownloadManager.getInstance().removeNotification(this.file);
    }

    public void finish(int status) {
        // Status 0 maps to action 3 at 100 percent, and any other status maps to action 5 at 0
        // percent.
        DownloadManager.getInstance().updateNotification(status == 0 ? 3 : 5, status == 0 ? 100 : 0, this.file);
        reset();
    }

    public String getSpeedText() {
        return this.speedText;
    }

    public void start(DownloadFile downloadFile, SpeedListener speedListener) {
        this.file = downloadFile;
        this.listener = speedListener;
        // Baseline time for the first speed tick; lastBytes is still 0 after construction or
        // reset, so that tick counts every byte set before it.
        this.lastTimeStamp = SystemClock.elapsedRealtime();
        this.handler.postDelayed(this.speedUpdater, 1000L);
        this.handler.postDelayed(this.progressReporter, 1000L);
    }

    public void setTotalBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setDownloadType(int type) {
        this.action = type;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    private final Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            long delta = now - TransferProgressTracker.this.lastTimeStamp;
            if (delta > 0) {
                // Rate is byte change * 1000 / elapsed ms: 1048576 more bytes after 1000 ms gives
                // "1.0  MB/s". The baseline moves only when time has passed.
                double speed = (TransferProgressTracker.this.bytes - TransferProgressTracker.this.lastBytes) * 1000.0 / delta;
                String text = TransferProgressTracker.this.formatSpeed(speed);
                TransferProgressTracker.this.speedText = text;
                if (TransferProgressTracker.this.listener != null) {
                    TransferProgressTracker.this.listener.onSpeedChanged(TransferProgressTracker.this.file, text);
                }
                TransferProgressTracker.this.lastTimeStamp = now;
                TransferProgressTracker.this.lastBytes = TransferProgressTracker.this.bytes;
            }
            // Reschedules itself every time, so only reset's removeCallbacks ends the loop.
            TransferProgressTracker.this.handler.postDelayed(this, 1000L);
        }
    };

    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            // Updates only when progress differs from the last reported value, so repeated equal
            // setProgress calls cost no notification update.
            if (TransferProgressTracker.this.progress != TransferProgressTracker.this.reportedProgress) {
                DownloadManager.getInstance().updateNotification(TransferProgressTracker.this.action, TransferProgressTracker.this.progress, TransferProgressTracker.this.file);
                TransferProgressTracker.this.reportedProgress = TransferProgressTracker.this.progress;
            }
            TransferProgressTracker.this.handler.postDelayed(this, 1000L);
        }
    };

    public interface SpeedListener {
        void onSpeedChanged(DownloadFile file, String speedText);
    }

    // Names DownloadManager uses for the members above.
    public String getSpeed() {
        return getSpeedText();
    }

    public void release() {
        stop();
    }

    public void setSoFarBytes(long bytes) {
        setTotalBytes(bytes);
    }

    public void setState(int state) {
        setDownloadType(state);
    }
}
