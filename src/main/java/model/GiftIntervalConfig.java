package model;

/**
 * How long a loaded gift list stays fresh (interval) and the shorter retry interval (subInterval),
 * in milliseconds.
 */
public class GiftIntervalConfig {
    private final long interval;
    private final long subInterval;

    public GiftIntervalConfig(long interval, long subInterval) {
        this.interval = interval;
        this.subInterval = subInterval;
    }

    public long getInterval() {
        return interval;
    }

    public long getSubInterval() {
        return subInterval;
    }
}
