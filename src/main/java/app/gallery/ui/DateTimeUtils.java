package app.gallery.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date and duration text for the gallery. Formatters are cached per pattern; reset() drops them so
 * the next call follows the current locale and time zone.
 */
public class DateTimeUtils {

    private static final Map<String, SimpleDateFormat> FORMATS = new HashMap<>();

    public static synchronized void reset() {
        FORMATS.clear();
    }

    private static synchronized SimpleDateFormat get(String pattern) {
        SimpleDateFormat format = FORMATS.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            FORMATS.put(pattern, format);
        }
        return format;
    }

    public static synchronized String format(long time, String pattern) {
        return get(pattern).format(new Date(time));
    }

    public static String formatWithPattern(long time, String pattern) {
        return format(time, pattern);
    }

    /** The day of time, in the default date pattern; used to notice a change of day. */
    public static String formatTime(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** A duration in milliseconds as m:ss or h:mm:ss. */
    public static String formatDuration(long duration) {
        long seconds = Math.max(0, (duration + 500) / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
