/*
 * Formats millisecond durations as zero-padded clock strings, and byte counts as B, KB, MB or GB
 * with up to two truncated decimals. Only whole seconds are shown.
 */
package app.music.util;

public class TimeFormatter {

    public static String formatShortDuration(long ms) {
        // 0, 1 and negative values show zero, and any other value up to 1000 shows one second, so
        // a short positive clip never reads as 00:00.
        if (ms <= 1) {
            return "00:00";
        }
        if (ms <= 1000) {
            return "00:01";
        }
        int[] time = new int[3];
        // Milliseconds are truncated to whole seconds, so 1999 ms shows 00:01.
        int s = (int) (ms / 1000);
        time[0] = s / 3600;
        time[1] = s / 60 % 60;
        time[2] = s % 60;
        StringBuilder sb = new StringBuilder();
        int number;
        // The hour field is skipped when it is zero. 75000 ms becomes {0,1,15}, giving "01:15",
        // and 3725000 ms becomes {1,2,5}, giving "01:02:05".
        for (number = (time[0] == 0 ? 1 : 0); number < 3; ++number) {
            if (time[number] < 10) {
                sb.append("0");
            }
            sb.append(time[number]);
            if (number != 2) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    public static String formatFullDuration(long ms) {
        if (ms <= 1) {
            return "00:00:00";
        }
        if (ms <= 1000) {
            return "00:00:01";
        }
        // Same split as formatShortDuration, but hours always print: 75000 ms gives "00:01:15".
        int[] time = new int[3];
        int s = (int) (ms / 1000);
        time[0] = s / 3600;
        time[1] = s / 60 % 60;
        time[2] = s % 60;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; ++i) {
            if (time[i] < 10) {
                sb.append("0");
            }
            sb.append(time[i]);
            if (i != 2) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {//1KB
            return size + "B";
        } else if (size < 1024 * 1024) {
            float v = ((float) size / 1024);
            if (v < 100) {
                // Keeps two decimals by truncating, not rounding. 1536 B is 1.5 KB, which gives
                // "1.5KB"; 1023999 B is about 999.999 KB, which is at least 100 and gives "999KB".
                return (int) (v * 100) / 100f + "KB";
            } else {
                return (int) (v) + "KB";
            }
        } else if (size < 1024 * 1024 * 1024) {
            float v = ((float) size / (1024 * 1024));
            if (v < 100) {
                return (int) (v * 100) / 100f + "MB";
            } else {
                return (int) (v) + "MB";
            }
        } else {
            // 1024 * 1024 * 1024 still fits in an int. 5368709120 B gives 5.0, which prints as
            // "5.0GB".
            float v = ((float) size / (1024 * 1024 * 1024));
            if (v < 100) {
                return (int) (v * 100) / 100f + "GB";
            } else {
                return (int) (v) + "GB";
            }
        }
    }
}
