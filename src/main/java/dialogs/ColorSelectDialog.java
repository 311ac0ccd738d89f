/*
 * Presents four mutually exclusive options, saves the chosen index as the slide mode in
 * AppPreferences and reports the matching title string to a SelectionListener. ColorSelectView
 * holds the selection state and the option views, so the same content can run inside this dialog
 * or inside a fragment host. Each host overrides onShow to close itself. The view starts from the
 * stored slide mode, and clicking an option only moves the highlight. Only the OK button writes
 * the preference and calls the listener before closing; cancel closes without saving.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;

import app.res.IdRes;
import app.res.LayoutIds;

import slideshow.SlideshowController;

import ui.BaseDialog;
import ui.DialogPart;

public class ColorSelectDialog extends BaseDialog {

    public ColorSelectDialog(Context context, SelectionListener listener) {
        super(context);
        // The footer part closes this dialog through onShow, which the OK and cancel buttons call
        // after their own work.
        footer = new ColorSelectView(context, listener) {
            @Override
            public void onShow() {
                ColorSelectDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public interface SelectionListener {
        void onSelected(String title);
    }

    public static class ColorSelectView extends DialogPart {
        private final SelectionListener listener;
        /**
         * Index 0 to 3 of the highlighted option; it also indexes
         * SlideshowController.OPTION_TITLE_IDS when OK is pressed.
         */
        private int selectedIndex;
        private ColorImageView firstIcon;
        private ColorImageView secondIcon;
        private ColorImageView thirdIcon;
        private ColorImageView fourthIcon;

        public ColorSelectView(Context context, SelectionListener listener) {
            super(context);
            this.listener = listener;
            // Seeded from the stored slide mode, so reopening shows the saved choice.
            selectedIndex = AppPreferences.getInstance().getSlideMode();
        }

        /**
         * Clears all four icons first so that at most one stays selected; an index outside 0 to 3
         * leaves none highlighted. It needs createView to have run, because the icon fields are
         * null before that.
         */
        private void refreshSelection() {
            clearSelection();
            switch (selectedIndex) {
                case 0:
                    firstIcon.setSelected(true);
                    return;
                case 1:
                    secondIcon.setSelected(true);
                    return;
                case 2:
                    thirdIcon.setSelected(true);
                    return;
                case 3:
                    fourthIcon.setSelected(true);
                    return;
                default:
            }
        }

        private void clearSelection() {
            firstIcon.setSelected(false);
            secondIcon.setSelected(false);
            thirdIcon.setSelected(false);
            fourthIcon.setSelected(false);
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_color_select, null);
            ViewStyleHelper.applyStyle(view);
            view.findViewById(IdRes.option_first).setOnClickListener(this);
            view.findViewById(IdRes.option_second).setOnClickListener(this);
            view.findViewById(IdRes.option_third).setOnClickListener(this);
            view.findViewById(IdRes.option_fourth).setOnClickListener(this);
            view.findViewById(IdRes.dialog_ok).setOnClickListener(this);
            view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
            firstIcon = view.findViewById(IdRes.option_first_check);
            secondIcon = view.findViewById(IdRes.option_second_check);
            thirdIcon = view.findViewById(IdRes.option_third_check);
            fourthIcon = view.findViewById(IdRes.option_fourth_check);
            // Runs only after all four icon fields are assigned.
            refreshSelection();
            return view;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == IdRes.option_first) {
                selectedIndex = 0;
                refreshSelection();
                return;
            }
            if (id == IdRes.option_second) {
                selectedIndex = 1;
                refreshSelection();
                return;
            }
            if (id == IdRes.option_third) {
                selectedIndex = 2;
                refreshSelection();
                return;
            }
            if (id == IdRes.option_fourth) {
                selectedIndex = 3;
                refreshSelection();
                return;
            }
            if (id == IdRes.dialog_ok) {
                // Saves before notifying, so a listener that reads AppPreferences already sees the
                // new mode; for example, choosing the third option stores 2 and passes the title
                // at OPTION_TITLE_IDS[2].
                AppPreferences.getInstance().setSlideMode(selectedIndex);
                if (listener != null) {
                    listener.onSelected(context.getString(SlideshowController.OPTION_TITLE_IDS[selectedIndex]));
                }
                onShow();
                return;
            }
            if (id == IdRes.dialog_cancel) {
                onShow();
            }
        }
    }
}
