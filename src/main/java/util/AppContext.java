/*
 * Singleton that holds the Application and, once setApplication has run, receives every activity
 * lifecycle callback of the process. From those callbacks it keeps the list of created activities
 * in creation order, the last resumed activity and a count of started activities. The count drives
 * foreground and background notices to the state listeners. It also counts installed user and
 * system apps on a worker thread and reports the result on the main thread.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the application and of the activities that are alive, tracked through
 * the application's activity lifecycle callbacks.
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    public interface StartupListener {
        void startupAfterApplicationInitialized(Application application);
    }

    public interface AppInitListener {
        void startupAfterApplicationInitialized(Application application);
    }

    public interface StateListener {
        /** state 1: the app came to the foreground, 0: it went to the background. */
        void onStateChanged(int state);
    }

    public interface AppCountListener {
        void onAppCountChanged(AppCountInfo countInfo);
    }

    public interface LifecycleListener {
        void onLifecycleEvent(LifecycleEvent event);
    }

    /**
     * Result of addCallback: the installed apps split by whether FLAG_SYSTEM is set.
     */
    public static class AppCountInfo {
        private final int userAppCount;
        private final int systemAppCount;

        public AppCountInfo(int userAppCount, int systemAppCount) {
            this.userAppCount = userAppCount;
            this.systemAppCount = systemAppCount;
        }

        public int getUserAppCount() {
            return userAppCount;
        }

        public int getSystemAppCount() {
            return systemAppCount;
        }

        public Context getContext() {
            // Reads the singleton's application, so it is null until setApplication has been
            // called.
            return AppContext.getInstance().getContext();
        }
    }

    /** type 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed. */
    public static class LifecycleEvent {
        private final int type;
        private final Object source;

        public LifecycleEvent(int type, Object source) {
            this.type = type;
            this.source = source;
        }

        public int getType() {
            return type;
        }

        public Object getSource() {
            return source;
        }
    }

    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    /**
     * Activities in creation order; the last entry is the one created most recently. Every access
     * locks on the list itself.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<AppCountListener> appCountListeners = new ArrayList<>();
    private Activity currentActivity;
    /**
     * Activities started but not yet stopped; it moves between 0 and 1 exactly when the app enters
     * or leaves the foreground.
     */
    private int startedCount;
    private boolean initialized;
    private boolean debugMode;
    /**
     * Guards registration so repeated setApplication calls do not add this object twice, which
     * would count every start and stop double.
     */
    private boolean callbacksRegistered;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static AppContext get() {
        return INSTANCE;
    }

    public static AppContext getActivityTracker() {
        return INSTANCE;
    }

    public void attachApplication(Application application) {
        setApplication(application);
    }

    public void setApplication(Application application) {
        this.application = application;
        // Only the first non-null application gets the callbacks registered; a later call replaces
        // the field but the callbacks stay on the first.
        if (application != null && !callbacksRegistered) {
            callbacksRegistered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Context getAppContext() {
        return application;
    }

    /** The top activity when there is one, else the application. */
    public Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : application;
    }

    public Activity getCurrentActivity() {
        // currentActivity is set on resume and kept through pause and stop; it is cleared only
        // when that activity is destroyed. The list's top entry is used when it is null.
        if (currentActivity != null) {
            return currentActivity;
        }
        return getTopActivity();
    }

    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public List<Activity> getActivities() {
        synchronized (activities) {
            // Returns a copy, so callers can iterate while activities are created or destroyed.
            return new ArrayList<>(activities);
        }
    }

    public int getActivityCount() {
        synchronized (activities) {
            return activities.size();
        }
    }

    public int getStartedActivityCount() {
        // Both getters return the same counter; it stays at 0 until the callbacks are registered.
        return startedCount;
    }

    public int getStartedCount() {
        return startedCount;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** Forgets the tracked activity state. */
    public void flush() {
        // Clears only the activity list and the current activity; the started count and the
        // listeners are kept.
        synchronized (activities) {
            activities.clear();
        }
        currentActivity = null;
    }

    public void resetState() {
        initialized = false;
    }

    /** Finishes every activity that is alive. */
    public void exit() {
        // Iterates over a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : getActivities()) {
            activity.finish();
        }
    }

    public void addStateListener(StateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addObserver(AppCountListener listener) {
        if (listener != null && !appCountListeners.contains(listener)) {
            appCountListeners.add(listener);
        }
    }

    /** Counts the installed user and system apps in the background and reports to listener. */
    public void addCallback(final AppCountListener listener) {
        // Does nothing until an application is set; the listener is then never called.
        if (listener == null || application == null) {
            return;
        }
        final Context context = application;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int user = 0;
                int system = 0;
                try {
                    // Any failure while querying the package manager leaves both counts at 0, and
                    // the listener is still called with 0 and 0.
                    List<ApplicationInfo> infos = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo info : infos) {
                        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            system++;
                        } else {
                            user++;
                        }
                    }
                } catch (Exception ignored) {
                }
                final AppCountInfo info = new AppCountInfo(user, system);
                // Posting to the main looper runs the listener on the UI thread, even though the
                // counting happened on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppCountChanged(info);
                    }
                });
            }
        }).start();
    }

    private void notifyState(int state) {
        // A copy is iterated, so a listener may add listeners while being notified.
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            // Removing first means a created activity appears once and always moves to the end of
            // the list.
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the 0-to-1 step reports the foreground. Moving from one activity to the next starts
        // the new one before the old one stops, so the count goes 1, 2, 1 and no notice is sent.
        if (startedCount == 1) {
            notifyState(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below 0 when a stop arrives for an activity whose
        // start happened before the callbacks were registered.
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                notifyState(0);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
        // Clearing the reference makes getCurrentActivity fall back to the list rather than return
        // the destroyed activity.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
