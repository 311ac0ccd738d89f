/*
 * Turns a byte count into a two-decimal string in B, KB, MB or GB, switching unit at each power of
 * 1024.
 */
package app.filetools;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SizeFormatter {

    public static String formatFileSize(long size) {
        // With "#.00", 1536 bytes becomes 1536 / 1024.0 = 1.5 and is printed as "1.50KB". Zero is
        // handled separately as "0B".
        NumberFormat format = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return format.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024.0) + "MB";
        } else {
            return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
        }
    }

}
