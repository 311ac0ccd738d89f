/*
 * Shared instance whose register starts the given dialog task at once; nothing is queued or kept.
 */
package cleanup;

import dialog.FileCleanDialog;

/**
 * Runs registered clean tasks.
 */
public class CleanTaskQueue {

    private static final CleanTaskQueue DEFAULT = new CleanTaskQueue();

    public static CleanTaskQueue getDefault() {
        return DEFAULT;
    }

    public void register(FileCleanDialog task) {
        task.start();
    }
}
