/*
 * Builds an exit-list item for one gift. Icon, title and description are bound once when the view
 * is created, while the large poster is rebound on every getView call. Taps on the icon, title,
 * description, action view, item root and a shown poster all go to AppWallManager.showGift. When
 * bindImage shows nothing, the poster view is hidden, and tvContent is passed to
 * ViewUtils.applyState with force.
 */
package app.ad.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.gallery.view.square.SquareImageView;

import app.wall.AppWallManager;
import appwall.bitmap.AppWallBitmapLoader;

import app.res.LayoutIds;
import resources.TagKeys;

import util.ViewUtils;

public class GiftItemView extends BaseAdView2 implements View.OnClickListener {
    private final GiftEntity gift;
    private SquareImageView imageView;
    private TextView tvContent;

    public GiftItemView(Context context, GiftEntity gift) {
        super(context);
        this.gift = gift;
    }

    // Shows the gift's large image when one is loaded; returns false when nothing was shown.
    private boolean bindImage(SquareImageView imageView, boolean force) {
        // A true force skips the poster; so do a null url, gift.isPosterEnabled() returning false, and a bitmap
        // that is null or zero pixels wide.
        if (!force) {
            String url = gift.getPosterPath();
            if (url != null && gift.isPosterEnabled()) {
                Bitmap src = AppWallBitmapLoader.load(url);
                if (src != null && src.getWidth() > 0) {
                    imageView.setImageBitmap(src);
                    imageView.setRatio(0.5f);
                    // The poster gets its click listener only here, so a poster that was never
                    // shown has none.
                    imageView.setOnClickListener(this);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected View createView(LayoutInflater inflater, boolean force) {
        // imageView and tvContent are kept in fields because getView reads them again after
        // creation.
        View view = inflater.inflate(LayoutIds.exitGift, null);
        imageView = view.findViewById(TagKeys.giftPoster);
        ImageView imageIcon = view.findViewById(TagKeys.giftIcon);
        TextView tvTitle = view.findViewById(TagKeys.giftTitle);
        tvContent = view.findViewById(TagKeys.giftDetails);
        AppWallBitmapLoader.display(imageIcon, gift.getIconPath());
        tvTitle.setText(gift.getTitle());
        tvContent.setText(gift.getDescription());

        imageIcon.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvContent.setOnClickListener(this);
        view.findViewById(TagKeys.giftAction).setOnClickListener(this);
        view.findViewById(TagKeys.giftItem).setOnClickListener(this);

        return view;
    }

    @Override
    public View getView(boolean force) {
        View view = super.getView(force);
        // This runs on every call, even when the view is cached, so a later call with force true
        // hides a poster that an earlier call showed. Nothing here makes it visible again, even if
        // bindImage later succeeds.
        if (!bindImage(imageView, force)) {
            imageView.setVisibility(View.GONE);
        }
        if (tvContent != null) {
            ViewUtils.applyState(tvContent, force);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showGift(gift);
    }
}
