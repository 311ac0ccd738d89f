package app.gallery.ui;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Section titles for date-grouped media: the day or the month a picture was taken, in the
 * user's locale.
 */
public class DateLabelFormatter {

    private final Context context;

    public DateLabelFormatter(Context context) {
        this.context = context;
    }

    public String formatDate(long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public String formatDay(long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    public String formatMonth(long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }
}
