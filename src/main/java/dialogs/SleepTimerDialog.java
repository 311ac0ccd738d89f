/*
 * Lets the user choose a duration in seconds (0, 30, 60, none or a typed custom value) and hands
 * it to an OnDurationSelectedListener. The dialog builds a SleepTimerView as its footer part and
 * uses that part's view as its content. The part keeps the selected value, marks one option at a
 * time and, on OK or cancel, calls its onShow, which the dialog overrides to dismiss itself. The
 * starting value comes from AppFlags.timeoutSeconds.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewStyleHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds2;
import com.prisario.gallery.module.theme.view.ColorImageView;
import theme.ThemeManager;
import util.ToastUtils;
import ui.BaseDialog;
import ui.DialogPart;

public class SleepTimerDialog extends BaseDialog {

    public interface OnDurationSelectedListener {
        void onDurationSelected(int seconds);
    }

    public SleepTimerDialog(Context context, final OnDurationSelectedListener listener) {
        super(context);
        // The anonymous subclass ties the part's onShow to dismissing this dialog, so the part can
        // close the dialog without holding a reference to it.
        this.footer = new SleepTimerView(context, listener) {
            @Override
            public void onShow() {
                SleepTimerDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public static class SleepTimerView extends DialogPart implements TextWatcher {
        private final OnDurationSelectedListener callback;
        private ColorImageView option0View, option30View, option60View, optionCustomView, optionNoneView;
        private EditText customInput;
        /**
         * -1 means none, 0, 30 and 60 match their rows, and any other value is shown as custom.
         */
        private int selectedSeconds;

        public SleepTimerView(Context context, OnDurationSelectedListener callback) {
            super(context);
            this.callback = callback;
        }

        /**
         * Marks the custom row without changing selectedSeconds; the typed number is read only
         * when OK is pressed.
         */
        private void selectCustom() {
            clearSelection();
            optionCustomView.setSelected(true);
        }

        /**
         * Clears every mark first, so exactly one row stays marked for any value.
         */
        private void updateSelection() {
            clearSelection();
            switch (selectedSeconds) {
                case -1: optionNoneView.setSelected(true); break;
                case 0:  option0View.setSelected(true); break;
                case 30: option30View.setSelected(true); break;
                case 60: option60View.setSelected(true); break;
                default: optionCustomView.setSelected(true); break;
            }
        }

        private void clearSelection() {
            option0View.setSelected(false);
            option30View.setSelected(false);
            option60View.setSelected(false);
            optionCustomView.setSelected(false);
            optionNoneView.setSelected(false);
        }

        /**
         * Any edit in the custom field, even clearing it, moves the mark to the custom row.
         */
        @Override
        public void afterTextChanged(Editable s) {
            selectCustom();
        }

        @SuppressLint("InflateParams")
        @Override
        public View createView() {
            View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_duration, null);
            ViewStyleHelper.applyStyle(dialogView);
            dialogView.findViewById(IdRes.duration_0_item).setOnClickListener(this);
            dialogView.findViewById(IdRes.duration_30_item).setOnClickListener(this);
            dialogView.findViewById(IdRes.duration_60_item).setOnClickListener(this);
            dialogView.findViewById(IdRes.duration_none_item).setOnClickListener(this);
            dialogView.findViewById(IdRes.duration_custom_item).setOnClickListener(this);
            dialogView.findViewById(IdRes.dialog_button_ok).setOnClickListener(this);
            dialogView.findViewById(IdRes.dialog_button_cancel).setOnClickListener(this);

            option0View = dialogView.findViewById(IdRes.duration_0_check);
            option30View = dialogView.findViewById(IdRes.duration_30_check);
            option60View = dialogView.findViewById(IdRes.duration_60_check);
            optionNoneView = dialogView.findViewById(IdRes.duration_none_check);
            optionCustomView = dialogView.findViewById(IdRes.duration_custom_check);
            customInput = dialogView.findViewById(IdRes.duration_custom_input);

            // The text highlight colour follows the current theme's dark or light mode.
            if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
                customInput.setHighlightColor(customInput.getResources().getColor(ColorRes.input_highlight_dark));
            } else {
                customInput.setHighlightColor(customInput.getResources().getColor(ColorRes.input_highlight_light));
            }
            // The watcher is added before the setText below, so filling in a stored custom value
            // also runs afterTextChanged and keeps the custom row marked.
            customInput.addTextChangedListener(this);
            selectedSeconds = AppFlags.timeoutSeconds;
            updateSelection();
            // A stored value of, say, 90 matches no fixed row, so the custom row is marked and 90
            // is placed in the field, selected in full on focus.
            if (optionCustomView.isSelected()) {
                customInput.setText(String.valueOf(selectedSeconds));
                customInput.setSelectAllOnFocus(true);
            }
            return dialogView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == IdRes.duration_0_item) {
                selectedSeconds = 0;
                updateSelection();
            } else if (viewId == IdRes.duration_30_item) {
                selectedSeconds = 30;
                updateSelection();
            } else if (viewId == IdRes.duration_60_item) {
                selectedSeconds = 60;
                updateSelection();
            } else if (viewId == IdRes.duration_none_item) {
                selectedSeconds = -1;
                updateSelection();
            } else if (viewId == IdRes.duration_custom_item) {
                selectCustom();
            } else if (viewId == IdRes.dialog_button_ok) {
                // With the custom row marked, the field overrides selectedSeconds; text that fails
                // to parse leaves 0, which is rejected with a toast and keeps the dialog open.
                if (optionCustomView.isSelected()) {
                    int seconds = 0;
                    try {
                        seconds = Integer.parseInt(customInput.getText().toString());
                    } catch (Exception ignored) {}
                    if (seconds == 0) {
                        ToastUtils.showToast(context, StringIds2.invalid_duration);
                        return;
                    }
                    selectedSeconds = seconds;
                }
                // The dialog is dismissed before the callback gets the value, and the callback is
                // skipped when none was given.
                onShow();
                if (callback != null) {
                    callback.onDurationSelected(selectedSeconds);
                }
            } else if (viewId == IdRes.dialog_button_cancel) {
                // Cancel closes the dialog without calling the callback.
                onShow();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
