package nativead;

import android.app.Activity;

import adkit.AdViewOptions;

/**
 * A dialog that shows a native ad. No native ad is ever loaded in this build (the Mobile Ads SDK
 * is a stand-in), so the result is reported at once as "no ad, not shown".
 */
public class NativeAdDialog {

    public interface ResultListener {
        void onResult(boolean isAd, boolean isSuccess);
    }

    public static void show(Activity activity, AdViewOptions options, boolean cancelable, boolean exit, ResultListener listener) {
        if (listener != null) {
            listener.onResult(false, false);
        }
    }
}
