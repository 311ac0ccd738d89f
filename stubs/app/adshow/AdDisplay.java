package app.adshow;

import android.app.Activity;

import advert.AdConfigBuilder;

/**
 * Stand-in for the ad library's full-screen ad display: no ad ever loads, so the callback is told
 * at once that nothing was shown and nothing clicked.
 */
public class AdDisplay {

    public interface Callback {
        void onResult(boolean adShow, boolean isClick);
    }

    public static void show(Activity activity, AdConfigBuilder config, boolean force, boolean exit, Callback callback) {
        if (callback != null) {
            callback.onResult(false, false);
        }
    }
}
