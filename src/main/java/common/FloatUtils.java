package common;

/**
 * Float comparisons with a small tolerance.
 */
public class FloatUtils {
    private static final float EPSILON = 1.0E-6F;

    public static boolean equal(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
