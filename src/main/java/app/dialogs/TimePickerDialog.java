/*
 * Lets the user pick a duration as hours and minutes with two NumberPickers inside a DialogHelper
 * dialog; Save reports the total in minutes to the listener. The constructor inflates and
 * configures the pickers first, then builds the dialog description that embeds that view, then
 * wraps it in the DialogHelper. Each show re-themes the pickers, partly by setting private
 * NumberPicker fields through reflection, then updates the builder's background and title colour
 * before displaying. setDuration splits a minute count back into the two wheels.
 */
package app.dialogs;

import com.prisario.browser.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.dialog3.DialogHelper;
import app.dialog3.DialogHelper.DialogBuilder;
import app.util2.DensityUtils;
import util.ScreenUtils;
import theme.ThemeManager;

import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public class TimePickerDialog {
    private Activity activity;
    private View pickerView;
    private DialogBuilder dialogBuilder;
    private DialogHelper dialog;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private OnDurationSetListener listener;

    public TimePickerDialog(Activity activity) {
        this.activity = activity;
        initViews();
        // Must run after initViews, because the builder embeds pickerView as its content.
        setupDialogBuilder();
        dialog = new DialogHelper(activity, dialogBuilder);
    }

    private void setupDialogBuilder() {
        dialogBuilder = BrowserUtils2.createDialogBuilder(activity);
        dialogBuilder.title = activity.getString(R.string.custom_duration_title);
        dialogBuilder.view = pickerView;
        dialogBuilder.positiveText = activity.getString(R.string.save);
        dialogBuilder.negativeText = activity.getString(R.string.cancel);
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The total is in minutes: for example, hour 1 and minute 30 give 1 * 60 + 30
                    // = 90.
                    listener.onDurationSelected(hourPicker.getValue() * 60 + minutePicker.getValue());
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * The wheel runs from 0 to max and wraps around. Blocking descendant focus keeps the inner
     * input field from taking focus, so values change only by scrolling.
     */
    private void setupPicker(NumberPicker picker, int max) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(true);
        picker.setFormatter(new TwoDigitFormatter());
        // Looks up the framework id of the picker's internal input field by name, so the scroll
        // listener can hide it.
        int inputId = picker.getResources().getIdentifier("android:id/numberpicker_input", null, null);
        // Hide the picker's input field while the wheel is scrolling
        picker.setOnScrollListener((view, scrollState) -> {
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                view.findViewById(inputId).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(inputId).setVisibility(View.INVISIBLE);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        pickerView = activity.getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
        hourPicker = pickerView.findViewById(R.id.hour_picker);
        minutePicker = pickerView.findViewById(R.id.minute_picker);
        // Hours range 0–23 and minutes 0–59, so the largest selectable duration is 23 * 60 + 59 =
        // 1439 minutes.
        setupPicker(hourPicker, 23);
        setupPicker(minutePicker, 59);
    }

    /**
     * Renders wheel values as two digits in the default locale. It reuses one StringBuilder,
     * argument array and Formatter on every call instead of allocating new ones.
     */
    private class TwoDigitFormatter implements NumberPicker.Formatter {
        final StringBuilder builder = new StringBuilder();
        final Object[] args = new Object[1];
        Formatter formatter;

        char zeroDigit;

        TwoDigitFormatter() {
            final Locale locale = Locale.getDefault();
            updateLocale(locale);
        }

        private Formatter createFormatter(Locale locale) {
            return new Formatter(builder, locale);
        }

        private char getZeroDigit(Locale locale) {
            return DecimalFormatSymbols.getInstance(locale).getZeroDigit();
        }

        private void updateLocale(Locale locale) {
            this.formatter = createFormatter(locale);
            this.zeroDigit = getZeroDigit(locale);
        }

        @Override
        public String format(int value) {
            final Locale currentLocale = Locale.getDefault();
            // Comparing zero digits detects a locale change that would alter the rendered digits;
            // the Formatter is then rebuilt for the new locale.
            if (this.zeroDigit != getZeroDigit(currentLocale)) {
                updateLocale(currentLocale);
            }
            args[0] = value;
            // Clearing the shared builder first makes formatter.toString() return only this value,
            // for example 7 becomes "07".
            builder.delete(0, builder.length());
            formatter.format("%02d", args);
            return formatter.toString();
        }
    }

    private void applyPickerTheme(NumberPicker picker) {
        // NumberPicker.setTextColor exists only from API 29; older versions rely on the child and
        // reflection changes below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(ThemeManager.getInstance().getMinorTextColor());
        }
        int childCount = picker.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View selectorWheelPaint = picker.getChildAt(index);
            // The EditText child is the picker's centre input field; it gets the accent colour and
            // 30sp text.
            if (selectorWheelPaint instanceof EditText) {
                TextView textView = (TextView) selectorWheelPaint;
                textView.setTextColor(ThemeManager.getInstance().getAccentColor());
                textView.setTextSize(30.0F);
            }
        }
        // Restyle the wheel paint and clear the divider through NumberPicker's private fields
        Field[] declaredFields = NumberPicker.class.getDeclaredFields();
        // Each private field is made accessible; access errors are swallowed, so if a field is
        // missing or blocked the picker keeps its default look.
        for (Field field : declaredFields) {
            field.setAccessible(true);
            try {
                if (field.getName().equals("mSelectorWheelPaint")) {
                    ((Paint) field.get(picker)).setColor(ThemeManager.getInstance().getMinorTextColor());
                    ((Paint) field.get(picker)).setTextSize(DensityUtils.spToPx(activity, 30.0F));
                } else if (field.getName().equals("mSelectionDivider")) {
                    // Replacing the selection divider with a transparent drawable hides the lines
                    // around the selected value.
                    field.set(picker, new ColorDrawable(picker.getResources().getColor(android.R.color.transparent)));
                }
            } catch (IllegalAccessException | IllegalArgumentException ignored) {
            }
        }
        // Forces a redraw so the changed paint and divider take effect immediately.
        picker.invalidate();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void updateWindowWidth(Configuration configuration) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // In landscape the width keeps whatever the window already had; other orientations use
            // 90% of the screen width.
            if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                attributes.width = ScreenUtils.getScaledWidth(activity, 0.9F);
            }
            window.setAttributes(attributes);
        }
    }

    public void setListener(OnDurationSetListener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        // The duration is taken as minutes and narrowed to int. For example, 125 gives hour 125 /
        // 60 = 2 and minute 125 % 60 = 5.
        int totalMinutes = (int) duration;
        hourPicker.setValue(totalMinutes / 60);
        minutePicker.setValue(totalMinutes % 60);
    }

    public void show() {
        applyPickerTheme(hourPicker);
        applyPickerTheme(minutePicker);
        // Background and title colour are set on the builder at each show, so a theme change since
        // the last show is picked up.
        dialogBuilder.background = ContextCompat.getDrawable(activity, BrowserDialogs.getThemeIconRes());
        dialogBuilder.titleColor = ThemeManager.getInstance().getTitleTextColor();
        ThemeManager.getInstance().applyViewTheme(dialogBuilder.view);
        dialog.show();
        // The width is applied after show(), once the dialog's window is displayed.
        updateWindowWidth(activity.getResources().getConfiguration());
    }

    public interface OnDurationSetListener {
        void onDurationSelected(long duration);
    }
}
