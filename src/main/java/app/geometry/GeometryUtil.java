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
}
