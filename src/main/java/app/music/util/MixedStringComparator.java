/*
 * Orders strings so that those that parse as floats come before all others. Two numbers are
 * compared by value, and equal values are compared by length, then by collation. Two non-numbers
 * use the default-locale Collator.
 */
package app.music.util;

import java.text.Collator;

import util.Logger;

public class MixedStringComparator {

    private static int compareCollated(String a, String b) {
        return Collator.getInstance().compare(a, b);
    }

    /**
     * Any parse failure counts as not numeric, including a null argument, which throws and is
     * caught here.
     */
    private static boolean isNumeric(String t) {
        try {
            Float.valueOf(t);
            return true;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private static int compareByLength(String a, String b) {
        int result = Integer.compare(a.length(), b.length());
        if (result == 0) {
            return compareCollated(a, b);
        }
        return result;
    }

    public static int compareNatural(String a, String b) {
        boolean aNumber = isNumeric(a);
        boolean bNumber = isNumeric(b);
        if (aNumber || bNumber) {
            if (aNumber && !bNumber) {
                return -1;
            }
            if (!aNumber && bNumber) {
                return 1;
            }
            // "2" sorts before "10" by value, where plain collation would put "10" first. "1.0"
            // and "1" are equal as floats, so the shorter "1" comes first.
            int result = Float.compare(Float.valueOf(a), Float.valueOf(b));
            if (result == 0) {
                return compareByLength(a, b);
            }
            return result;
        }
        return compareCollated(a, b);
    }
}
