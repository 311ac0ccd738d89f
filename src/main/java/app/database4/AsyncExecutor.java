/*
 * Hands each runnable to the shared I/O thread pool for background execution.
 */
package app.database4;

import app.concurrent.ThreadPools;

public class AsyncExecutor {
    public static void execute(Runnable runnable) {
        ThreadPools.getIoExecutor().execute(runnable);
    }
}
