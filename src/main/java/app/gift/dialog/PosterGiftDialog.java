/*
 * Fills the poster variant of the gift dialog with an icon, a title, the details text and an
 * already-decoded poster, and wires all of these, plus close, download and the container, to the
 * shared click handler. When not in portrait, it also tunes the poster's weight, margins and the
 * details text size from the screen's height-to-width ratio. Portrait and landscape use separate
 * layout resources.
 */
package app.gift.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.GiftPosterView;

import appwall.bitmap.AppWallBitmapLoader;

import resolver.ImageUrlResolver;
import app.res.LayoutIds;
import resources.TagKeys;

import app.util2.DensityUtils;
import util.ScreenUtils;

public class PosterGiftDialog extends GiftDialog {
    /**
     * Comes from GiftDialog.create, which passes it only after a non-null load.
     */
    private Bitmap poster;

    public PosterGiftDialog(Activity activity, GiftEntity gift, boolean portrait, Bitmap poster) {
        super(activity, gift, portrait);
        this.poster = poster;
    }

    @Override
    public int getLayoutId() {
        if (portrait) {
            return LayoutIds.appwall_layout_gift_dialog_image_h;
        } else {
            return LayoutIds.appwall_layout_gift_dialog_image;
        }
    }

    /**
     * Does nothing in portrait or when either screen dimension is zero or negative. Missing layout
     * params are replaced with full-width, zero-height params so that the weight sets the height.
     */
    private void adjustTextLayout(View poster, TextView textView) {
        if (portrait) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) poster.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        }

        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        if (width <= 0 || height <= 0) {
            return;
        }
        // Example: 1080 by 1920 gives 1.777, below 1.78, so weight 100, a 12dp top margin, 1.2
        // spacing and 14sp text. 1080 by 2340 gives 2.17 and takes the last branch: weight 20,
        // 4dp, 1.4 and 15sp.
        float aspectRatio = height / (float) width;
        float lineSpacingMulti;
        int textSize;

        if (aspectRatio < 1.67f) {
            params.weight = 100;
            params.topMargin = DensityUtils.dpToPx(activity, 8);
            lineSpacingMulti = 1.1f;
            textSize = 13;
        } else if (aspectRatio < 1.78f) {
            params.weight = 100;
            params.topMargin = DensityUtils.dpToPx(activity, 12);
            lineSpacingMulti = 1.2f;
            textSize = 14;
        } else if (aspectRatio < 2f) {
            params.weight = 30;
            params.topMargin = DensityUtils.dpToPx(activity, 16);
            lineSpacingMulti = 1.3f;
            textSize = 14;
        } else {
            params.weight = 20;
            params.topMargin = DensityUtils.dpToPx(activity, 4);
            lineSpacingMulti = 1.4f;
            textSize = 15;
        }
        textView.setLineSpacing(textView.getLineSpacingExtra(), lineSpacingMulti);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // getTextSize returns pixels once the sp size above is applied, so the bottom margin is
        // the top margin minus one text height. It is negative whenever the text is taller than
        // the margin.
        params.bottomMargin = (int) (params.topMargin - textView.getTextSize());
        poster.setLayoutParams(params);
    }

    @Override
    public void bindViews() {
        ImageView icon = this.activity.findViewById(TagKeys.gift_dialog_icon);
        GiftPosterView image = this.activity.findViewById(TagKeys.gift_dialog_poster);
        image.setImageBitmap(poster);
        TextView title = this.activity.findViewById(TagKeys.gift_dialog_title);
        TextView detail = this.activity.findViewById(TagKeys.gift_dialog_details);
        title.setText(this.gift.getTitle());
        detail.setText(ImageUrlResolver.resolve(this.activity, this.gift.getDetails()));
        // Runs before the spacing set below, so the multiplier chosen there is replaced; its text
        // size, weight and margins remain.
        adjustTextLayout(image, detail);

        // Landscape screens at least 360dp wide get 1.4 spacing and all others get 1, keeping the
        // current extra spacing in both cases.
        if (ScreenUtils.getScreenWidthDp(activity) >= 360 && !portrait) {
            detail.setLineSpacing(detail.getLineSpacingExtra(), 1.4f);
        } else {
            detail.setLineSpacing(detail.getLineSpacingExtra(), 1);
        }

        AppWallBitmapLoader.display(icon, this.gift.getIconPath());
        icon.setOnClickListener(this);
        title.setOnClickListener(this);
        detail.setOnClickListener(this);
        this.activity.findViewById(TagKeys.gift_dialog_close).setOnClickListener(this);
        this.activity.findViewById(TagKeys.gift_container).setOnClickListener(this);
        this.activity.findViewById(TagKeys.gift_dialog_download).setOnClickListener(this);
        this.activity.findViewById(TagKeys.gift_dialog_poster).setOnClickListener(this);
    }
}
