/*
 * Decides from app-wide lifecycle events when to show a cached app-open ad over an activity. Each
 * activity is tracked by its hashCode in visibleActivities. A type 3 event tries a show only for
 * an activity whose entry is true. Before showAppOpenAd runs, the time since the previous handled
 * event is checked against the show config, together with the full-screen flag, the gift dialog
 * and the configured condition. A pending show is kept as a Runnable tagged on the decor view, so
 * later events can cancel it.
 */
package ads;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;

import app.wall2.GiftDisplayDialog;
import ads.AdManager;
import resources.TagKeys;
import tracking.ActivityTracker;
import tracking.WindowCleaner;
import util.AppContext;
import util.Logger;
import adconfig.AppWallStats;

/**
 * 应用回到前台广告展示逻辑
 */
public class AppOpenLifecycleCallbacks implements AppContext.LifecycleListener {
    /**
     * Type 1 events store false for the source and type 5 events store true; keys never stored
     * read as false, so those sources never trigger a show.
     */
    private final SparseBooleanArray visibleActivities = new SparseBooleanArray();

    private long lastResumeTime;

    @Override
    public void onLifecycleEvent(AppContext.LifecycleEvent event) {
        switch (event.getType()) {
            case 1:
                lastResumeTime = SystemClock.elapsedRealtime();
                visibleActivities.put(event.getSource().hashCode(), false);
                AppWallStats.onAppStarted();
                break;
            case 3:
                AppWallStats.onAppResumed();
                long currentTime = SystemClock.elapsedRealtime();
                if (visibleActivities.get(event.getSource().hashCode(), false)) {
                    Activity activity = (Activity) event.getSource();
                    // Every handled event except type 6 resets lastResumeTime, so the interval is
                    // the gap since the last such event: type 5 at 100000 ms and type 3 at 130000
                    // ms give 30000 ms.
                    long interval = currentTime - lastResumeTime;
                    // 如果有全屏广告正在显示，则不展示AppOpen广告
                    if (!AppWallStats.isFullScreenShowing() && !GiftDisplayDialog.isDialogShowing() && AppWallStats.getShowConfig().isIntervalPassed(interval) && AppWallStats.getShowConfig().getCondition().canShow(activity)) {
                        showAppOpenAd(activity);
                    }
                }
                lastResumeTime = currentTime;
                break;
            case 4:
                // Cancels any retry loop that is still waiting for this activity's window.
                clearDecorTag((Activity) event.getSource());
                lastResumeTime = SystemClock.elapsedRealtime();
                break;
            case 5:
                visibleActivities.put(event.getSource().hashCode(), true);
                lastResumeTime = SystemClock.elapsedRealtime();
                break;
            case 6:
                Activity activity = (Activity) event.getSource();
                visibleActivities.delete(activity.hashCode());
                ActivityTracker.untrack(activity);
                WindowCleaner.onActivityDestroyed(activity);
        }
    }

    private void clearDecorTag(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Object tag = view.getTag(TagKeys.APP_OPEN_RUNNABLE_TAG);
        if (tag != null) {
            view.removeCallbacks((Runnable) tag);
            view.setTag(TagKeys.APP_OPEN_RUNNABLE_TAG, null);
        }
    }

    private void showAppOpenAd(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Object tag = view.getTag(TagKeys.APP_OPEN_RUNNABLE_TAG);
        if (tag != null) {
            Runnable r = (Runnable) tag;
            view.removeCallbacks(r);
            view.setTag(TagKeys.APP_OPEN_RUNNABLE_TAG, null);
        }
        // When no ad is cached, a load is requested and nothing is shown this time.
        BaseAd ad = AdManager.getInstance().getAdCache().obtainAd("ADMOB_APP_OPEN", "normal_app_open_ad");
        if (ad == null) {
            AdManager.getInstance().getAdCache().requestLoad("ADMOB_APP_OPEN");
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // Drops any other queued run of this same Runnable, so only one attempt is pending
                // at a time.
                view.removeCallbacks(this);
                if (AppOpenAdAgent.isWindowVisible(activity)) {
                    view.setTag(TagKeys.APP_OPEN_RUNNABLE_TAG, null);
                    ad.show(activity);
                } else {
                    if (Logger.enabled) {
                        Log.e("AdvManager", "AppOpenAd open failed because of window not visible, try again 500 ms later.");
                    }
                    // Storing itself in the tag lets type 4 handling or the next showAppOpenAd
                    // cancel the 300 ms retry, which otherwise repeats until the window is
                    // visible.
                    view.setTag(TagKeys.APP_OPEN_RUNNABLE_TAG, this);
                    view.postDelayed(this, 300);
                }
            }
        });
    }

}
