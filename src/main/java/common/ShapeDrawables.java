/*
 * Builds solid-colour GradientDrawables whose four corners share a single radius.
 */
package common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain shape backgrounds of the editor's dialogs.
 */
public class ShapeDrawables {

    public static Drawable createRounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is in pixels, and 0 leaves the corners square.
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
