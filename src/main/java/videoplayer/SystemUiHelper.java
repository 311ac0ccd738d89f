/*
 * Static helpers that add or remove system UI visibility flags on an activity's decor view or on
 * any view, keeping all other flags as they were. Named setters use them to toggle fullscreen,
 * hidden navigation, sticky immersive mode and layout behind the navigation bar.
 */
package videoplayer;

import android.app.Activity;
import android.view.View;

public class SystemUiHelper {

    public static void addSystemUiFlags(Activity activity, int flags) {
        addViewUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void addViewUiFlags(View view, int flags) {
        // Reads the current flags first and ORs the new ones in, so flags already set stay set.
        int uiVisibility = view.getSystemUiVisibility();
        view.setSystemUiVisibility(uiVisibility | flags);
    }

    public static void removeSystemUiFlags(Activity activity, int flags) {
        removeViewUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void removeViewUiFlags(View view, int flags) {
        // Clears only the given bits: with FULLSCREEN and HIDE_NAVIGATION set, removing FULLSCREEN
        // leaves HIDE_NAVIGATION.
        int uiVisibility = view.getSystemUiVisibility();
        view.setSystemUiVisibility(uiVisibility & (~flags));
    }

    public static void setFullscreen(Activity activity, boolean enabled) {
        if (enabled) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setHideNavigation(Activity activity, boolean enabled) {
        if (enabled) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Sticky immersive only matters together with fullscreen or hidden navigation.
     * VideoLayoutHelper.setImmersive sets all three at once.
     */
    public static void setImmersiveSticky(Activity activity, boolean enabled) {
        if (enabled) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void setNavigationLayoutHidden(Activity activity, boolean enabled) {
        if (enabled) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
