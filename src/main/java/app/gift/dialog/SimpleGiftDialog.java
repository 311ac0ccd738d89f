/*
 * Fills the plain gift dialog with an icon, a title and the resolved details text, using a
 * separate layout for portrait. Clicks on those views, the container, close and download all go to
 * GiftDialog's handler.
 */
package app.gift.dialog;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import appwall.bitmap.AppWallBitmapLoader;

import resolver.ImageUrlResolver;
import app.res.LayoutIds;
import resources.TagKeys;

public class SimpleGiftDialog extends GiftDialog {

    public SimpleGiftDialog(Activity activity, GiftEntity gift, boolean portrait) {
        super(activity, gift, portrait);
    }

    @Override
    public int getLayoutId() {
        if (portrait) {
            return LayoutIds.appwall_layout_gift_dialog_h;
        } else {
            return LayoutIds.appwall_layout_gift_dialog;
        }
    }

    @Override
    public void bindViews() {
        ImageView icon = this.activity.findViewById(TagKeys.gift_dialog_icon);
        TextView title = this.activity.findViewById(TagKeys.gift_dialog_title);
        TextView detail = this.activity.findViewById(TagKeys.gift_dialog_details);
        title.setText(this.gift.getTitle());
        // Details are resolved with only the activity as context, unlike the inline bar, which
        // also passes a resource id.
        detail.setText(ImageUrlResolver.resolve(this.activity, this.gift.getDetails()));
        AppWallBitmapLoader.display(icon, this.gift.getIconPath());
        icon.setOnClickListener(this);
        title.setOnClickListener(this);
        detail.setOnClickListener(this);
        // There is no poster view here, so there is one listener fewer than in the poster variant.
        this.activity.findViewById(TagKeys.gift_container).setOnClickListener(this);
        this.activity.findViewById(TagKeys.gift_dialog_close).setOnClickListener(this);
        this.activity.findViewById(TagKeys.gift_dialog_download).setOnClickListener(this);
    }
}
