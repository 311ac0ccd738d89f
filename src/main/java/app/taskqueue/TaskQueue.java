/*
 * Holds named Runnable tasks in insertion order and runs them on the calling thread when runAll is
 * invoked. cancel, and enqueue's replace option, drop pending tasks by name.
 */
package app.taskqueue;

import java.util.LinkedList;
import java.util.List;

import util.ListUtils;

/**
 * 按顺序执行任务
 */
public class TaskQueue {
    private final List<Task> pendingTasks = new LinkedList<>();

    /**
     * 取消队列任务
     */
    public void cancel(String taskName) {
        // Removes every pending task with that name, not just the first.
        ListUtils.removeIf(pendingTasks, new ListUtils.Filter<Task>() {
            @Override
            public boolean accept(Task task) {
                return taskName.equals(task.getName());
            }
        });
    }

    /**
     * 加入待执行队列
     */
    public void enqueue(Task task, boolean replaceTaskForSameName) {
        if (replaceTaskForSameName) {
            // Cancelling before adding puts the replacement at the end of the queue, not in the
            // old task's slot.
            cancel(task.getName());
        }
        pendingTasks.add(task);
    }

    /**
     * 取消所有
     */
    public void clear() {
        pendingTasks.clear();
    }

    /**
     * 按顺序执行所有任务
     */
    public void runAll() {
        while (!pendingTasks.isEmpty()) {
            // Each task is removed before it runs, so tasks it enqueues run in the same loop. If
            // one throws, the rest stay pending.
            pendingTasks.remove(0).run();
        }
    }

    public static abstract class Task implements Runnable {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
