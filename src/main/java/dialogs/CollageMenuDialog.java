/*
 * Collage menu dialog whose body is a CollageMenuView footer part, with the part's onShow hook
 * overridden to dismiss the dialog. createView inflates the menu, wires the three collage entries
 * and the slideshow entry to the part's onClick, and loads a promoted-app icon from the app wall
 * gift controller. Each click launches the matching screen and then calls onShow, which closes the
 * dialog.
 */
package dialogs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.ImageOperations;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;

import com.bumptech.glide.Glide;
import com.prisario.appwall.GiftEntity;
import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import theme.ThemeManager;

import ui.BaseDialog;
import ui.DialogPart;

import java.util.ArrayList;

import app.wall.AppWallManager;

public class CollageMenuDialog extends BaseDialog {

    public CollageMenuDialog(BActivity activity) {
        super(activity);
        // This anonymous override is what makes onShow close the dialog. Without it, a click would
        // start the target screen and leave the menu open.
        this.footer = new CollageMenuView(activity) {
            @Override
            public void onShow() {
                CollageMenuDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return this.footer.createView();
    }

    public static class CollageMenuView extends DialogPart {
        private ColorImageView giftImage;

        public CollageMenuView(BActivity activity) {
            super(activity);
        }

        /**
         * The selector lambda makes three separate passes over the list. A match in an earlier
         * pass wins even when an earlier list element would match a later rule. Returning null
         * leads to the default icon.
         */
        private void loadGiftImage() {
            // Prefer a video maker gift, then the editor, then the slideshow app
            GiftEntity giftEntity = AppWallManager.getInstance().getGiftController().selectGift(giftList -> {
                for (GiftEntity candidate : giftList) {
                    String giftName = candidate.getName();
                    if (giftName != null && giftName.contains("videomaker")) {
                        return candidate;
                    }
                }
                for (GiftEntity candidate : giftList) {
                    String giftName = candidate.getName();
                    if (giftName != null && giftName.contains("veditorMaker")) {
                        return candidate;
                    }
                }
                for (GiftEntity candidate : giftList) {
                    String giftPkg = candidate.getPackageName();
                    if (giftPkg != null && giftPkg.contains("photo.video.maker.music.slideshow")) {
                        return candidate;
                    }
                }
                return null;
            });
            // With no gift, or a gift whose icon URL is empty, the bundled slideshow icon is shown
            // with color tinting on, so it follows the theme.
            if (giftEntity == null || TextUtils.isEmpty(giftEntity.getIconUrl())) {
                this.giftImage.setColorEnabled(true);
                this.giftImage.setImageResource(DrawableRes.ic_slideshow_default);
                return;
            }
            // Tinting is turned off for the remote icon so the theme color does not recolor the
            // downloaded image. The default icon is the placeholder while Glide loads.
            this.giftImage.setColorEnabled(false);
            Glide.with(this.context).load(giftEntity.getIconUrl()).placeholder(DrawableRes.ic_slideshow_default).into(this.giftImage);
        }

        @Override
        public View createView() {
            View contentView = LayoutInflater.from(this.context).inflate(StringIds.dialog_collage_menu, null);
            ColorLinearLayout pickingEntry = contentView.findViewById(IdRes.collage_picking);
            ColorLinearLayout layoutEntry = contentView.findViewById(IdRes.collage_layout);
            ColorLinearLayout freestyleEntry = contentView.findViewById(IdRes.collage_freestyle);

            pickingEntry.setOnClickListener(this);
            layoutEntry.setOnClickListener(this);
            freestyleEntry.setOnClickListener(this);
            this.giftImage = contentView.findViewById(IdRes.slideshow_icon);
            contentView.findViewById(IdRes.slideshow_entry).setOnClickListener(this);
            // In dark themes the three collage entries drop their color treatment. The slideshow
            // entry is left as it is.
            if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
                pickingEntry.setColorEnabled(false);
                layoutEntry.setColorEnabled(false);
                freestyleEntry.setColorEnabled(false);
            }
            loadGiftImage();
            return contentView;
        }

        /**
         * Layout and freestyle start with empty lists, so the started screen handles image choice.
         * onShow runs after every click, including one whose id matches no branch.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes.collage_picking) {
                CollageSelectActivity.startPicking((BaseActivity) context);
            } else if (v.getId() == IdRes.collage_layout) {
                CollageSelectActivity.startCollage((BaseActivity) context, new ArrayList<>());
            } else if (v.getId() == IdRes.collage_freestyle) {
                CollageSelectActivity.startFreestyle((BaseActivity) context, new ArrayList<>());
            } else if (v.getId() == IdRes.slideshow_entry) {
                ImageOperations.openSlideshowMaker((BaseActivity) context);
            }
            onShow();
        }
    }
}
