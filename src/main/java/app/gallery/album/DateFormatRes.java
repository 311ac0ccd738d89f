/*
 * Two date-format string resource ids, exposed as constants.
 */
package app.gallery.album;

import app.res.StringIds2;

public class DateFormatRes {
    public static final int FIRST_ID = StringIds2.date_format_first;
    public static final int SECOND_ID = StringIds2.date_format_second;
}
