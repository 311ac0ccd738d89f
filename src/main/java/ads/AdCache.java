package ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads loaded ahead of showing, one per ad request name (an id group of RequestBuilder). An ad is
 * handed out once, when it has loaded and is not expired.
 */
public class AdCache {
    private final Context context;
    private final Map<String, BaseAd> ads = new HashMap<>();

    public AdCache(Context context) {
        this.context = context;
    }

    /** The loaded ad of this request name, taken out of the cache; null when none is ready. */
    public synchronized BaseAd obtainAd(String requestName, String placement) {
        BaseAd ad = ads.get(requestName);
        if (ad == null || ad.getState() != BaseAd.STATE_LOADED || ad.isExpired()) {
            return null;
        }
        ads.remove(requestName);
        return ad;
    }

    /** Starts loading an ad of this request name unless one is loading or ready. */
    public synchronized void requestLoad(String requestName) {
        BaseAd ad = ads.get(requestName);
        if (ad != null && !ad.isExpired()) {
            return;
        }
        if (context == null) {
            return;
        }
        ad = BaseAd.createForId(context, requestName, null);
        if (ad != null) {
            ads.put(requestName, ad);
            ad.load();
        }
    }
}
