package ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.prisario.adv.RectangleAdsContainer;

/**
 * Banner agent that loads the medium rectangle size and reports type 3.
 */
public class RectangleAdAgent extends BannerAdAgent {

    protected RectangleAdAgent(Context context, String unitId, String showPosition) {
        super(context, unitId, showPosition);
    }

    @Override
    protected AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

    @Override
    public int getType() {
        return 3;
    }


    @Override
    protected void onReleaseRequested() {
        // Only a RectangleAdsContainer is released. Any other container is left untouched.
        if (container instanceof RectangleAdsContainer) {
            ((RectangleAdsContainer) container).release();
        }
    }

}
