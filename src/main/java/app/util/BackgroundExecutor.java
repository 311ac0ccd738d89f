/*
 * Runs a Runnable on the shared I/O executor from ThreadPools; execute is an alias of
 * runInBackground.
 */
package app.util;

import app.concurrent.ThreadPools;

public class BackgroundExecutor {
  public static void execute(Runnable runnable) {
    runInBackground(runnable);
  }

  public static void runInBackground(Runnable runnable) {
    ThreadPools.getIoExecutor().execute(runnable);
  }
}
