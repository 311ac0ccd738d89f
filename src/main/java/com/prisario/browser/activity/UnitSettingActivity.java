/*
 * Lets the user pick temperature, wind speed and pressure units from dialogs, storing each choice
 * in WeatherPrefs as an index into the matching public array. initViews wires three rows to
 * onClick, which opens showUnitDialog with the current index. Confirming the dialog saves the
 * index and calls updateUnitTexts with that preference key. updateUnitTexts re-reads the
 * preference, shows the unit label and, only when given a single key, posts an ActionEvent (300,
 * 301 or 302) so other screens can refresh. Calling it with null, as initData does, refreshes all
 * three labels without posting any event.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.dialog3.DialogHelper;
import app.data2.ActionEvent;
import app.browser.util.BrowserUtils;
import org.greenrobot.eventbus.EventBus;
import theme.ThemeManager;
import app.weather.WeatherPrefs;

import java.util.concurrent.atomic.AtomicInteger;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * Unit labels indexed by the stored preference values; WeatherActivity reads these same
     * arrays, so reordering them changes what already-saved indices mean.
     */
    public static final String[] TEMPERATURE_UNITS = new String[]{"℃", "℉"};
    public static final String[] WIND_SPEED_UNITS = new String[]{"km/h", "miles/h", "m/s"};
    public static final String[] PRESSURE_UNITS = new String[]{"mbar", "atm", "kPa", "mmHg"};

    private Toolbar toolbar;
    private TextView temperatureText;
    private TextView windSpeedText;
    private TextView pressureText;
    /**
     * Last index read from WeatherPrefs for each unit, used to preselect the dialog's checkbox;
     * only updateUnitTexts refreshes these values.
     */
    private int temperatureUnitIndex;
    private int windSpeedUnitIndex;
    private int pressureUnitIndex;



    @Override
    protected void initData() {
        super.initData();
        // A null key fills all three labels from saved preferences and posts no events, since
        // nothing has changed yet.
        updateUnitTexts(null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar_0aec);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.id7f0a0a89).setOnClickListener(this);
        findViewById(R.id.id7f0a0c54).setOnClickListener(this);
        findViewById(R.id.id7f0a009a).setOnClickListener(this);
        temperatureText = findViewById(R.id.temperatureText_0a8a);
        windSpeedText = findViewById(R.id.windSpeedText);
        pressureText = findViewById(R.id.pressureText_009b);
    }

    /**
     * Left empty so calls from the base class do not change the status bar color on this screen.
     */
    @Override
    public void setStatusBarColor(final int color) {
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        // Runs after the base window styling so the theme's toolbar styling is applied last; needs
        // toolbar to have been found by initViews already.
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unit_setting;
    }

    private void updateUnitTexts(String key) {
        if (key == null || key.equals("temperature_unit")) {
            temperatureUnitIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
            // The modulo keeps a stored index inside the array, e.g. a stored 3 with two
            // temperature units shows index 1, ℉.
            temperatureText.setText(TEMPERATURE_UNITS[temperatureUnitIndex % TEMPERATURE_UNITS.length]);
            // 300 marks a temperature change; WeatherActivity also refreshes its forecast rows
            // when it receives it.
            if (key != null) EventBus.getDefault().post(new ActionEvent(300));
        }
        if (key == null || key.equals("wind_speed_unit")) {
            windSpeedUnitIndex = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
            windSpeedText.setText(WIND_SPEED_UNITS[windSpeedUnitIndex % WIND_SPEED_UNITS.length]);
            if (key != null) EventBus.getDefault().post(new ActionEvent(301));
        }
        if (key == null || key.equals("pressure_unit")) {
            pressureUnitIndex = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
            pressureText.setText(PRESSURE_UNITS[pressureUnitIndex % PRESSURE_UNITS.length]);
            if (key != null) EventBus.getDefault().post(new ActionEvent(302));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.id7f0a0a89) {
            showUnitDialog("temperature_unit", R.string.string7f120a98, TEMPERATURE_UNITS, temperatureUnitIndex);
        } else if (id == R.id.id7f0a0c54) {
            showUnitDialog("wind_speed_unit", R.string.string7f120ba7, WIND_SPEED_UNITS, windSpeedUnitIndex);
        } else if (id == R.id.id7f0a009a) {
            showUnitDialog("pressure_unit", R.string.string7f12009a, PRESSURE_UNITS, pressureUnitIndex);
        }
    }

    /**
     * Builds a dialog with one checkbox row per option that behaves as a single-choice list; only
     * the positive button saves the choice, so cancelling leaves the preference and labels
     * unchanged.
     */
    @SuppressLint("InflateParams")
    private void showUnitDialog(final String key, int titleRes, String[] options, int selectedIndex) {
        DialogHelper.DialogBuilder builder = BrowserUtils.createDialogBuilder(this);
        builder.title = getString(titleRes);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // AtomicInteger serves as a mutable holder that the anonymous listeners can capture, since
        // they could not reassign a plain local int.
        AtomicInteger selected = new AtomicInteger(selectedIndex);
        for (int i = 0; i < options.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.activity_unit_setting_01c3, null);
            ThemeManager.getInstance().applyViewTheme(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Child order matches option order because rows are added in loop order, so
                    // position is the option index; e.g. tapping the third pressure row stores 2
                    // (kPa).
                    for (int position = 0; position < container.getChildCount(); position++) {
                        View childAt = container.getChildAt(position);
                        AppCompatCheckBox checkBox = childAt.findViewById(R.id.checkBox);
                        if (childAt == view) {
                            checkBox.setChecked(true);
                            selected.set(position);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
            });
            AppCompatCheckBox checkBox = item.findViewById(R.id.checkBox);
            // Checks only the row whose index equals the saved index modulo the option count.
            checkBox.setChecked(i == selected.get() % options.length);
            TextView textView = item.findViewById(R.id.text);
            textView.setText(options[i]);
            container.addView(item);
        }
        builder.contentView = container;
        builder.negativeText = getString(R.string.string7f120110);
        builder.positiveText = getString(R.string.string7f1201c2);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Modulo bounds the saved value again; updateUnitTexts then re-reads it and posts
                // the matching ActionEvent.
                WeatherPrefs.getInstance().putInt(key, selected.get() % options.length);
                updateUnitTexts(key);
            }

        };
        DialogHelper.show(this, builder);
    }

}
