/*
 * Plain inline gift bar: inflates a layout with an icon, a title, the resolved details and an open
 * button on a generated background, all wired to one click handler. The base class builds it once
 * and caches it, and PosterGiftView also uses it as its portrait form. A tap always dismisses the
 * current display dialog; any tap other than close then logs the click and opens the gift.
 */
package app.gift.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import app.wall2.GiftDisplayDialog;
import app.wall.AppWallManager;
import app.prinolia.AppWallAnalytics;
import appwall.bitmap.AppWallBitmapLoader;

import resolver.ImageUrlResolver;
import resources.ColorIds;
import app.res.LayoutIds;
import resources.ResourceIds;
import resources.TagKeys;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

public class SimpleGiftView extends BaseGiftDialogHelper implements View.OnClickListener {

    public SimpleGiftView(Context context, GiftEntity gift) {
        super(context, gift);
    }

    @Override
    protected View createView(boolean forceNew) {
        // The flag is not read here; each call inflates a new layout with no parent.
        View layout = LayoutInflater.from(context).inflate(LayoutIds.appwall_layout_gift_bar, null);
        ImageView icon = layout.findViewById(TagKeys.gift_bar_icon);
        AppWallBitmapLoader.display(icon, gift.getIconPath());

        TextView title = layout.findViewById(TagKeys.gift_bar_title);
        title.setText(gift.getTitle());
        TextView detail = layout.findViewById(TagKeys.gift_bar_details);
        detail.setText(ImageUrlResolver.resolve(context, gift.getDetails(), ResourceIds.gift_window_detail));

        TextView openButton = layout.findViewById(TagKeys.gift_bar_action);
        // The background combines the themed button color, a translucent white with alpha 0x33 and
        // a 3dp size converted to pixels for this display.
        ViewUtils.setBackground(openButton, DrawableUtils.createBackground(context.getResources().getColor(ColorIds.gift_bar_button_bg),
                0x33ffffff, DensityUtils.dpToPx(context, 3)));
        openButton.setOnClickListener(this);
        icon.setOnClickListener(this);
        title.setOnClickListener(this);
        detail.setOnClickListener(this);
        layout.findViewById(TagKeys.gift_bar_close).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        GiftDisplayDialog.dismissCurrent();
        if (v.getId() != TagKeys.gift_bar_close) {
            AppWallAnalytics.logCount(v.getContext(), 0, 1);
            AppWallManager.getInstance().showGift(gift);
        }
    }

}
