package util;

/**
 * A one-way stop flag shared between a worker and whoever may stop it; signal and cancel are the
 * same act, isSignaled and isCancelled the same question.
 */
public class CancelState {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void signal() {
        cancel();
    }

    public boolean isSignaled() {
        return isCancelled();
    }
}
