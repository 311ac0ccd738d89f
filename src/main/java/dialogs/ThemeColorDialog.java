/*
 * Dialog whose footer part shows six options with check marks and saves the chosen index.
 * ThemeColorView starts from the stored index and moves the check mark on item clicks without
 * saving. On confirm it writes the index back, reports the entry's title to the ColorListener and
 * closes through onShow; cancel closes without saving. The dialog and ThemeColorFragment each
 * override onShow to dismiss their own container.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.module.theme.view.ColorImageView;

import slideshow.SlideshowController;

import ui.BaseDialog;
import ui.DialogPart;

/**
 * This dialog edits the slide animation type stored in AppPreferences. The
 * footer part builds the whole content.
 */
public class ThemeColorDialog extends BaseDialog {

    public ThemeColorDialog(Context context, ColorListener listener) {
        super(context);
        // Overriding onShow here is what lets the part's confirm and cancel buttons close this
        // dialog.
        footer = new ThemeColorView(context, listener) {
            @Override
            public void onShow() {
                ThemeColorDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return this.footer.createView();
    }

    /**
     * Receives the title string of the chosen entry, not its index.
     */
    public interface ColorListener {
        void onColorPicked(String themeName);
    }

    public static class ThemeColorView extends DialogPart {
        private ColorImageView colorView0;
        private ColorImageView colorView1;
        private ColorImageView colorView2;
        private ColorImageView colorView3;
        private ColorImageView colorView4;
        private ColorImageView colorView5;
        private final ColorListener listener;
        /**
         * Read once from preferences when the part is constructed. Clicks change only this field
         * until confirm saves it.
         */
        private int selectedIndex;

        public ThemeColorView(Context context, ColorListener listener) {
            super(context);
            this.listener = listener;
            selectedIndex = AppPreferences.getInstance().getSlideAnimType();
        }

        /**
         * Clearing first means at most one check mark is shown, and an index outside 0 to 5 leaves
         * none checked. It uses the check views, so it works only after createView has found them.
         */
        private void updateSelection() {
            clearSelection();
            switch (selectedIndex) {
                case 0:
                    colorView0.setSelected(true);
                    break;
                case 1:
                    colorView1.setSelected(true);
                    break;
                case 2:
                    colorView2.setSelected(true);
                    break;
                case 3:
                    colorView3.setSelected(true);
                    break;
                case 4:
                    colorView4.setSelected(true);
                    break;
                case 5:
                    colorView5.setSelected(true);
                    break;
                default:
                    return;
            }
        }

        private void clearSelection() {
            colorView0.setSelected(false);
            colorView1.setSelected(false);
            colorView2.setSelected(false);
            colorView3.setSelected(false);
            colorView4.setSelected(false);
            colorView5.setSelected(false);
        }

        @Override
        public View createView() {
            View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_slide_mode, null);
            ViewStyleHelper.applyStyle(contentView);
            contentView.findViewById(IdRes.mode_item_0).setOnClickListener(this);
            contentView.findViewById(IdRes.mode_item_1).setOnClickListener(this);
            contentView.findViewById(IdRes.mode_item_2).setOnClickListener(this);
            contentView.findViewById(IdRes.mode_item_3).setOnClickListener(this);
            contentView.findViewById(IdRes.mode_item_4).setOnClickListener(this);
            contentView.findViewById(IdRes.mode_item_5).setOnClickListener(this);
            contentView.findViewById(IdRes.dialog_ok).setOnClickListener(this);
            contentView.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
            // The check views are found after the listeners are set but before updateSelection,
            // which needs all six.
            colorView0 = contentView.findViewById(IdRes.mode_check_0);
            colorView1 = contentView.findViewById(IdRes.mode_check_1);
            colorView2 = contentView.findViewById(IdRes.mode_check_2);
            colorView3 = contentView.findViewById(IdRes.mode_check_3);
            colorView4 = contentView.findViewById(IdRes.mode_check_4);
            colorView5 = contentView.findViewById(IdRes.mode_check_5);
            updateSelection();
            return contentView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.mode_item_0) {
                selectedIndex = 0;
                updateSelection();
            } else if (id == IdRes.mode_item_1) {
                selectedIndex = 1;
                updateSelection();
            } else if (id == IdRes.mode_item_2) {
                selectedIndex = 2;
                updateSelection();
            } else if (id == IdRes.mode_item_3) {
                selectedIndex = 3;
                updateSelection();
            } else if (id == IdRes.mode_item_4) {
                selectedIndex = 4;
                updateSelection();
            } else if (id == IdRes.mode_item_5) {
                selectedIndex = 5;
                updateSelection();
            } else if (id == IdRes.dialog_ok) {
                // The index is saved before the listener runs, so the listener sees the new stored
                // value. The title comes from SlideshowController.MODE_TITLE_IDS, so the index
                // must be within that array.
                AppPreferences.getInstance().setSlideAnimType(selectedIndex);
                if (this.listener != null) {
                    this.listener.onColorPicked(context.getString(SlideshowController.MODE_TITLE_IDS[selectedIndex]));
                }
                // onShow is the close hook. The anonymous subclasses in the dialog and in the
                // fragment make it dismiss.
                onShow();
            } else if (id == IdRes.dialog_cancel) {
                onShow();
            }
        }
    }
}
