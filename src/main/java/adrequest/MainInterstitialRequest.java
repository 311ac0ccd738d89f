package adrequest;

import android.app.Activity;

/**
 * The interstitial shown when the splash hands over to the main screen.
 */
public class MainInterstitialRequest extends AdRequestBuilder {
    private boolean showLoading;

    public MainInterstitialRequest(Activity activity) {
        super(activity, "main");
    }

    public MainInterstitialRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    @Override
    public MainInterstitialRequest setCallback(Runnable callback) {
        super.setCallback(callback);
        return this;
    }
}
