/*
 * Cancellable unit of work with a fixed priority. Unless it is cancelled, run performs the wrapped
 * task and then the onRun hook. Afterwards it always notifies the finish listener, which is how
 * PriorityThreadPool removes it from its queue.
 */
package app.priority;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import util.Logger;

public class PriorityRunnable implements Runnable {

    private final int priority;
    private final AtomicBoolean cancelled;  // 原子类
    private final Runnable task;
    private Listener listener;

    public PriorityRunnable(int priority) {
        this(priority, null);
    }

    public PriorityRunnable(int priority, Runnable task) {
        this.priority = priority;
        this.task = task;
        cancelled = new AtomicBoolean(false);   // 初始为未取消
    }

    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Hook for subclasses, called after the wrapped task; run is final, so extra work goes here.
     */
    public void onRun() {
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCancelled() {
        return cancelled.get(); // 得到原子类的值, 检查任务是否被取消
    }

    public void setFinishListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (!isCancelled()) {   // 没被取消
            if (task != null) {
                task.run();
            }
            onRun();
        }
        // This is reached even for cancelled tasks, so the listener hears about every run.
        if (listener != null) {
            listener.onFinished(this);
        }
        if (Logger.DEBUG) {
            Log.d("PriorityRunnable", "PlayerThread " + Thread.currentThread().getId() + ": priority " + priority + " end");
        }
    }

    interface Listener {

        void onFinished(PriorityRunnable runnable);
    }
}
