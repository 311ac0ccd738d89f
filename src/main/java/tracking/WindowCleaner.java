package tracking;

import android.app.Activity;
import android.view.View;

/**
 * Clears what ads left on an activity's window when the activity goes away.
 */
public class WindowCleaner {

    /** Drops the tags set on the decor view so they don't keep the activity alive. */
    public static void onActivityDestroyed(Activity activity) {
        View decor = activity.getWindow() != null ? activity.getWindow().peekDecorView() : null;
        if (decor != null) {
            decor.setTag(null);
            decor.removeCallbacks(null);
        }
    }
}
