package app.math;

/**
 * Keeps values inside a range.
 */
public class RangeUtils {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
