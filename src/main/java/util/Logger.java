/*
 * Holds the log switches and wraps android.util.Log. Each public helper picks a priority and
 * passes its tag, message and throwable to write(), which drops DEBUG and INFO output unless a
 * switch is on and always passes WARN and ERROR. The switches are public static fields that
 * callers set directly.
 */
package util;

import android.util.Log;

/**
 * Log switches and log helpers. Errors always go to the log; debug and info output only while
 * one of the switches is on.
 */
public final class Logger {

    /**
     * verbose() ORs the seven fields DEBUG through debugEnabled, so setting any one of them to
     * true turns on debug and info output.
     */
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean enabled = false;
    public static boolean logEnabled = false;
    public static boolean debugMode = false;
    public static boolean isDebug = false;
    public static boolean debugEnabled = false;
    public static boolean THROTTLE_ENABLED = false;

    private static final String DEFAULT_TAG = "Logger";

    private Logger() {
    }

    private static boolean verbose() {
        return DEBUG || debug || enabled || logEnabled || debugMode || isDebug || debugEnabled;
    }

    /**
     * Filters by the Log priority order VERBOSE < DEBUG < INFO < WARN < ERROR: with every switch
     * off, an INFO call is dropped because INFO is below WARN, while an ERROR call is printed.
     */
    private static void write(int priority, String tag, String msg, Throwable t) {
        if (priority < Log.WARN && !verbose()) {
            return;
        }
        // Throwable-only overloads pass a null message, so the text starts empty and the stack
        // trace follows a leading newline.
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        // A null tag is replaced by the default tag.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    /**
     * The overloads from here to print() are aliases that all log at DEBUG, so they print only
     * while a switch is on.
     */
    public static void log(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, Throwable t) {
        write(Log.DEBUG, tag, null, t);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable t) {
        write(Log.DEBUG, tag, null, t);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void print(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    /**
     * These three INFO aliases also need a switch to be on.
     */
    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    /**
     * WARN and every ERROR alias below are printed whatever the switches say.
     */
    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void error(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void exception(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void logError(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void logException(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }
}
