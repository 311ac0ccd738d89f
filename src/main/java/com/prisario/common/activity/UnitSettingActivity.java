/*
 * Lets the user choose the units used for weather values: temperature, wind speed and pressure.
 * Each row opens a single-choice dialog built from one of the unit arrays. Confirming stores the
 * chosen index in WeatherPreferences under that row's key, and refreshUnits then re-reads the key,
 * updates the row's label and hands an AppEvent to EventBus. The three index fields cache the
 * stored values so each dialog opens with the current choice ticked.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.R;
import com.prisario.browser.util.BrowserUtil;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.dialog.CommonDialog;

import core.common.base.event.AppEvent;
import theme.ThemeManager;
import core.module.weather.prefs.WeatherPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {

    /**
     * Array order defines the stored index. Index 0 is the first entry, so for pressure an index
     * of 2 means kPa.
     */
    public static final String[] TEMPERATURE_UNITS = new String[] { "℃", "℉" };
    public static final String[] WIND_SPEED_UNITS = new String[] { "km/h", "miles/h", "m/s" };
    public static final String[] PRESSURE_UNITS = new String[] { "mbar", "atm", "kPa", "mmHg" };

    private Toolbar toolbar;
    private TextView temperatureText, windSpeedText, pressureText;

    /**
     * Cached copies of the stored indexes, filled by refreshUnits and passed to showUnitPicker as
     * the initially ticked row.
     */
    private int temperatureIndex, windSpeedIndex, pressureIndex;

    @Override
    protected int getLayoutId() {
        return 2131558444;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(2131362674);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(2131362625).setOnClickListener(this);
        findViewById(2131362716).setOnClickListener(this);
        findViewById(2131361905).setOnClickListener(this);
        temperatureText = (TextView) findViewById(2131362626);
        windSpeedText = (TextView) findViewById(2131362717);
        pressureText = (TextView) findViewById(2131361906);
    }

    @Override
    protected void loadData() {
        super.loadData();
        refreshUnits(null);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    // A null key refreshes every unit without posting change events
    private void refreshUnits(String key) {
        // Each stored index is reduced modulo the array length before lookup. A stored wind speed
        // value of 5 shows entry 5 % 3 = 2, m/s.
        if (key == null || key.equals("temperature_unit")) {
            temperatureIndex = WeatherPreferences.getInstance().getInt("temperature_unit", 0);
            temperatureText.setText(TEMPERATURE_UNITS[temperatureIndex % TEMPERATURE_UNITS.length]);
            if (key != null) {
                // Only a specific changed key builds an AppEvent, with code 300, 301 or 302
                // depending on the unit, and passes it to the default EventBus.
                EventBus.getDefault().l(new AppEvent(300));
            }
        }
        if (key == null || key.equals("wind_speed_unit")) {
            windSpeedIndex = WeatherPreferences.getInstance().getInt("wind_speed_unit", 0);
            windSpeedText.setText(WIND_SPEED_UNITS[windSpeedIndex % WIND_SPEED_UNITS.length]);
            if (key != null) {
                EventBus.getDefault().l(new AppEvent(301));
            }
        }
        if (key == null || key.equals("pressure_unit")) {
            pressureIndex = WeatherPreferences.getInstance().getInt("pressure_unit", 0);
            pressureText.setText(PRESSURE_UNITS[pressureIndex % PRESSURE_UNITS.length]);
            if (key != null) {
                EventBus.getDefault().l(new AppEvent(302));
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showUnitPicker(final String key, int title, final String[] units, int select) {
        CommonDialog.Params builder = BrowserUtil.createDialogParams(this);
        builder.title = getString(title);
        final LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        final AtomicInteger selected = new AtomicInteger(select);
        for (int i = 0; i < units.length; i++) {
            View view = this.getLayoutInflater().inflate(2131558529, null);
            ThemeManager.getInstance().applyViewTheme(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap ticks the tapped row and clears all the others by walking the
                    // container's children, and the tapped child's index becomes the choice. This
                    // works because the rows are the container's only children and were added in
                    // array order.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View vv = container.getChildAt(i);
                        AppCompatCheckBox cb = (AppCompatCheckBox) vv.findViewById(2131362003);
                        if (vv == v) {
                            cb.setChecked(true);
                            selected.set(i);
                        } else {
                            cb.setChecked(false);
                        }
                    }
                }
            });
            ((AppCompatCheckBox) view.findViewById(2131362003)).setChecked(
                i == selected.get() % units.length);
            ((TextView) view.findViewById(R.id.text)).setText(units[i]);
            container.addView(view);
        }
        builder.contentView = container;
        builder.negativeText = getString(com.prisario.browser.R.string.string7f110081);
        builder.positiveText = getString(com.prisario.browser.R.string.string7f1100a8);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The choice is stored modulo the array length, and refreshUnits then re-reads
                // only this key, so only this row updates and only this unit's event is sent.
                WeatherPreferences.getInstance().putInt(key, selected.get() % units.length);
                refreshUnits(key);
            }
        };
        CommonDialog.show(this, builder);
    }

    @Override
    public void onClick(View v) {
        // Each row maps to its preference key, title string, unit array and the cached index that
        // pre-ticks the dialog.
        switch (v.getId()) {
            case 2131362625:
                showUnitPicker("temperature_unit", com.prisario.browser.R.string.string7f110217,
                    TEMPERATURE_UNITS, temperatureIndex);
                break;
            case 2131362716:
                showUnitPicker("wind_speed_unit", com.prisario.browser.R.string.string7f110241,
                    WIND_SPEED_UNITS, windSpeedIndex);
                break;
            case 2131361905:
                showUnitPicker("pressure_unit", com.prisario.browser.R.string.string7f11006d,
                    PRESSURE_UNITS, pressureIndex);
                break;
        }
    }

    @Override
    public void onSelectionChanged(int position) {

    }
}
