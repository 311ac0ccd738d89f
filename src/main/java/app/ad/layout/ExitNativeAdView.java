/*
 * Builds exit-dialog content holding one native ad, inflated through AdManager for the given
 * placement into the layout's ad container. The view is built once by the base class, and each
 * getView call then passes force to ViewUtils.applyState on the ad's inner layout.
 */
package app.ad.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ads.AdManager;
import app.res.LayoutIds;
import resources.TagKeys;

import util.ViewUtils;

/**
 * Exit dialog content that shows only a native ad.
 */
public class ExitNativeAdView extends BaseAdView2 {

    private View adView;
    private String placement;

    public ExitNativeAdView(Context context, String placement) {
        super(context);
        this.placement = placement;
    }

    @Override
    public View getView(boolean force) {
        View view = super.getView(force);
        // adView stays null when createView got no ad, so this step is skipped and the container
        // stays empty.
        if (adView != null) {
            ViewUtils.applyState(adView, force);
        }
        return view;
    }

    @Override
    protected View createView(LayoutInflater inflater, boolean force) {
        View view = inflater.inflate(LayoutIds.exitAd, null);
        FrameLayout frameLayout = view.findViewById(TagKeys.adContainer);
        View ad = AdManager.getInstance().inflateNativeAd(placement, "exit_native_ad", LayoutIds.nativeAd);
        if (ad != null) {
            adView = ad.findViewById(TagKeys.nativeAdLayout);
            // The ad fills the container's width and sets its own height.
            frameLayout.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
}
