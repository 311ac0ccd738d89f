/*
 * Runs work on the main thread through one shared instance that wraps a Handler on the main
 * Looper. execute() runs the task inline when the caller is already on the main thread and posts
 * it otherwise. Every other method posts, delays or removes tasks through that same handler.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread.
 */
public final class MainThreadExecutor implements Executor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    /**
     * Bound to the main Looper, so anything posted here runs on the main thread whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    /** Runs at once when already on the main thread, else posts. */
    @Override
    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Unlike execute(), this always queues the task, even when called on the main thread.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * remove(), removeCallbacks() and cancel() are identical: each drops the pending posts of that
     * exact Runnable instance queued on this handler.
     */
    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
