/*
 * Turns a shape type code into a Path scaled to a given rectangle, so the same outline fits any
 * view size. Circle and rounded rectangle use Path's built-in shapes. Heart, star and triangle are
 * drawn through points placed at fractions of the bounds' width and height, which scale
 * separately, so a non-square rectangle stretches the shape.
 */
package shape;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/** The outlines of the cut-out shapes, fitted into a rectangle. */
public class ShapeRatios {
    public static final int RECT = 0;
    public static final int CIRCLE = 1;
    public static final int HEART = 2;
    public static final int STAR = 3;
    public static final int TRIANGLE = 4;

    /** The outline of type in bounds; corner is the rectangle's corner radius in pixels. */
    public static Path createPath(Context context, int type, RectF bounds, float corner) {
        Path path = new Path();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float w = bounds.width();
        float h = bounds.height();
        // Any code other than CIRCLE, HEART, STAR or TRIANGLE, RECT included, falls through to the
        // rounded rectangle.
        switch (type) {
            case CIRCLE:
                path.addOval(bounds, Path.Direction.CW);
                break;
            case HEART:
                path.moveTo(cx, bounds.top + h * 0.3f);
                // The heart starts at the top notch, 30% down the middle. It runs through the left
                // lobe to the bottom tip and back up through the right lobe. Control points 5% of
                // the width beyond the sides reach just outside the bounds to round the lobes.
                path.cubicTo(cx - w * 0.1f, bounds.top, bounds.left - w * 0.05f, bounds.top + h * 0.15f, bounds.left, bounds.top + h * 0.4f);
                path.cubicTo(bounds.left + w * 0.05f, bounds.top + h * 0.65f, cx - w * 0.2f, bounds.top + h * 0.8f, cx, bounds.bottom);
                path.cubicTo(cx + w * 0.2f, bounds.top + h * 0.8f, bounds.right - w * 0.05f, bounds.top + h * 0.65f, bounds.right, bounds.top + h * 0.4f);
                path.cubicTo(bounds.right + w * 0.05f, bounds.top + h * 0.15f, cx + w * 0.1f, bounds.top, cx, bounds.top + h * 0.3f);
                path.close();
                break;
            case STAR:
                for (int i = 0; i < 10; i++) {
                    // Ten points 36° apart, starting straight up at -90°; even points lie on the
                    // outer radius (half the bounds) and odd points on the inner 20%. For 100×100
                    // bounds centred at (50,50), point 0 is (50,0) and point 1, at -54°, is about
                    // (61.8,33.8).
                    double angle = Math.PI / 5 * i - Math.PI / 2;
                    float radius = i % 2 == 0 ? 0.5f : 0.2f;
                    float x = (float) (cx + Math.cos(angle) * w * radius);
                    float y = (float) (cy + Math.sin(angle) * h * radius);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
            case TRIANGLE:
                path.moveTo(cx, bounds.top);
                path.lineTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.left, bounds.bottom);
                path.close();
                break;
            default:
                // corner is in pixels here; a dp amount from CutoutShape has to be converted
                // first.
                path.addRoundRect(bounds, corner, corner, Path.Direction.CW);
                break;
        }
        return path;
    }
}
