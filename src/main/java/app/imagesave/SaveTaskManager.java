package app.imagesave;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the editors' save tasks one after another on its own thread and remembers the last one,
 * so a screen opened after saving can follow its progress.
 */
public class SaveTaskManager {
    private static final SaveTaskManager INSTANCE = new SaveTaskManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private BaseSaveTask currentTask;

    public static SaveTaskManager getInstance() {
        return INSTANCE;
    }

    public void submit(BaseSaveTask task) {
        currentTask = task;
        executor.execute(task);
    }

    public BaseSaveTask getCurrentTask() {
        return currentTask;
    }
}
