/*
 * Brightness dialog built on DialogHelper: a seek bar and a follow-system checkbox change the
 * activity window's brightness live through BrightnessUtil while the dialog is open. The positive
 * button stores the bar value and the follow flag in AppPreferences. Any other dismissal goes back
 * to the saved state through restoreBrightness. show registers ContentObservers for the system
 * brightness and brightness mode, and the dismiss listener unregisters them, so the two calls form
 * a pair. All the listeners share the followSystem and userChanged fields.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.R;

import app.util.BrightnessUtil;

import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils;

import app.dialog3.DialogHelper;

import theme.ThemeManager;

import util.ScreenUtils;
import util.Logger;

public class BrightnessPanel {
    private ContentObserver brightnessObserver;
    private Activity activity;
    private DialogHelper.DialogBuilder dialogConfig;
    private DialogHelper dialog;

    private View contentView;
    private AppCompatSeekBar seekBar;
    private AppCompatCheckBox followSystemBox;
    private boolean followSystem;
    private boolean userChanged = false;

    /**
     * Only logs the brightness mode when it changes; a failed settings read is ignored.
     */
    private ContentObserver modeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                int mode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                Logger.log("WanKaiLog", "mode = " + mode);
            } catch (Exception e) {
            }
        }
    };

    public BrightnessPanel(Activity activity) {
        // new Handler() binds the observers to the calling thread's Looper, so construction has to
        // happen on a looper thread such as the UI thread.
        brightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // While following the system, outside brightness changes are copied into the bar;
                // that setProgress reaches onProgressChanged, which keeps the window at -1.
                if (followSystem) {
                    seekBar.setProgress(BrightnessUtil.getSystemBrightness(activity));
                }
            }
        };
        this.activity = activity;
        // The saved follow-system choice, true when nothing is stored.
        followSystem = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true);
        // initContentView must come first, because initDialog puts contentView into the builder
        // that DialogHelper then uses.
        initContentView();
        initDialog();
        dialog = new DialogHelper(activity, dialogConfig);
    }

    private void initDialog() {
        dialogConfig = BrowserUtils.createDialogBuilder(activity);
        dialogConfig.title = activity.getString(R.string.string7f12093d);
        dialogConfig.customView = contentView;
        dialogConfig.negativeText = activity.getString(R.string.string7f120110);
        dialogConfig.positiveText = activity.getString(R.string.string7f1208a1);
        dialogConfig.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the dismissal as confirmed so the dismiss listener keeps the preview. The
                // progress is saved even in follow-system mode.
                userChanged = true;
                // -1 hands the window brightness back to the system
                if (followSystem) {
                    BrightnessUtil.setWindowBrightness(activity, -1f);
                } else {
                    BrightnessUtil.setWindowBrightness(activity, (float) seekBar.getProgress());
                }
                AppPreferences.getInstance().putInt("prisario_brightness", seekBar.getProgress());
                AppPreferences.getInstance().putBoolean("prisario_brightness_is_follow_system", followSystem);
                dialog.dismiss();
            }
        };
        dialogConfig.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        dialogConfig.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal except the positive button returns to the saved state. The flag
                // is reset so the next show starts unconfirmed, and the observers registered in
                // show are released.
                if (!userChanged) {
                    restoreBrightness();
                }
                userChanged = false;
                activity.getContentResolver().unregisterContentObserver(brightnessObserver);
                activity.getContentResolver().unregisterContentObserver(modeObserver);
            }
        };
    }

    @SuppressLint("InflateParams")
    private void initContentView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.brightness_panel, null);
        seekBar = contentView.findViewById(R.id.sb);
        followSystemBox = contentView.findViewById(R.id.checkbox);
        followSystemBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking hands the brightness back to the system and shows the system level.
                // Unchecking applies the saved level, or the system level if none is saved, and
                // shows that value.
                followSystem = isChecked;
                int systemBrightness = BrightnessUtil.getSystemBrightness(activity);
                int settingBrightness = AppPreferences.getInstance().getInt("prisario_brightness", systemBrightness);
                BrightnessUtil.setWindowBrightness(activity, followSystem ? -1 : settingBrightness);
                seekBar.setProgress(followSystem ? systemBrightness : settingBrightness);
                seekBar.setSelected(followSystem);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar leaves follow-system mode before any progress event arrives, so
                // dragging previews the bar's own value.
                followSystem = false;
                seekBar.setSelected(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (followSystem) {
                    BrightnessUtil.setWindowBrightness(activity, -1f);
                    return;
                }
                // If the box is still checked, this call fires its listener, which applies the
                // saved level and resets the bar to it.
                followSystemBox.setChecked(false);
                BrightnessUtil.setWindowBrightness(activity, (float) progress);
            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Phones get a 0.9 width ratio from ScreenUtils; on tablets the attributes are written back
     * unchanged.
     */
    public void setDialogWidth(boolean isTablet) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (!isTablet) {
                params.width = ScreenUtils.getWidthByRatio(activity, 0.9f);
            }
            window.setAttributes(params);
        }
    }

    /**
     * Reads the saved flag again, dropping any unsaved checkbox change, then applies either -1 or
     * the saved level, falling back to the system level when none is stored.
     */
    public void restoreBrightness() {
        followSystem = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true);
        float value;
        if (followSystem) {
            value = -1f;
        } else {
            value = (float) AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtil.getSystemBrightness(activity));
        }
        BrightnessUtil.setWindowBrightness(activity, value);
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, modeObserver);
        int systemBrightness = BrightnessUtil.getSystemBrightness(activity);
        // The bar starts at the system level when following the system, and at the saved level
        // otherwise.
        seekBar.setProgress(followSystem ? systemBrightness : AppPreferences.getInstance().getInt("prisario_brightness", systemBrightness));
        seekBar.setSelected(followSystem);
        // If this changes the box's state, its listener runs and applies the matching window
        // brightness.
        followSystemBox.setChecked(followSystem);
        ThemeManager.getInstance().applyViewTheme(dialogConfig.customView);
        dialog.show();
        // Width is set only after show.
        setDialogWidth(ScreenUtils.isTabletDevice(activity));
    }
}
