/*
 * Clips a view to an oval or a rounded rectangle by installing an outline provider sized from the
 * view's bounds and then enabling outline clipping. setCornerRadius, setRoundCorner, setRadius and
 * apply all pass straight through to setRoundedCorners.
 */
package corner;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a circle or to rounded corners through its outline.
 */
public class ViewCornerHelper {

    public static void setCircle(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read from the view each time the outline is built, and an unequal
                // width and height gives an ellipse rather than a circle.
                outline.setOval(0, 0, v.getWidth(), v.getHeight());
            }
        });
        // Without this the outline only shapes the shadow, and the content is still drawn
        // unclipped.
        view.setClipToOutline(true);
    }

    public static void setRoundedCorners(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void setCornerRadius(View view, float radius) {
        setRoundedCorners(view, radius);
    }

    public static void setRoundCorner(View view, float radius) {
        setRoundedCorners(view, radius);
    }

    public static void setRadius(View view, float radius) {
        setRoundedCorners(view, radius);
    }

    public static void apply(View view, float radius) {
        setRoundedCorners(view, radius);
    }
}
