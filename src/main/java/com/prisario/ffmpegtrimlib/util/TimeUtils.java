/*
 * Formats a time with a pattern by passing both to FfmpegUtil.format.
 */
package com.prisario.ffmpegtrimlib.util;

public class TimeUtils {

    public static String format(long time, String pattern) {
        return FfmpegUtil.format(time, pattern);
    }
}
