/*
 * Banner agent variant that requests the medium-rectangle ad size and reports type 3. On a release
 * request it hands cleanup to its container, but only when that container is a
 * RectangleAdsContainer.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.prisario.adv.RectangleAdsContainer;

public class RectangleAdAgent extends BannerAdAgent {

    protected RectangleAdAgent(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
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
        if (container instanceof RectangleAdsContainer) {
            ((RectangleAdsContainer) container).release();
        }
    }

}
