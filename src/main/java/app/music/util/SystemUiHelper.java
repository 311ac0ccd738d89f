/*
 * Turns single system UI visibility flags on or off for an activity's window by rewriting its
 * decor view's flag set. Each setter picks add or remove. The helpers read the current flags and
 * change only the bits given, so flags set elsewhere stay as they were.
 */
package app.music.util;

import android.app.Activity;
import android.view.View;

public class SystemUiHelper {
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            addFlagsToActivity(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            removeFlagsFromActivity(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setImmersiveSticky(Activity activity, boolean immersiveSticky) {
        if (immersiveSticky) {
            addFlagsToActivity(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            removeFlagsFromActivity(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void setHideNavigation(Activity activity, boolean hideNavigation) {
        if (hideNavigation) {
            addFlagsToActivity(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            removeFlagsFromActivity(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void setNavigationLayoutHidden(Activity activity, boolean hideLayout) {
        if (hideLayout) {
            addFlagsToActivity(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            removeFlagsFromActivity(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public static void addFlagsToActivity(Activity activity, int flags) {
        addUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void addUiFlags(View decorView, int flags) {
        // OR-ing keeps existing bits, e.g. with FULLSCREEN already set, adding HIDE_NAVIGATION
        // leaves both set.
        decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
    }

    public static void removeFlagsFromActivity(Activity activity, int flags) {
        removeUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void removeUiFlags(View decorView, int flags) {
        // Clears only the given bits; removing a flag that is not set leaves the value unchanged.
        decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
    }

}
