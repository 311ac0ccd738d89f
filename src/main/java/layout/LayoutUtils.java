package layout;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.lb.library.translucent.TranslucentBarFrameLayout;

/**
 * Colours of the main screen's bars and of popup backgrounds.
 */
public class LayoutUtils {

    /** Paints the toolbar and the status bar area of the frame; 0 leaves the theme's colour. */
    public static void applyBarColor(View toolbar, int toolbarColor, TranslucentBarFrameLayout frame, int statusBarColor) {
        if (toolbar != null) {
            if (toolbarColor == 0) {
                toolbar.setBackground(null);
            } else {
                toolbar.setBackgroundColor(toolbarColor);
            }
        }
        if (frame != null) {
            frame.setStatusBarColor(statusBarColor);
        }
    }

    public static void applyBackgroundColor(TranslucentBarFrameLayout frame, int color) {
        if (frame != null) {
            frame.setStatusBarColor(color);
            frame.setNavigationBarColor(color);
        }
    }

    public static void applyTint(View view, int color) {
        if (view != null) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }
}
