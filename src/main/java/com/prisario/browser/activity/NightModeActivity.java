/*
 * Settings screen for night mode. One switch makes night mode follow the system, and another turns
 * on a scheduled night mode whose start and end times are picked in dialogs; there is also a hint
 * switch and a transparency dialog. Every change is written straight to AppPreferences or
 * ConfigManager. Schedule changes are announced as ActionEvent 103 on the EventBus, while hint and
 * transparency changes set settingsChanged so finish returns RESULT_OK to a caller that used
 * request 2000. The time-range block is visible only while the scheduled mode is on, and
 * updateTimeRangeLayout expands or collapses it to match the stored flag.
 */
package com.prisario.browser.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import app.util2.DensityUtils;
import app.dialogs.TimePickerDialog;
import app.dialogs.TransparencyDialog;
import app.data2.ActionEvent;
import app.storage2.ConfigManager;
import theme.ThemeManager;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils;
import app.browser.util.BrowserUtils2;
import app.browser.util.ThemeDrawables;
import app.fileutils.AppUtils;

public class NightModeActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Toolbar toolbar;
    private SwitchCompat autoModeSwitch;
    private SwitchCompat nightModeSwitch;
    private SwitchCompat hintSwitch;
    private View timeRangeLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private TimePickerDialog startTimePicker;
    private TimePickerDialog endTimePicker;
    /**
     * Full pixel height of the time-range block, from 153 dp. The animation scales the block's
     * layout height between 0 and this value.
     */
    private float maxHeight;
    /**
     * Only the transparency and hint controls set this; the schedule and system-follow changes are
     * announced by events instead.
     */
    private boolean settingsChanged = false;

    public static void start(AppCompatActivity activity) {
        activity.startActivityForResult(new Intent(activity, NightModeActivity.class), 2000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_night_mode;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.maxHeight = DensityUtils.dpToPx(this, 153.0f);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NightModeActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
        findViewById(R.id.transparency_set).setOnClickListener(this);
        this.autoModeSwitch = findViewById(R.id.auto_mode_switch);
        this.autoModeSwitch.setOnCheckedChangeListener(this);
        this.nightModeSwitch = findViewById(R.id.night_mode_switch);
        this.nightModeSwitch.setOnCheckedChangeListener(this);
        this.timeRangeLayout = findViewById(R.id.layout_time_range);
        this.startTimeText = findViewById(R.id.start_time_text);
        this.endTimeText = findViewById(R.id.end_time_text);
        this.hintSwitch = findViewById(R.id.hint_switch);
        this.hintSwitch.setOnCheckedChangeListener(this);
        // refreshSettings runs first so the switches show the stored values. The block then snaps
        // to its starting state without animating.
        refreshSettings();
        updateTimeRangeLayout(false);
    }

    @Override
    public int getWindowStyle() {
        return AppUtils.getWindowStyleValue();
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
        ThemeDrawables.tintSwitches(this.autoModeSwitch, this.nightModeSwitch, this.hintSwitch);
    }

    public void updateTimeRangeLayout(boolean animate) {
        // Visibility follows isAutoNightOnOff, the flag behind nightModeSwitch, not the one behind
        // autoModeSwitch.
        final boolean enabled = AppPreferences.getInstance().isAutoNightOnOff();
        final int visibility = this.timeRangeLayout.getVisibility();
        // Nothing happens if the layout already matches the stored setting.
        int expectedVisibility = enabled ? View.VISIBLE : View.GONE;
        if (visibility != expectedVisibility) {
            // Expanding animates progress from 0 to 1 over 300 ms, and collapsing from 1 to 0.
            // Each frame sets alpha to progress and height to maxHeight × progress. Example: if
            // maxHeight is 306 px, progress 0.5 gives alpha 0.5 and height 153.
            if (animate) {
                ValueAnimator animator;
                if (enabled) {
                    animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                } else {
                    animator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
                }
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = ((Float) animation.getAnimatedValue()).floatValue();
                        NightModeActivity.this.timeRangeLayout.setAlpha(progress);
                        int height = (int) (NightModeActivity.this.maxHeight * progress);
                        ViewGroup.LayoutParams params = NightModeActivity.this.timeRangeLayout.getLayoutParams();
                        params.height = height;
                        NightModeActivity.this.timeRangeLayout.setLayoutParams(params);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // End and cancel both settle visibility on the target state. When
                        // collapsing, the block is held VISIBLE from onAnimationStart and becomes
                        // GONE only here. The layout height keeps the last frame's value, which is
                        // maxHeight after a full expand.
                        NightModeActivity.this.timeRangeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        NightModeActivity.this.timeRangeLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        NightModeActivity.this.timeRangeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
                return;
            }
            // Without animation only visibility changes. The layout height keeps whatever value an
            // earlier animation left.
            this.timeRangeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshSettings() {
        // These setChecked calls write no preferences, because onCheckedChanged ignores changes
        // that do not come from a press.
        this.autoModeSwitch.setChecked(AppPreferences.getInstance().isNightFollowSystem());
        this.nightModeSwitch.setChecked(AppPreferences.getInstance().isAutoNightOnOff());
        // The stored times are durations, formatted for display by BrowserUtils2.formatDuration.
        this.startTimeText.setText(BrowserUtils2.formatDuration(AppPreferences.getInstance().getNightOnTime()));
        this.endTimeText.setText(BrowserUtils2.formatDuration(AppPreferences.getInstance().getDayOnTime()));
        this.hintSwitch.setChecked(ConfigManager.getInstance().isHintEnabled());
    }

    @Override
    public void finish() {
        // Only hint or transparency changes produce RESULT_OK; otherwise the result is left
        // untouched.
        if (this.settingsChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_time_layout) {
            // Each picker is created on first use and reused. Its duration and listener are reset
            // on every open, so it starts from the stored value.
            if (this.startTimePicker == null) {
                this.startTimePicker = new TimePickerDialog(this);
            }
            this.startTimePicker.setDuration(AppPreferences.getInstance().getNightOnTime());
            this.startTimePicker.setListener(new TimePickerDialog.OnDurationSetListener() {
                @Override
                public void onDurationSelected(long duration) {
                    NightModeActivity.this.startTimeText.setText(BrowserUtils2.formatDuration(duration));
                    AppPreferences.getInstance().setNightOnTime(duration);
                    // The same event, 103, follows every schedule edit in this class: start time,
                    // end time and the night-mode switch.
                    EventBus.getDefault().post(new ActionEvent(103));
                }
            });
            this.startTimePicker.show();
        } else if (id == R.id.end_time_layout) {
            if (this.endTimePicker == null) {
                this.endTimePicker = new TimePickerDialog(this);
            }
            this.endTimePicker.setDuration(AppPreferences.getInstance().getDayOnTime());
            this.endTimePicker.setListener(new TimePickerDialog.OnDurationSetListener() {
                @Override
                public void onDurationSelected(long duration) {
                    NightModeActivity.this.endTimeText.setText(BrowserUtils2.formatDuration(duration));
                    AppPreferences.getInstance().setDayOnTime(duration);
                    EventBus.getDefault().post(new ActionEvent(103));
                }
            });
            this.endTimePicker.show();
        } else if (id == R.id.transparency_set) {
            new TransparencyDialog(this).show();
            // The flag is set as soon as the dialog opens, before any choice is made in it.
            this.settingsChanged = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        // isPressed() filters out setChecked calls made by code. That is why the opposite switch
        // is unchecked directly and its preference is written explicitly.
        if (switchView.isPressed()) {
            int id = switchView.getId();
            if (id == R.id.auto_mode_switch) {
                AppPreferences.getInstance().setNightFollowSystem(isChecked);
                // System-follow and the schedule exclude each other: turning one on clears the
                // other's switch and stored flag. Turning either off leaves the other unchanged.
                if (isChecked) {
                    this.nightModeSwitch.setChecked(false);
                    AppPreferences.getInstance().setAutoNightOnOff(false);
                }
                updateTimeRangeLayout(true);
                // Masking with 48 (UI_MODE_NIGHT_MASK) keeps only the night bits of
                // Configuration.uiMode, so the current system night state is passed on. This path
                // posts no 103 event.
                BrowserUtils.switchNightMode(this, 48 & getResources().getConfiguration().uiMode, true);
            } else if (id == R.id.night_mode_switch) {
                if (isChecked) {
                    this.autoModeSwitch.setChecked(false);
                    AppPreferences.getInstance().setNightFollowSystem(false);
                }
                AppPreferences.getInstance().setAutoNightOnOff(isChecked);
                updateTimeRangeLayout(true);
                EventBus.getDefault().post(new ActionEvent(103));
            } else if (id == R.id.hint_switch) {
                ConfigManager.getInstance().setHintEnabled(isChecked);
                this.settingsChanged = true;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If a picker is still showing across a configuration change, such as a rotation, its
        // window width is recomputed from the new configuration.
        if (this.startTimePicker != null && this.startTimePicker.isShowing()) {
            this.startTimePicker.updateWindowWidth(newConfig);
        }
        if (this.endTimePicker != null && this.endTimePicker.isShowing()) {
            this.endTimePicker.updateWindowWidth(newConfig);
        }
    }
}
