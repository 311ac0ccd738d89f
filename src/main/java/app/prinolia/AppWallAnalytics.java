/*
 * Static app wall analytics hooks that take a context plus either two counts, or an event id with
 * an action code or source.
 */
package app.prinolia;

import android.content.Context;

public class AppWallAnalytics {
    public static void logCount(Context context, int totalCount, int count) {
    }

    public static void logEvent(Context context, String eventId, int action) {
    }

    public static void logEvent(Context context, String eventId, String source) {
    }
}
