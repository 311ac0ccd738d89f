/*
 * Inline gift view with a poster. For a false flag it inflates a bar with an icon, a title, a
 * styled open button and the poster scaled to the bitmap's proportions; for a true flag it hands
 * off to a plain SimpleGiftView for the same gift. Every tap dismisses the current display dialog,
 * and taps other than close also log the click and open the gift.
 */
package app.gift.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.gallery.view.square.SquareImageView;

import app.wall2.GiftDisplayDialog;
import app.wall.AppWallManager;
import app.prinolia.AppWallAnalytics;
import appwall.bitmap.AppWallBitmapLoader;

import resources.ColorIds;
import app.res.LayoutIds;
import resources.TagKeys;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

public class PosterGiftView extends BaseGiftDialogHelper implements View.OnClickListener {
    private Bitmap poster;

    /**
     * Built in the constructor so portrait requests never inflate the poster layout.
     */
    private SimpleGiftView simpleView;

    public PosterGiftView(Context context, GiftEntity gift, Bitmap poster) {
        super(context, gift);
        this.poster = poster;
        simpleView = new SimpleGiftView(context, gift);
    }

    @Override
    public View getView(boolean portrait) {
        // The argument here means orientation, not the base class's rebuild flag; the poster
        // layout is always requested with false.
        if (portrait) {
            return simpleView.getView(true);
        }
        return super.getView(false);
    }

    @Override
    protected View createView(boolean forceNew) {
        View layout = LayoutInflater.from(context).inflate(LayoutIds.appwall_layout_gift_bar_image, null);
        ImageView icon = layout.findViewById(TagKeys.gift_bar_icon);
        AppWallBitmapLoader.display(icon, gift.getIconPath());

        TextView title = layout.findViewById(TagKeys.gift_bar_title);
        title.setText(gift.getTitle());

        TextView openButton = layout.findViewById(TagKeys.gift_bar_action);
        ViewUtils.setBackground(openButton, DrawableUtils.createBackground(context.getResources().getColor(ColorIds.gift_bar_button_bg),
                0x33ffffff, DensityUtils.dpToPx(context, 3)));

        SquareImageView image = layout.findViewById(TagKeys.gift_bar_poster);
        image.setImageBitmap(poster);
        // The ratio is height over width, so a 600 by 300 bitmap gives 0.5; the width check avoids
        // dividing by zero.
        if (poster != null && poster.getWidth() > 0) {
            image.setRatio((float) poster.getHeight() / poster.getWidth());
        }

        openButton.setOnClickListener(this);
        image.setOnClickListener(this);
        icon.setOnClickListener(this);
        title.setOnClickListener(this);
        layout.findViewById(TagKeys.gift_bar_close).setOnClickListener(this);
        layout.findViewById(TagKeys.gift_container).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // Runs for every tap, including close, which does nothing further.
        GiftDisplayDialog.dismissCurrent();
        if (v.getId() != TagKeys.gift_bar_close) {
            AppWallAnalytics.logCount(v.getContext(), 0, 1);
            AppWallManager.getInstance().showGift(gift);
        }
    }
}
