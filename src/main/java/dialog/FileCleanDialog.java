/*
 * Deletes the files behind checked items on a worker thread and reports the outcome on the main
 * thread. start() copies the item list and tells the listener each item's checked state. A worker
 * then deletes each checked path, recursing into folders, and splits the items into deleted and
 * kept. It posts the combined list, deleted items first, and the deleted count to the main looper.
 * cancel() only spares items the worker has not reached yet.
 */
package dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filedialog.DialogLauncher;
import app.filedialog.PathSource;
import listener.SelectListener;

/**
 * Deletes the checked items' files on a worker thread. The callback gets all items with the
 * deleted ones first, and how many were deleted.
 */
public class FileCleanDialog {

    public interface Callback {
        void onFinished(List<SelectItem<? extends PathSource>> allData, int cleanCount);
    }

    private final Context context;
    private final List<SelectItem<? extends PathSource>> items;
    private DialogLauncher launcher;
    private SelectListener listener;
    private Callback callback;
    /**
     * Volatile because the worker reads canceled while other threads may set it.
     */
    private volatile boolean finished;
    private volatile boolean canceled;

    public FileCleanDialog(Context context, List<SelectItem<? extends PathSource>> items) {
        this.context = context;
        this.items = items;
    }

    public FileCleanDialog setLauncher(DialogLauncher launcher) {
        this.launcher = launcher;
        return this;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    /**
     * Runs the deletion; called by CleanTaskQueue.
     */
    public void start() {
        // The snapshot keeps later changes to the caller's list from changing what the worker
        // iterates.
        final List<SelectItem<? extends PathSource>> snapshot = new ArrayList<>(items);
        for (SelectItem<? extends PathSource> item : snapshot) {
            if (listener != null) {
                listener.onChanged(context, item, item.isChecked());
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SelectItem<? extends PathSource>> deleted = new ArrayList<>();
                final List<SelectItem<? extends PathSource>> rest = new ArrayList<>();
                for (SelectItem<? extends PathSource> item : snapshot) {
                    // Unchecked, path-less, cancelled and failed items all go to rest, so each
                    // item of the snapshot is reported exactly once.
                    if (!canceled && item.isChecked() && item.getPath() != null && delete(new File(item.getPath()))) {
                        deleted.add(item);
                    } else {
                        rest.add(item);
                    }
                }
                final List<SelectItem<? extends PathSource>> all = new ArrayList<>(deleted);
                all.addAll(rest);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set just before the callback runs, so isFinished turns true only once
                        // the results are delivered.
                        finished = true;
                        if (callback != null) {
                            callback.onFinished(all, deleted.size());
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // A path that is already gone counts as deleted. If a child cannot be removed, its
        // directory remains, and the item is reported as not deleted.
        return file.delete() || !file.exists();
    }
}
