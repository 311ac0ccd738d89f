/*
 * Chooser with three options, whose selected index is read from and saved to VideoSettings' loop
 * type. Tapping an option only moves the highlight. OK saves the index, passes the matching string
 * from VideoOverlayView.speedLabelIds to the listener, and then calls onShow. Close calls onShow
 * without saving. Both hosts in the document override onShow to dismiss themselves.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import ui.BaseDialog;
import ui.DialogPart;

import videoplayer.VideoSettings;

public class ColorPickerPopup extends BaseDialog {


    public ColorPickerPopup(Context context, ColorSelectListener listener) {
        super(context);
        // The anonymous override turns the part's onShow into dismissal of this popup.
        footer = new ThemeColorView(context, listener) {
            @Override
            public void onShow() {
                ColorPickerPopup.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }


    public static class ThemeColorView extends DialogPart {
        private final ColorSelectListener listener;
        /**
         * Meant to hold 0, 1 or 2. A stored loop type outside that range leaves no option
         * highlighted, because the switch in updateSelection has no default.
         */
        private int selectedIndex;

        public ThemeColorView(Context context, ColorSelectListener listener) {
            super(context);
            this.listener = listener;
            this.selectedIndex = VideoSettings.getInstance().getLoopType();
        }

        private ColorImageView firstColorView, secondColorView, thirdColorView;

        /**
         * Clears all three icons, then highlights the one matching selectedIndex. The icon fields
         * are only set in createView, so this must not run before createView.
         */
        private void updateSelection() {
            clearSelection();
            switch (selectedIndex) {
                case 0:
                    firstColorView.setSelected(true);
                    firstColorView.setColorEnabled(true);
                    break;
                case 1:
                    secondColorView.setSelected(true);
                    secondColorView.setColorEnabled(true);
                    break;
                case 2:
                    thirdColorView.setSelected(true);
                    thirdColorView.setColorEnabled(true);
                    break;
            }

        }

        private void clearSelection() {
            firstColorView.setSelected(false);
            secondColorView.setSelected(false);
            thirdColorView.setSelected(false);
            firstColorView.setColorEnabled(false);
            secondColorView.setColorEnabled(false);
            thirdColorView.setColorEnabled(false);
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(StringIds.dialog_options, null);
            ViewStyleHelper.applyStyle(view);
            // The part itself handles clicks for the option rows and both buttons.
            view.findViewById(IdRes.option_first).setOnClickListener(this);
            view.findViewById(IdRes.option_second).setOnClickListener(this);
            view.findViewById(IdRes.option_third).setOnClickListener(this);
            view.findViewById(IdRes.dialog_ok).setOnClickListener(this);
            view.findViewById(IdRes.dialog_close).setOnClickListener(this);
            firstColorView = view.findViewById(IdRes.option_first_icon);
            secondColorView =view.findViewById(IdRes.option_second_icon);
            thirdColorView = view.findViewById(IdRes.option_third_icon);
            // Runs after the three icon fields are assigned, so the stored choice shows as soon as
            // the view appears.
            updateSelection();
            return view;
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.option_first) {
                selectedIndex = 0;
                updateSelection();
            } else if (id == IdRes.option_second) {
                selectedIndex = 1;
                updateSelection();
            } else if (id == IdRes.option_third) {
                selectedIndex = 2;
                updateSelection();
            } else if (id == IdRes.dialog_ok) {
                // The index is saved before the listener is told. The listener's string is looked
                // up by the same index in speedLabelIds.
                VideoSettings.getInstance().setLoopType(selectedIndex);
                if (listener != null) {
                    listener.onColorSelected(context.getString(VideoOverlayView.speedLabelIds[selectedIndex]));
                }
                onShow();

            } else if (id == IdRes.dialog_close) {
                // Closes without writing, so any option tapped since opening is discarded.
                onShow();
            }
        }
    }




    public interface ColorSelectListener {
        void onColorSelected(String mode);
    }


}
