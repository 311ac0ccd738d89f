package tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single thread the editor's media scans run on, so two scans never overlap.
 */
public class ScanExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
