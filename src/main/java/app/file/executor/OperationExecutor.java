package app.file.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file operation tasks one after another on a background thread, never on the main thread
 * (FileOperationTask blocks while waiting for access prompts).
 */
public class OperationExecutor {
    private static final OperationExecutor instance = new OperationExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static OperationExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void start(Runnable task) {
        execute(task);
    }
}
