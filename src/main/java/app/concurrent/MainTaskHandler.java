/*
 * Runs Runnables on the main thread after a delay, grouped under string keys so a group can be
 * replaced or cancelled. A shared registry maps each key to an int id used as the Message what,
 * and the Runnable travels as the message object. Ids come from a static counter. An id leaves the
 * registry when its key is cancelled or when its last pending message has run, so the key gets a
 * fresh id the next time it is used.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

import util.ListUtils;

public class MainTaskHandler extends Handler {

    private static int sequence;

    private static final MainTaskHandler instance = new MainTaskHandler();
    private static final TaskKeyRegistry registry = new TaskKeyRegistry();

    private MainTaskHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Adds another run under the key and leaves runs already pending for it in place.
     */
    public static void postDelayed(String key, Runnable runnable, long delay) {
        int id = registry.idFor(key);
        instance.sendMessageDelayed(instance.obtainMessage(id, runnable), delay);
    }

    /**
     * Removes every pending message with the key's id before posting, so earlier runs still
     * waiting for this key never fire.
     */
    public static void replaceDelayed(String key, Runnable runnable, long delay) {
        int id = registry.idFor(key);
        instance.removeMessages(id);
        instance.sendMessageDelayed(instance.obtainMessage(id, runnable), delay);
    }

    /**
     * The lookup creates an entry when none exists, so cancelling an unknown key uses up one
     * counter value before the entry is dropped again.
     */
    public static void cancel(String key) {
        int id = registry.idFor(key);
        registry.release(id);
        instance.removeMessages(id);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message whose object is not a Runnable runs nothing but still goes through the id
        // release below.
        if (msg.obj instanceof Runnable) {
            ((Runnable)msg.obj).run();
        }
        // The id is released only once no message with it is pending, so a later cancel or
        // replace of the key still reaches the runs posted under it.
        if (!hasMessages(msg.what)) {
            registry.release(msg.what);
        }
    }

    private static class TaskKeyRegistry {
        private final List<TaskKey> keys = new LinkedList<>();
        public int idFor(String key) {
            // A null key gets the fixed id -2, which is never stored, so all null-key runs share
            // one id.
            if (key == null) return -2;
            synchronized (keys) {
                // Linear search by name under the list's lock; a missing key is appended with the
                // next counter value.
                TaskKey taskKey = ListUtils.find(keys, new ListUtils.Predicate<TaskKey>() {
                    @Override
                    public boolean matches(TaskKey item) {
                        return key.equals(item.getName());
                    }
                });
                if (taskKey == null) {
                    taskKey = new TaskKey(key);
                    keys.add(taskKey);
                }
                return taskKey.getId();
            }
        }

        /**
         * Removes every entry carrying the id; an unknown id leaves the list unchanged.
         */
        public void release(int id) {
            synchronized (keys) {
                ListUtils.removeIf(keys, new ListUtils.Matcher<TaskKey>() {
                    @Override
                    public boolean matches(TaskKey item) {
                        return item.getId() == id;
                    }
                });
            }
        }
    }

    private static class TaskKey {

        private final String name;
        private final int id;

        public TaskKey(String name) {
            this.name = name;
            // Called only from idFor while it holds the list's lock, so two increments never
            // interleave.
            this.id = MainTaskHandler.sequence++;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
