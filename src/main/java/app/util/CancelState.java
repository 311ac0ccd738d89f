package app.util;

/**
 * One-way cancel flag; once cancelled it stays cancelled.
 */
public class CancelState {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
