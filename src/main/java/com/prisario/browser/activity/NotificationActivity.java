/*
 * Settings screen for notifications: an on/off switch and a choice between two types, standard (0)
 * and alternate (1). Both values live in AppPreferences under the prisario_notification keys, and
 * each change the user makes posts ActionEvent 105 on the EventBus. initViews reads the stored
 * values once to set the switch, whether the details block is shown, and which check icon is
 * visible.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import app.config.AppConfig;
import app.data2.ActionEvent;
import theme.ThemeManager;
import app.browser.util.AppPreferences;

public class NotificationActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Toolbar toolbar;
    private ViewGroup detailsContainer;
    private AppCompatImageView standardIcon;
    private AppCompatImageView alternateIcon;

    /**
     * The same event is posted for both the switch and the type choice; nothing in it tells the
     * two apart.
     */
    private void postSettingsChanged() {
        EventBus.getDefault().post(new ActionEvent(105));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.standard).setOnClickListener(this);
        findViewById(R.id.alternate).setOnClickListener(this);
        SwitchCompat enableSwitch = findViewById(R.id.enable_switch);
        enableSwitch.setOnCheckedChangeListener(this);
        this.detailsContainer = findViewById(R.id.ll_details);
        this.standardIcon = findViewById(R.id.standard_selected);
        this.alternateIcon = findViewById(R.id.alternate_selected);
        // If the switch was never stored, the default comes from AppConfig's notificationEnabled.
        // The type defaults to 0, standard.
        boolean enabled = AppPreferences.getInstance().getBoolean("prisario_notification_on_off", AppConfig.getInstance().getConfig().notificationEnabled);
        // The listener is already attached, but onCheckedChanged ignores this call because the
        // switch is not pressed, so loading neither writes nor posts.
        enableSwitch.setChecked(enabled);
        this.detailsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        boolean standard = AppPreferences.getInstance().getInt("prisario_notification_type", 0) == 0;
        this.standardIcon.setVisibility(standard ? View.VISIBLE : View.GONE);
        this.alternateIcon.setVisibility(standard ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed() && buttonView.getId() == R.id.enable_switch) {
            AppPreferences.getInstance().putBoolean("prisario_notification_on_off", isChecked);
            this.detailsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            postSettingsChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Choosing a type saves it and moves the check icon, so exactly one icon is visible
        // afterwards.
        if (id == R.id.standard) {
            AppPreferences.getInstance().putInt("prisario_notification_type", 0);
            this.standardIcon.setVisibility(View.VISIBLE);
            this.alternateIcon.setVisibility(View.GONE);
            postSettingsChanged();
        } else if (id == R.id.alternate) {
            AppPreferences.getInstance().putInt("prisario_notification_type", 1);
            this.standardIcon.setVisibility(View.GONE);
            this.alternateIcon.setVisibility(View.VISIBLE);
            postSettingsChanged();
        }
    }
}
