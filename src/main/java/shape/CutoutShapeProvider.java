/*
 * Builds a new list of the five cut-out shapes in display order; only the rectangle gets a nonzero
 * corner amount.
 */
package shape;

import java.util.ArrayList;
import java.util.List;

/** The shapes the cut-out tool offers. */
public class CutoutShapeProvider {
    public static List<CutoutShape> getShapes() {
        List<CutoutShape> shapes = new ArrayList<>();
        shapes.add(new CutoutShape(ShapeRatios.CIRCLE));
        // 8 is the corner amount in dp; the other shapes use 0.
        shapes.add(new CutoutShape(ShapeRatios.RECT, 8));
        shapes.add(new CutoutShape(ShapeRatios.HEART));
        shapes.add(new CutoutShape(ShapeRatios.STAR));
        shapes.add(new CutoutShape(ShapeRatios.TRIANGLE));
        return shapes;
    }
}
