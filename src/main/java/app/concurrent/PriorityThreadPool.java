/*
 * Executor that runs tasks one after another on a single HandlerThread, which is created on first
 * use, and lets a new task cancel older pending tasks of equal or lower priority. execute wraps
 * plain Runnables with the default priority, registers the pool as finish listener, records the
 * task in a shared list and posts it to the handler. When a task runs, it skips its body if it was
 * cancelled and then reports back, and the pool removes it from the list. Priority -1 opts a task
 * out: it neither cancels other tasks nor can be cancelled by them.
 */
package app.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import util.Logger;

/**
 * Handler任务线程池
 */

public class PriorityThreadPool implements Executor, TaskFinishListener {

    /**
     * Wraps a task with a priority and a cancel flag. The flag is atomic because submitting
     * threads set it and the handler thread reads it.
     */
    public static class PriorityRunnable implements Runnable {
        private final Runnable task;
        private final int priority;
        private final AtomicBoolean cancelled;
        private TaskFinishListener listener;

        public PriorityRunnable(int priority, Runnable r) {
            this.cancelled = new AtomicBoolean(false);
            this.priority = priority;
            task = r;
        }

        public void cancel() {
            this.cancelled.set(true);
        }

        /**
         * Hook for subclasses, called after the task and only when the task was not cancelled.
         */
        public void afterRun() {
        }

        public int getPriority() {
            return this.priority;
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        public void setListener(TaskFinishListener listener) {
            this.listener = listener;
        }

        /**
         * Whether the task was cancelled or not, the listener is told, so the pool's list shrinks.
         * An exception from the wrapped task skips that call and leaves the entry in the list.
         */
        @Override
        public final void run() {
            if (!this.isCancelled()) {
                if (this.task != null) {
                    task.run();
                }
                afterRun();
            }
            if (listener != null) {
                listener.onTaskFinished(this);
            }
            if (Logger.DEBUG) {
                Log.d("PriorityRunnable", "PlayerThread " + Thread.currentThread().getId() + ": priority " + this.priority + " end");
            }
        }
    }

    private volatile Handler handler;
    private final byte[] handlerLock = new byte[0];
    private final int defaultPriority;
    private final byte[] queueLock = new byte[0];
    /**
     * Tasks posted but not yet finished, guarded by queueLock and used only to find tasks to
     * cancel.
     */
    private final List<PriorityThreadPool.PriorityRunnable> queue;

    public PriorityThreadPool() {
        // With default priority -1, plain Runnables never cancel other tasks and are never
        // cancelled.
        this(-1);
    }

    public PriorityThreadPool(int defaultPriority) {
        this.queue = new LinkedList();
        this.defaultPriority = defaultPriority;
    }

    @Override
    public void onTaskFinished(PriorityRunnable task) {
        synchronized (queueLock) {
            queue.remove(task);
        }
    }

    public Handler getHandler() {
        // Double-checked creation. HandlerThread.getLooper waits until the new thread has prepared
        // its looper, so the handler is bound to a running looper.
        if (this.handler == null) {
            synchronized (handlerLock) {
                if (this.handler == null) {
                    HandlerThread ht = new HandlerThread("PlayerThread", -19) {
                        @Override
                        public void run() {
                            if (Logger.DEBUG) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": start");
                            }
                            super.run();
                            if (Logger.DEBUG) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": end");
                            }
                        }
                    };
                    ht.start();
                    synchronized (handlerLock) {
                        handler = new Handler(ht.getLooper());
                    }
                }
            }
        }
        return handler;
    }

    @Override
    public void execute(Runnable command) {
        PriorityThreadPool.PriorityRunnable priorityRunnable;
        if (command instanceof PriorityThreadPool.PriorityRunnable) {
            priorityRunnable = (PriorityThreadPool.PriorityRunnable) command;
        } else {
            priorityRunnable = new PriorityThreadPool.PriorityRunnable(this.defaultPriority, command);
        }

        priorityRunnable.setListener(this);
        synchronized (queueLock) {
            // Example: pending priorities 2, 5 and -1, then priority 3 is submitted; the 2 is
            // cancelled, the 5 and the -1 stay. An equal priority also cancels, so the newest
            // same-priority task wins. A task already running only gets its flag set after its
            // check has passed.
            if (priorityRunnable.getPriority() != -1) {
                Iterator it = queue.iterator();
                while (it.hasNext()) {
                    PriorityThreadPool.PriorityRunnable p = (PriorityThreadPool.PriorityRunnable) it.next();
                    if (p.getPriority() != -1 && p.getPriority() <= priorityRunnable.getPriority()) {
                        p.cancel();
                    }
                }
            }
            // Added before posting, so onTaskFinished always finds the task in the list.
            queue.add(priorityRunnable);
        }
        getHandler().post(priorityRunnable);
    }
}
