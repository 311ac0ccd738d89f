package adrequest;

import android.app.Activity;

/**
 * A request to show an ad in an activity; the callback runs once the ad is closed or when no ad
 * is shown.
 */
public class AdRequestBuilder {
    protected final Activity activity;
    protected final String group;
    protected Runnable callback;
    protected int firstIndex;
    protected int interval;
    protected String place;
    protected int maxShowCount;

    public AdRequestBuilder(Activity activity, String group) {
        this.activity = activity;
        this.group = group;
    }

    /** A request of a group shown from one place of it (e.g. "video", "main"). */
    public AdRequestBuilder(Activity activity, String group, String place) {
        this(activity, group);
        this.place = place;
    }

    public AdRequestBuilder setShowInterval(int interval) {
        return setInterval(interval);
    }

    public AdRequestBuilder setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
        return this;
    }

    public AdRequestBuilder setMaxCount(int maxCount) {
        return setMaxShowCount(maxCount);
    }

    public AdRequestBuilder setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
        return this;
    }

    public AdRequestBuilder setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public AdRequestBuilder setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public Runnable getCallback() {
        return callback;
    }
}
