package tracking;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Activities that ads are watching; an activity is dropped when it is destroyed.
 */
public class ActivityTracker {

    private static final Set<Integer> TRACKED = new HashSet<>();

    public static synchronized void track(Activity activity) {
        TRACKED.add(System.identityHashCode(activity));
    }

    public static synchronized void untrack(Activity activity) {
        TRACKED.remove(System.identityHashCode(activity));
    }

    public static synchronized boolean isTracked(Activity activity) {
        return TRACKED.contains(System.identityHashCode(activity));
    }
}
