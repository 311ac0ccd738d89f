package util;

import java.util.concurrent.ExecutorService;

public class ExecutorUtil {

    /**
     * Stops the executor, interrupting running work; null is ignored.
     */
    public static void shutdown(ExecutorService executor) {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }
}
