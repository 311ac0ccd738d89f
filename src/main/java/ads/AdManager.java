package ads;

import android.view.View;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import adrequest.AdRequestBuilder;
import advert.AdConfigBuilder;

/**
 * Shows the app's ads by type name. The Mobile Ads SDK is a stand-in in this build and never
 * loads an ad, so every request goes straight to its callback, as when an ad fails to load.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    private Context context;
    private AdConfigBuilder config;
    private boolean started;
    private boolean debug;
    private boolean enterAdHidden;
    private boolean openedExternally;
    private AdCache adCache;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context, AdConfigBuilder config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** The ads loaded ahead of showing (the app-open ad on return to the app). */
    public synchronized AdCache getAdCache() {
        if (adCache == null) {
            adCache = new AdCache(context);
        }
        return adCache;
    }

    public void enableDebug() {
        debug = true;
    }

    public void startAds() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void dispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    /** Shows the ad of this type if one is loaded; none is, so the callback runs now. */
    public void showAd(String type, AdRequestBuilder request) {
        if (request != null && request.getCallback() != null) {
            request.getCallback().run();
        }
    }

    /** Same as showAd (the gallery's AdHelper name). */
    public void show(String type, AdRequestBuilder request) {
        showAd(type, request);
    }

    /** Same as isOpenedExternally / setOpenedExternally (the gallery's AdHelper names). */
    public boolean isExternalLaunch() {
        return isOpenedExternally();
    }

    public void setExternalLaunch(boolean externalLaunch) {
        setOpenedExternally(externalLaunch);
    }

    /** Shows the app-open ad if one is loaded; none is, so the callback runs now. */
    public void showEnterAd(Activity activity, Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    /** Whether the app was opened from another app (a VIEW, MUSIC_PLAYER or SEND intent). */
    public boolean isOpenedExternally() {
        return openedExternally;
    }

    public void setOpenedExternally(boolean openedExternally) {
        this.openedExternally = openedExternally;
    }

    public boolean isEnterAdHidden() {
        return enterAdHidden;
    }

    public void setEnterAdHidden(boolean hidden) {
        this.enterAdHidden = hidden;
    }

    /**
     * The loaded native ad of this placement inflated into the layout, or null when none is
     * loaded; none ever is in this build, so callers show their content without an ad.
     */
    public View inflateNativeAd(String placement, String key, int layoutId) {
        return null;
    }
}
