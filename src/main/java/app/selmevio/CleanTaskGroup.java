/*
 * Combines child Cleaners: start, cancel and setListener go to every child, and isBusy or
 * isRunning is true if any child is. The group installs itself as each child's listener and
 * forwards the callbacks to its own listener, with the child's type. addItems does nothing here.
 */
package app.selmevio;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class CleanTaskGroup implements Cleaner, ItemSelectListener {

    private final List<Cleaner> tasks = new ArrayList<>();
    private ItemSelectListener listener;

    @Override
    public void addItems(List<? extends AppInfo> items) {
    }

    @Override
    public boolean isBusy() {
        for (Cleaner task : tasks) {
            if (task.isBusy()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        for (Cleaner task : tasks) {
            if (task.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        for (Cleaner task : tasks) {
            task.cancel();
            // For a BaseScanner child, getAdapter creates a clean task if none existed yet, and
            // then cancels it.
            if (task instanceof BaseScanner)
                ((BaseScanner) task).getAdapter().cancel();
        }
    }

    @Override
    public void start() {
        for (Cleaner task : tasks) {
            task.start();
        }
    }

    @Override
    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
        for (Cleaner task : tasks) {
            // Children get this group rather than the outer listener; a null listener unhooks
            // them.
            task.setListener(listener != null ? this : null);
        }
    }

    @Override
    public int getType() {
        return -1;
    }

    public void addTask(Cleaner task) {
        tasks.add(task);
        // A task added after setListener is hooked at once; one added before waits for
        // setListener.
        if (listener != null) {
            task.setListener(this);
        }
    }

    public List<Cleaner> getTasks() {
        return tasks;
    }


    @Override
    public void onStart(int type) {
        if (listener != null) {
            listener.onStart(type);
        }
    }

    @Override
    public void onFinished(int type, List<? extends AppInfo> items) {
        if (listener != null) {
            listener.onFinished(type, items);
        }
    }

    @Override
    public void onProgress(int type, long size, int count, String path) {
        if (listener != null) {
            listener.onProgress(type, size, count, path);
        }
    }
}
