/*
 * Returns array lengths with null counted as 0, for int and Object arrays.
 */
package util;

/**
 * Null-safe array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static int length(int[] array) {
        // A null array gives 0, the same as an empty one, so callers can loop without a null
        // check.
        return array == null ? 0 : array.length;
    }

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int getLength(Object[] array) {
        return length(array);
    }

    public static int getLength(int[] array) {
        return length(array);
    }
}
