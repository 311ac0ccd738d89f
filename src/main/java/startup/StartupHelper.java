package startup;

import android.os.SystemClock;

import util.Logger;

/**
 * Brackets the one-time startup work of the splash screen and logs how long it took.
 */
public class StartupHelper {

    private static long startTime;

    /** Application hook: starts the startup clock that finish() reads. */
    public void startupAfterApplicationInitialized(android.app.Application application) {
        prepare();
    }

    public static void prepare() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void finish() {
        Logger.log("StartupHelper", "startup took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
