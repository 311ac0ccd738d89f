package appwall.util;

import android.util.Log;

/**
 * Debug switch of the app wall; when on, its classes log what they do.
 */
public class DebugFlags {

    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void logError(String tag, Throwable t) {
        if (debug) {
            Log.e(tag, String.valueOf(t), t);
        }
    }
}
