/*
 * Compares two objects for equality with null handled on either side.
 */
package util;

/**
 * Null-safe comparisons.
 */
public class CompareUtils {

    public static boolean isEqual(Object a, Object b) {
        // Two nulls count as equal; a null and a non-null never do.
        return a == null ? b == null : a.equals(b);
    }
}
