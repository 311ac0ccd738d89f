/*
 * Shows a Google Mobile Ads banner inside a container view that callers set with setContainer.
 * Each load builds a new AdView that reports through the inherited listener. A successful load
 * shows the banner at once if a container is already set, and a failed load destroys the views. On
 * a close request, a BannerAdsContainer container is told the banner closed, and the agent itself
 * is not released.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prisario.adv.BannerAdsContainer;

import util.AppContext;
import util.Logger;
import adconfig.AppWallStats;

public class BannerAdAgent extends BaseAd {
    private AdView adView;

    private final int adWidth;

    protected ViewGroup container;

    /**
     * 构造函数，子类必须要重写
     *
     * @param context   上下文
     * @param groupName 广告别名
     * @param admobId   广告id
     */
    protected BannerAdAgent(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
        // The width in dp comes from the current activity's configuration, or from the passed
        // context when no activity is current.
        Context c = AppContext.getInstance().getCurrentActivity();
        if (c == null) {
            c = context;
        }
        adWidth = c.getResources().getConfiguration().screenWidthDp;
    }

    @Override
    protected boolean doShow(Activity context) {
        // An AdView that is already attached is not added again, and BaseAd.show then does not
        // mark the ad used; the activity argument is not read.
        if (container != null && adView != null && adView.getParent() == null) {
            container.removeAllViews();
            container.addView(adView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return true;
        }
        return false;
    }

    protected AdSize getAdSize() {
        int mode = AppWallStats.getBannerConfig().getMode();
        // Mode 1 gives the fixed standard banner size; any other mode gives an anchored adaptive
        // size for adWidth.
        if (mode == 1) {
            return AdSize.BANNER;
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void doLoad(String id) {
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(id);
        adView.setAdListener(listener);
        adView.loadAd(AppWallStats.getAdRequest());
        if (Logger.enabled) {
            Log.v("BannerAdAgent", "loadAdByOrder :" + this.toString());
        }
    }

    @Override
    protected void notifyLoaded(boolean loadSuccess) {
        super.notifyLoaded(loadSuccess);
        if (loadSuccess) {
            if (container != null) {
                // super.notifyLoaded has already moved a first load to STATE_LOADED, which show
                // requires.
                showNoActivity();
            }
        } else {
            // doRelease is called directly, so the state stays failed and the listeners remain
            // attached.
            doRelease();
        }
    }

    /**
     * Replaces the default release(), so a closed banner keeps its state and listeners until
     * release is called explicitly.
     */
    @Override
    protected void onReleaseRequested() {
        if (container instanceof BannerAdsContainer) {
            ((BannerAdsContainer) container).onBannerClosed();
        }
    }

    @Override
    protected void doRelease() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " mAdWidth: " + adWidth;
    }
}
