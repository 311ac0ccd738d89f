package app.geometry;

/**
 * Vector helpers of the drawing brushes.
 */
public class GeometryUtil {

    /**
     * The vector (dx, dy) turned by angle (radians); with toLength it is given that length,
     * otherwise it keeps its own.
     */
    public static double[] rotatedPoint(double dx, double dy, double angle, boolean toLength, double length) {
        double own = Math.hypot(dx, dy);
        if (own == 0) {
            return new double[]{0, 0};
        }
        double ux = dx / own;
        double uy = dy / own;
        double rx = ux * Math.cos(angle) - uy * Math.sin(angle);
        double ry = ux * Math.sin(angle) + uy * Math.cos(angle);
        double scale = toLength ? length : own;
        return new double[]{rx * scale, ry * scale};
    }

    /** Ratio of the distances from the centre (cx, cy) to (x1, y1) and to (x0, y0). */
    public static float calculateScale(float cx, float cy, float x0, float y0, float x1, float y1) {
        double before = Math.hypot(x0 - cx, y0 - cy);
        return before == 0 ? 1f : (float) (Math.hypot(x1 - cx, y1 - cy) / before);
    }

    /** Degrees turned about (cx, cy) when moving from (x0, y0) to (x1, y1). */
    public static float calculateRotation(float cx, float cy, float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - cy, x1 - cx) - Math.atan2(y0 - cy, x0 - cx));
    }

    /** Ratio of the distances between the two fingers now (c, d) and before (a, b). */
    public static float calculatePinchScale(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        double before = Math.hypot(bx - ax, by - ay);
        return before == 0 ? 1f : (float) (Math.hypot(dx - cx, dy - cy) / before);
    }

    /** Degrees the line between the two fingers turned from (a, b) to (c, d). */
    public static float calculatePinchRotation(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy - cy, dx - cx) - Math.atan2(by - ay, bx - ax));
    }
}
