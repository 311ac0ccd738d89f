/*
 * Executor that runs tasks one at a time on a single HandlerThread, started on first use at
 * urgent-audio priority. Plain runnables are wrapped with priority -1, and a new task of any other
 * priority cancels queued tasks of equal or lower value. The queue mirrors posted tasks until each
 * finishes; queueLock guards the queue and handlerLock guards the handler. After shutdown, the
 * next execute starts a new thread.
 */
package app.priority;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import util.Logger;

public class PriorityThreadPool implements Executor, PriorityRunnable.Listener {

    private final byte[] handlerLock = new byte[0];
    private final byte[] queueLock = new byte[0];
    private final List<PriorityRunnable> queue = new LinkedList<>();
    private Handler handler;

    // - 开启线程
    private void startThread() {
        HandlerThread thread = new HandlerThread("PlayerThread", Process.THREAD_PRIORITY_URGENT_AUDIO) {      // 本质继承Thread, 多一个Looper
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
        thread.start();
        // getLooper waits until the new thread has prepared its looper, so the handler is built on
        // a ready looper.
        synchronized (handlerLock) {
            handler = new Handler(thread.getLooper());
        }
    }

    @Override
    public void onFinished(PriorityRunnable runnable) {
        synchronized (queueLock) {
            queue.remove(runnable);
        }
    }

    public void cancelAll() {
        synchronized (handlerLock) {
            if (handler != null) {
                // Drops every posted task that has not started yet; a task already running
                // finishes normally.
                handler.removeCallbacksAndMessages(null);
            }
        }
        synchronized (queueLock) {
            for (PriorityRunnable task : queue) {       // 队列中所有任务cancel
                task.cancel();
            }
            queue.clear();
        }
    }


    public boolean isIdle() {
        synchronized (queueLock) {
            // A task leaves the queue only in onFinished, after it has run, so this is false while
            // a task is still running.
            return queue.size() == 0;
        }
    }

    // - 执行外部传入的任务
    @Override
    public void execute(Runnable runnable) {
        // - 判断任务
        PriorityRunnable task;
        if (runnable instanceof PriorityRunnable) {
            task = (PriorityRunnable) runnable;
        } else {
            task = new PriorityRunnable(-1, runnable);
        }
        task.setFinishListener(this);
        synchronized (queueLock) {
            if (task.getPriority() != -1) {     // - 处理优先级
                for (PriorityRunnable priorityTask : queue) {
                    // For example, with queued priorities 2, 5 and -1, a new task of priority 3
                    // cancels only the 2. Cancelled tasks stay posted, skip their work when
                    // reached and then leave the queue.
                    if (priorityTask.getPriority() != -1 && priorityTask.getPriority() <= task.getPriority()) {  // 取消优先级数值不大于当前任务的已排队任务
                        priorityTask.cancel();
                    }
                }
            }
            queue.add(task);
        }
        // - 创建线程
        synchronized (handlerLock) {
            if (handler == null) {      // - 开新线程
                startThread();
            }
            handler.post(task);
        }
    }

    public void shutdown() {
        cancelAll();
        synchronized (handlerLock) {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
        }
    }
}
