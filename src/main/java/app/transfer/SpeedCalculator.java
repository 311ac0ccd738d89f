/*
 * Turns a running byte count into a formatted per-second rate by comparing each sample with the
 * one before it.
 */
package app.transfer;

/**
 * 传输速度计算器 — 自包含的速度计算逻辑。
 */
public class SpeedCalculator {
    private long previousBytes = 0;
    private long totalBytes = 0;
    private long previousTime = 0;
    private long currentTime;
    private String speedText = "0 Kb/s";

    /**
     * Input is bytes per second as computed in computeSpeed, and the thresholds pick the unit, so
     * 4096 gives "4.0  kb/s".
     */
    private String formatSpeed(double bytesPerMs) {
        if (bytesPerMs < 1024.0) {
            return String.format("%.0f  b/s", bytesPerMs);
        }
        if (bytesPerMs < 1048576.0) {
            return String.format("%.1f  kb/s", bytesPerMs / 1024.0);
        }
        return String.format("%.1f  Mb/s", bytesPerMs / 1048576.0);
    }

    /**
     * speedText is kept, so the next call after a reset returns the previous rate.
     */
    public void reset() {
        this.currentTime = 0;
        this.previousTime = 0;
        this.previousBytes = 0;
        this.totalBytes = 0;
    }

    /**
     * The first call after construction or reset only records a baseline, so delta is 0 and the
     * stored text comes back, initially "0 Kb/s". Example: 2048 more bytes 500 ms later gives 2048
     * * 1000 / 500 = 4096. Math.abs keeps a falling count positive.
     */
    public String computeSpeed(long bytes) {
        this.totalBytes = bytes;
        this.currentTime = System.currentTimeMillis();
        if (this.previousTime == 0) {
            this.previousBytes = bytes;
            this.previousTime = this.currentTime;
        }
        long delta = this.currentTime - this.previousTime;
        if (delta > 0) {
            double speed = Math.abs(this.totalBytes - this.previousBytes) * 1000.0 / delta;
            this.speedText = formatSpeed(speed);
            this.previousTime = this.currentTime;
            this.previousBytes = this.totalBytes;
        }
        return this.speedText;
    }
}
