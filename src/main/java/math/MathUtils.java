package math;

/** Number helpers. */
public final class MathUtils {

    private MathUtils() {
    }

    /** value limited to [min, max]. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Distance from point (px, py) to the line through (x1, y1) and (x2, y2). */
    public static float distanceToLine(float px, float py, float x1, float y1, float x2, float y2) {
        double length = Math.hypot(x2 - x1, y2 - y1);
        if (length == 0) {
            return (float) Math.hypot(px - x1, py - y1);
        }
        return (float) (Math.abs((x2 - x1) * (y1 - py) - (x1 - px) * (y2 - y1)) / length);
    }
}
