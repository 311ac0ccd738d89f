/*
 * Callback that a PriorityRunnable makes on its running thread after it has run or skipped its
 * task.
 */
package app.concurrent;

/**
 * 线程任务执行完成回调
 */
public interface TaskFinishListener {
    void onTaskFinished(PriorityThreadPool.PriorityRunnable task);
}
