package display;

import android.app.Activity;

import androidx.core.view.WindowCompat;

/**
 * Lays the content of a full-screen preview under the system bars.
 */
public class EdgeToEdgeHelper {

    public static void setEdgeToEdge(Activity activity, boolean enabled) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), !enabled);
    }
}
