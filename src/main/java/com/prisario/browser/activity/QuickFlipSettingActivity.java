/*
 * Settings screen for quick page flipping: an on/off switch and a choice of three modes. Both
 * values are stored in ConfigManager, under "prisario_quick_page_flip_enable" and
 * "prisario_quick_page_flip_index". They are read in initViews with AppConfig defaults and saved
 * as soon as the user changes them. The switch shows or hides the mode options, and each mode
 * group is tinted to show which one is selected.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.browser.util.ThemeDrawables;
import app.config.AppConfig;
import app.storage2.ConfigManager;

import com.prisario.browser.activity.base.WebBaseActivity;

import theme.ThemeManager;

public class QuickFlipSettingActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int[] itemIds = {R.string.string7f120966, R.string.string7f12096a, R.string.string7f120967, R.string.string7f120969};

    private int flipIndex;
    private boolean flipEnabled;
    private Toolbar toolbar;
    private TextView titleText;
    private SwitchCompat enableSwitch;
    private View optionsView;
    private ViewGroup modeOneGroup;
    private ViewGroup modeTwoGroup;
    private ViewGroup modeThreeGroup;

    /**
     * Tints only direct ImageView and TextView children: accent colour for the selected group,
     * minor text colour for the others.
     */
    private void tintGroup(ViewGroup viewGroup, boolean checked) {
        int color = checked ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getMinorTextColor();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ImageView) {
                ((ImageView) childAt).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (childAt instanceof TextView) {
                ((TextView) childAt).setTextColor(color);
            }
        }
    }

    /**
     * Index 2 and 3 select modes two and three; any other value selects mode one. A stored 0 is
     * also rewritten to 1 and saved, so the next read already gets 1, while other values are left
     * as stored.
     */
    private void updateModeViews() {
        if (flipIndex == 2) {
            tintGroup(modeOneGroup, false);
            tintGroup(modeTwoGroup, true);
            tintGroup(modeThreeGroup, false);
        } else if (flipIndex == 3) {
            tintGroup(modeOneGroup, false);
            tintGroup(modeTwoGroup, false);
            tintGroup(modeThreeGroup, true);
        } else {
            tintGroup(modeOneGroup, true);
            tintGroup(modeTwoGroup, false);
            tintGroup(modeThreeGroup, false);
            if (flipIndex == 0) {
                flipIndex = 1;
                ConfigManager.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
            }
        }
    }

    /**
     * Modes are only tinted while the options are shown, so a stored index of 0 is not normalised
     * while flipping is off.
     */
    private void updateOptionsVisibility() {
        if (flipEnabled) {
            optionsView.setVisibility(View.VISIBLE);
            updateModeViews();
        } else {
            optionsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The saved values win, and the AppConfig values are used only when nothing has been
        // stored yet.
        flipEnabled = ConfigManager.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnable);
        flipIndex = ConfigManager.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.toolbar_text);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        enableSwitch = findViewById(R.id.quick_flip_switch);
        // setChecked runs before the listener is attached, so setting the switch's initial state
        // saves nothing.
        enableSwitch.setChecked(flipEnabled);
        enableSwitch.setOnCheckedChangeListener(this);

        optionsView = findViewById(R.id.flip_options_group);
        modeOneGroup = findViewById(R.id.quick_flip_mode_one);
        modeOneGroup.setOnClickListener(this);
        modeTwoGroup = findViewById(R.id.quick_flip_mode_two);
        modeTwoGroup.setOnClickListener(this);
        modeThreeGroup = findViewById(R.id.quick_flip_mode_three);
        modeThreeGroup.setOnClickListener(this);
        updateOptionsVisibility();
    }

    @Override
    public int getWindowStyle() {
        return ThemeManager.getInstance().loadNightMode() ? 0xEE111111 : 0xFFF3F3F3;
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getToolbarTint());
        ThemeDrawables.tintSwitches(enableSwitch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_flip_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed limits saving to changes the user makes by touch; setChecked calls from code
        // are ignored.
        if (buttonView.isPressed() && buttonView.getId() == R.id.quick_flip_switch) {
            flipEnabled = isChecked;
            ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", flipEnabled);
            updateOptionsVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three mode groups use this listener. Any other id would leave flipIndex as it
        // is but still save it.
        int id = v.getId();
        if (id == R.id.quick_flip_mode_one) {
            flipIndex = 1;
        } else if (id == R.id.quick_flip_mode_two) {
            flipIndex = 2;
        } else if (id == R.id.quick_flip_mode_three) {
            flipIndex = 3;
        }
        ConfigManager.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
        updateModeViews();
    }
}
