/*
 * Installs one shared instance as the process-wide default handler. It logs each uncaught
 * throwable, then passes it to the handler that was installed before.
 */
package base;

import android.app.Application;

import util.Logger;

/**
 * Logs uncaught exceptions of the process before handing them to the previous handler.
 */
public class AppMonitor implements Thread.UncaughtExceptionHandler {

    private static final AppMonitor instance = new AppMonitor();
    private Thread.UncaughtExceptionHandler previous;

    public static AppMonitor getInstance() {
        return instance;
    }

    public void init(Application application) {
        // Repeated init calls change nothing, so the monitor never wraps itself or replaces the
        // saved handler.
        if (previous == null && Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error("AppMonitor", throwable);
        // With no earlier handler, the throwable is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
