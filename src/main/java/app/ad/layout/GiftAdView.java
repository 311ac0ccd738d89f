/*
 * Builds exit-dialog content that pairs a gift card with a native ad inflated for the placement.
 * The card is filled once from the GiftEntity's icon, title and description, and a tap on it asks
 * AppWallManager to show that gift. The base class builds the view only once. Each getView call
 * then passes force to ViewUtils.applyState, for the ad layout and for the gift layout, each only
 * when it is present.
 */
package app.ad.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.dialog.layout.AdmobNativeLayout;
import com.prisario.appwall.GiftEntity;

import app.wall.AppWallManager;
import appwall.bitmap.AppWallBitmapLoader;

import ads.AdManager;
import app.res.LayoutIds;
import resources.TagKeys;

import util.ViewUtils;

/**
 * Exit dialog content that shows a gift entry together with a native ad.
 */
public class GiftAdView extends BaseAdView2 implements View.OnClickListener {

    private AdmobNativeLayout adView;
    private ViewGroup giftView;
    private String placement;
    /**
     * Set at construction and dereferenced in createView and onClick, so it must be non-null
     * before the first getView call.
     */
    private final GiftEntity gift;

    public GiftAdView(Context context, String placement, GiftEntity gift) {
        super(context);
        this.placement = placement;
        this.gift = gift;
    }

    @Override
    protected View createView(LayoutInflater inflater, boolean force) {
        View view = inflater.inflate(LayoutIds.exitGiftAd, null);
        giftView = view.findViewById(TagKeys.giftLayout);
        // The listener sits on the whole gift layout rather than on the icon or text views inside
        // it.
        giftView.setOnClickListener(this);
        ImageView imageView = giftView.findViewById(TagKeys.giftIcon);
        TextView tvTitle = giftView.findViewById(TagKeys.giftTitle);
        TextView tvContent = giftView.findViewById(TagKeys.giftDetails);
        AppWallBitmapLoader.display(imageView, gift.getIconPath());
        tvTitle.setText(gift.getTitle());
        tvContent.setText(gift.getDescription());

        FrameLayout frameLayout = view.findViewById(TagKeys.adContainer);
        View nativeAdView = AdManager.getInstance().inflateNativeAd(placement, "exit_native_ad", LayoutIds.nativeAd);
        // With no ad the container stays empty while the gift card is still shown.
        if (nativeAdView != null) {
            adView = nativeAdView.findViewById(TagKeys.nativeAdLayout);
            frameLayout.addView(nativeAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showGift(this.gift);
    }

    @Override
    public View getView(boolean force) {
        View view = super.getView(force);
        if (adView != null) {
            ViewUtils.applyState(adView, force);
        }
        if (giftView != null) {
            ViewUtils.applyState(giftView, force);
        }
        return view;
    }

}
