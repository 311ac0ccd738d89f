/*
 * Lets the user pick one of three options by index, saves the index in SettingsManager, and passes
 * the option's display name to an OnOptionSelectedListener. OptionListPanel holds the state and
 * handles clicks; this dialog and OptionListFragment each wrap it and turn its onShow call into a
 * dismiss. The index is loaded once when the panel is constructed and written back only on
 * confirm.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.module.theme.view.ColorImageView;

import filter.FilterLoader;
import filter.SettingsManager;

import ui.BaseDialog;
import ui.DialogPart;

public class OptionListDialog extends BaseDialog {


    public OptionListDialog(Context context, OnOptionSelectedListener listener) {
        super(context);
        footer = new OptionListPanel(context, listener) {
            @Override
            public void onShow() {
                OptionListDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    public static class OptionListPanel extends DialogPart {
        private final OnOptionSelectedListener listener;
        /**
         * Pending index, expected to be 0-2. The initial 0 is replaced by the stored index in the
         * constructor.
         */
        private int selectedIndex = 0;

        private ColorImageView option0View;
        private ColorImageView option1View;
        private ColorImageView option2View;

        public OptionListPanel(Context context, OnOptionSelectedListener listener) {
            super(context);
            this.listener = listener;
            // Read before createView runs, so the first updateSelection already shows the stored
            // choice.
            selectedIndex = SettingsManager.getInstance().getSelectedIndex();
        }

        /**
         * A stored index other than 0, 1 or 2 leaves all three rows unmarked.
         */
        private void updateSelection() {
            clearSelection();
            switch (selectedIndex) {
                case 0:
                    option0View.setSelected(true);
                    break;
                case 1:
                    option1View.setSelected(true);
                    break;
                case 2:
                    option2View.setSelected(true);
                    break;
            }
        }

        private void clearSelection() {
            option0View.setSelected(false);
            option1View.setSelected(false);
            option2View.setSelected(false);
        }


        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(StringIds.dialog_option_list, null);
            ViewStyleHelper.applyStyle(view);
            view.findViewById(IdRes.option_0_layout).setOnClickListener(this);
            view.findViewById(IdRes.option_1_layout).setOnClickListener(this);
            view.findViewById(IdRes.option_2_layout).setOnClickListener(this);
            view.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
            view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);


            option0View = view.findViewById(IdRes.option_0_image);
            option1View = view.findViewById(IdRes.option_1_image);
            option2View = view.findViewById(IdRes.option_2_image);
            updateSelection();
            return view;
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.option_0_layout) {
                selectedIndex = (0);
                updateSelection();
            } else if (id == IdRes.option_1_layout) {
                selectedIndex = (1);
                updateSelection();
            } else if (id == IdRes.option_2_layout) {
                selectedIndex = (2);
                updateSelection();
            } else if (id == IdRes.dialog_confirm) {
                // Saves the index before notifying. The listener gets the string for
                // FilterLoader.NAMES at that index; for example, index 2 sends the third entry
                // resolved through context.getString.
                SettingsManager.getInstance().setSelectedIndex(selectedIndex);
                if (listener != null) {
                    listener.onOptionSelected(context.getString(FilterLoader.NAMES[selectedIndex]));
                }
                onShow();
            } else if (id == IdRes.dialog_cancel) {
                // Cancel closes without saving, so taps made since opening are dropped.
                onShow();
            }
        }

    }
}
