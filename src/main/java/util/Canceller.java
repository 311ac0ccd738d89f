package util;

/**
 * One-way cancel flag shared between a task and its owner.
 */
public class Canceller {

    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
