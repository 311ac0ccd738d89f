/*
 * Lets the user pick a number for one of two settings, chosen by autoTime. The number is a preset
 * (3, 5, 8, 10 or 15) or typed in. It is saved to AppFlags and AppPreferences and reported to a
 * ValueListener. The logic lives in NumberPickerPanel, a DialogPart that builds the view and
 * handles clicks and text changes. NumberPickerDialog and NumberPickerFragment each wrap the panel
 * in an anonymous subclass whose onShow closes the host, and the panel calls onShow after a valid
 * confirm and on cancel.
 */
package dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.module.theme.view.ColorImageView;

import theme.ThemeManager;

import util.ToastUtils;

import ui.BaseDialog;
import ui.DialogPart;

public class NumberPickerDialog extends BaseDialog {


    public NumberPickerDialog(Context context, boolean autoTime, ValueListener valueListener) {
        super(context);
        // footer is the DialogPart that createContentView builds. Overriding onShow here ties the
        // panel's close request to this dialog's dismiss.
        footer = new NumberPickerPanel(context, autoTime, valueListener) {
            @Override
            public void onShow() {
                NumberPickerDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }


    public interface ValueListener {
        void onValueSelected(int value);
    }

    public static class NumberPickerPanel extends DialogPart implements TextWatcher {

        /**
         * When true, the panel edits the auto slide time, held in AppFlags.thumbnailSize and
         * limited to three digits. When false, it edits the slide time, held in
         * AppFlags.gridColumns and limited to two digits.
         */
        private final boolean autoTime;
        private EditText valueInput;
        private final ValueListener listener;


        /**
         * Current choice. It is set from the stored flag, by preset taps, or from the typed text
         * on confirm.
         */
        private int value;
        private ColorImageView option3View;
        private ColorImageView option5View;
        private ColorImageView option8View;
        private ColorImageView option10View;
        private ColorImageView option15View;
        private ColorImageView optionAutoView;

        public NumberPickerPanel(Context context,  boolean autoTime, ValueListener valueListener) {
            super(context);

            this.autoTime = autoTime;
            this.listener = valueListener;

        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(StringIds.dialog_number_picker, null);
            ViewStyleHelper.applyStyle(view);
            TextView titleView = view.findViewById(IdRes.dialog_title);
            // setText with an int argument treats it as a string resource id.
            titleView.setText(autoTime ? StringIds2.number_picker_title_auto : StringIds2.number_picker_title);
            view.findViewById(IdRes.value_3_layout).setOnClickListener(this);
            view.findViewById(IdRes.value_5_layout).setOnClickListener(this);
            view.findViewById(IdRes.value_8_layout).setOnClickListener(this);
            view.findViewById(IdRes.value_10_layout).setOnClickListener(this);
            view.findViewById(IdRes.value_15_layout).setOnClickListener(this);
            view.findViewById(IdRes.value_custom_layout).setOnClickListener(this);
            view.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
            view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
            option3View =view.findViewById(IdRes.value_3_image);
            option5View = view.findViewById(IdRes.value_5_image);
            option8View = view.findViewById(IdRes.value_8_image);
            option10View = view.findViewById(IdRes.value_10_image);
            option15View =view.findViewById(IdRes.value_15_image);
            optionAutoView = view.findViewById(IdRes.value_custom_image);
            valueInput = view.findViewById(IdRes.value_custom_edit);
            // The highlight colour for selected text follows the theme's dark flag.
            if (ThemeManager.getInstance().getTheme().isDark()) {
                valueInput.setHighlightColor(optionAutoView.getResources().getColor(ColorRes.input_highlight_dark));
            } else {
                valueInput.setHighlightColor(optionAutoView.getResources().getColor(ColorRes.input_highlight_light));
            }
            // Every edit, including the setText further down, runs afterTextChanged and so marks
            // the custom row.
            valueInput.addTextChangedListener(this);

            // The length filter caps typed values at 999 or 99 digits-wise, matching the hint
            // shown.
            int maxLen = 0;
            if(autoTime){
                value = AppFlags.thumbnailSize;
                maxLen = 3;
                valueInput.setHint("1-999");
            }else{
                value = AppFlags.gridColumns;
                maxLen = 2;
                valueInput.setHint("1-99");
            }
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};

            valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            valueInput.setFilters(filters);

            // A stored value that is not a preset falls to the default case and marks the custom
            // row. For example, 7 is copied into the field as "7" and fully selected when the
            // field gains focus.
            updateSelection();
            if (optionAutoView.isSelected()) {
                valueInput.setText(String.valueOf(value));
                valueInput.setSelectAllOnFocus(true);
            }
            return view;
        }

        /**
         * Marks the custom row without changing value. The number used on confirm then comes from
         * the field.
         */
        private void selectAuto(){
            clearSelection();
            optionAutoView.setSelected(true);
            optionAutoView.setColorEnabled(true);
        }

        /**
         * Calls clearSelection to reset selected and colour-enabled on all six views, then sets
         * both on the one view matching value.
         */
        private void updateSelection() {
            clearSelection();
            switch (value) {
                case 3:
                    option3View.setSelected(true);
                    option3View.setColorEnabled(true);
                    break;
                case 5:
                    option5View.setSelected(true);
                    option5View.setColorEnabled(true);
                    break;
                case 8:
                    option8View.setSelected(true);
                    option8View.setColorEnabled(true);
                    break;
                case 10:
                    option10View.setSelected(true);
                    option10View.setColorEnabled(true);
                    break;
                case 15:
                    option15View.setSelected(true);
                    option15View.setColorEnabled(true);
                    break;
                default:
                    optionAutoView.setSelected(true);
                    optionAutoView.setColorEnabled(true);
                    break;
            }
        }

        private void clearSelection() {
            option3View.setSelected(false);
            option5View.setSelected(false);
            option8View.setSelected(false);
            option10View.setSelected(false);
            option15View.setSelected(false);
            optionAutoView.setSelected(false);

            option3View.setColorEnabled(false);
            option5View.setColorEnabled(false);
            option8View.setColorEnabled(false);
            option10View.setColorEnabled(false);
            option15View.setColorEnabled(false);
            optionAutoView.setColorEnabled(false);
        }

        /**
         * When the custom row is marked, the field text is parsed. Empty or unparsable text, or
         * "0", leaves 0, shows a toast and returns without saving or closing. Otherwise the
         * current value is saved unchanged.
         */
        private void confirm(){
            if(optionAutoView.isSelected()){
                int selectValue = 0;
                try{
                    selectValue = Integer.parseInt(valueInput.getText().toString());
                }catch(Exception e){}
                if(selectValue == 0){
                    ToastUtils.show(context, StringIds2.invalid_number);
                    return;
                }
                value = selectValue;
            }

            // The flag and preference are written before the listener is called, so the listener
            // runs after the new value is stored.
            if(autoTime){
                AppFlags.thumbnailSize = value;
                AppPreferences.getInstance().setAutoSlideTime(AppFlags.thumbnailSize);
            }else{
                AppFlags.gridColumns = value;
                AppPreferences.getInstance().setSlideTime(AppFlags.gridColumns);
            }
            if (listener != null) {
                listener.onValueSelected(value);
            }
            // onShow is the close hook that the host's subclass overrides.
            onShow();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.value_3_layout) {
                value = 3;
                updateSelection();
            } else if (id == IdRes.value_5_layout) {
                value = 5;
                updateSelection();
            } else if (id == IdRes.value_8_layout) {
                value = 8;
                updateSelection();
            } else if (id == IdRes.value_10_layout) {
                value = 10;
                updateSelection();
            } else if (id == IdRes.value_15_layout) {
                value = 15;
                updateSelection();
            } else if (id == IdRes.value_custom_layout) {
                selectAuto();
            } else if (id == IdRes.dialog_confirm) {
                confirm();
            } else if (id == IdRes.dialog_cancel) {
                onShow();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Any text change, even deleting every digit, moves the mark to the custom row. Picking a
         * preset afterwards makes confirm ignore the typed text.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            selectAuto();
        }
    }
}
