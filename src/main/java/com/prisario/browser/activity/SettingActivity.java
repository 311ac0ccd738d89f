/*
 * Shows the browser's settings screen and writes each choice straight into the ConfigManager or
 * AppPreferences stores. Rows and switches are bound once in initViews, and refreshSettingsViews
 * fills them from stored values; it runs again after a reset. Taps go through onClick to popups,
 * dialogs or other activities, while switch changes go through onCheckedChanged, which acts only
 * on user presses. Changes that other screens must react to are posted on the EventBus or recorded
 * in the preferenceChanged and searchEngineChanged flags, which finish returns to the caller as a
 * result Intent. The activity registers itself on the EventBus before its content view is set and
 * unregisters in onDestroy.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import app.dialog3.DialogHelper;
import app.dialog3.DialogHelper.DialogBuilder;
import app.dialogs.BrightnessPanel;
import app.dialogs.ChoicePopup;
import app.dialogs.ClearDataDialog;
import app.dialogs.FileChooserDialog;
import app.dialogs.OptionDialog;
import app.dialogs.TextSizeDialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.browser.ui.WebViewManager;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.browser.util.PermissionHelper;
import app.browser.util.ThemeDrawables;
import app.promo.RateHelper;
import app.concurrent.ThreadPools;
import app.fileutils.FileUtil;
import app.storage2.ConfigManager;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import app.data2.ActionEvent;
import app.data2.SettingsChangedEvent;
import app.events.ThemeChangedEvent;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.bookmark4.BookmarkManager;

import app.download3.ActivityTask;

import app.util.LockWindowHelper;

import external.BrowserInfo;

import util.AppContext;
import util.BitFlagUtil;
import app.util2.DensityUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import util.Logger;

import locale.LocaleUtils;

import storage.StoragePolicy;

import filesystem.StorageManager2;

import app.ads2.ActionDialogs;

import theme.ThemeManager;

import privacy.PrivacyManager;
import privacy.ProtectionState;

import browser.webview.CookieHelper;

import app.storage3.StorageUriPrefs;

import app.config.AppConfig;
import app.config.BrowserRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles both row taps and switch toggles itself, so every row and switch bound in initViews
 * reports back to onClick or onCheckedChanged through this same instance.
 */
public class SettingActivity extends WebBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Labels for the stored search engine value, looked up by index modulo nine; position i must
     * match the i-th row id in showSearchEngineDialog, because that dialog saves the row's index
     * as the engine value.
     */
    private static final int[] searchEngineNames = {R.string.web_search_engine_0, R.string.web_search_engine_1,
            R.string.web_search_engine_2,
            R.string.web_search_engine_3, R.string.web_search_engine_4, R.string.web_search_engine_5,
            R.string.web_search_engine_6,
            R.string.web_search_engine_7, R.string.web_search_engine_8};
    /**
     * Three labels for the stored hide-toolbar mode; readers take the stored int modulo 3, so a
     * stored 4 shows the label at index 1 instead of throwing.
     */
    private static final int[] hideToolbarModes =
            {R.string.web_hide_toolbar_mode_click, R.string.web_hide_toolbar_mode_scroll,
                    R.string.button_close};

    /**
     * Three labels for the stored scroll bar mode, indexed the same modulo way as
     * hideToolbarModes.
     */
    private static final int[] scrollBarModes =
            {R.string.settings_scroll_bar_mode_visible, R.string.settings_scroll_bar_mode_hidden,
                    R.string.settings_scroll_bar_mode_show_scroll};
    private Toolbar toolbar;
    /**
     * Value labels shown beside each row; they are rewritten by refreshSettingsViews and by the
     * dialog callbacks whenever a value changes.
     */
    private TextView fontSizeText, searchEngineText, quickFlipText, hideToolbarText, scrollBarText, defaultBrowserText;
    private TextView storagePathText, versionText;
    private SwitchCompat defaultBrowserSwitch, lockWindowSwitch, sideSlipBackSwitch, imageSwitch, zoomSwitch,
            flipTopSwitch,
            flipSwitch, savePasswordSwitch, noTraceSwitch, jsSwitch, cookiesSwitch, windowSwitch, adBlockSwitch,
            restoreTraceSwitch, autoDeleteApkSwitch, screenshotSwitch, privacySwitch;
    /**
     * Anchor views for the popups and the default-browser row, whose visibility onResume switches
     * per device.
     */
    private View defaultBrowserItem, hideToolbarItem, scrollBarItem;
    private ImageView protectionIcon;
    private FileChooserDialog fileChooserDialog;
    /**
     * Both option menus are built lazily on first use and then reused, so their callbacks stay
     * tied to this activity instance.
     */
    private OptionDialog storageMenu, cacheMenu;
    private float dialogWidth;
    private BrightnessPanel nightModeDialog;
    /**
     * Content view of the open search engine dialog; it is non-null only while that dialog is
     * shown, so onConfigurationChanged can relayout it and skip it otherwise.
     */
    private View dialogView;
    /**
     * Root of the open default-browser dialog, non-null only while it is shown, like dialogView.
     */
    private LinearLayout browserListLayout;
    /**
     * Last file picked in the file chooser; each cacheMenu action reads it when the action runs,
     * so it always acts on the most recent pick.
     */
    private File storageDir;
    private TextSizeDialog textSizeDialog;
    /**
     * Both flags are reported to the caller by finish; searchEngineChanged is cleared there after
     * it is reported.
     */
    private boolean preferenceChanged = false, searchEngineChanged = false;
    private ScrollView settingsScroll;
    private final RateHelper rateHelper = new RateHelper();
    /**
     * Starts true and tracks onResume and onPause, so the theme event handler reacts only while
     * this screen is in the foreground.
     */
    private boolean resumed = true;
    /**
     * Scroll offset captured before a locale switch; -1 in either coordinate means nothing was
     * captured, and initViews then skips the restore.
     */
    private float savedScrollX = -1f, savedScrollY = -1f;

    /**
     * Opens the hide-toolbar popup anchored on its row, preselecting the stored mode; a pick
     * updates the label, stores the index and posts SettingsChangedEvent so listeners reload the
     * mode.
     */
    private void showHideToolbarDialog() {
        ChoicePopup choicePopup = new ChoicePopup(this, hideToolbarModes, true);
        choicePopup.setSelectedIndex(AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));
        choicePopup.setListener(new ChoicePopup.SelectListener() {
            @Override
            public void onSelect(int i) {
                // The modulo keeps the label lookup within the three entries even if the popup
                // reports a larger index.
                hideToolbarText.setText(hideToolbarModes[i % hideToolbarModes.length]);
                AppPreferences.getInstance().putInt("prisario_hide_tool_bar_mode", i);
                EventBus.getDefault().post(new SettingsChangedEvent());
            }
        });
        choicePopup.show(hideToolbarItem);
    }

    /**
     * Warns before opening the SSL exception list: the positive button works only once the
     * confirmation box is ticked, and a tap without it shakes the row.
     */
    private void showIgnoreSslDialog() {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(R.string.web_ssl_error_warning);
        builder.negativeText = getString(R.string.negative);
        builder.positiveText = getString(R.string.browser_ok);
        builder.customView = getLayoutInflater().inflate(R.layout.dialog_remember_ssl_decision, null);
        final AppCompatCheckBox checkBox = builder.customView.findViewById(R.id.ignore_ssl_checkbox);
        ThemeDrawables.tintCheckBox(this, checkBox,
                R.drawable.vector_checkbox_checked,
                R.drawable.vector_checkbox_unchecked);
        final View btnIgnoreSsl = builder.customView.findViewById(R.id.ignore_ssl);
        // The checkbox itself is made part of a larger tappable row, so tapping anywhere on that
        // row toggles it.
        btnIgnoreSsl.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed here only on the ticked path; an unticked press plays
                // the shake animation and leaves the warning on screen.
                if (!checkBox.isChecked()) {
                    btnIgnoreSsl.startAnimation(shake);
                } else {
                    dialog.dismiss();
                    //start activity
                    IgnoreSSLErrorActivity.start(SettingActivity.this);
                }
            }
        };
        // The theme is applied to the custom view before showing so night-mode colors cover the
        // inflated layout.
        ThemeManager.getInstance().applyViewTheme(builder.customView);
        DialogHelper.show(this, builder);
    }

    /**
     * Same flow as the hide-toolbar popup, but the scroll bar mode is kept in ConfigManager rather
     * than AppPreferences.
     */
    private void showScrollBarDialog() {
        ChoicePopup choicePopup = new ChoicePopup(this, scrollBarModes, true);
        choicePopup.setSelectedIndex(ConfigManager.getInstance().getInt("key_scroll_bar_mode", 0));
        choicePopup.setListener(new ChoicePopup.SelectListener() {
            @Override
            public void onSelect(int i) {
                scrollBarText.setText(scrollBarModes[i % scrollBarModes.length]);
                ConfigManager.getInstance().putInt("key_scroll_bar_mode", i);
                EventBus.getDefault().post(new SettingsChangedEvent());
            }
        });
        choicePopup.show(scrollBarItem);
    }

    /**
     * Builds a nine-row single-choice dialog of search engines; the selection lives in an
     * AtomicInteger that the row listener and the OK button share, and it is saved only on OK when
     * it differs from the stored value.
     */
    @SuppressLint("InflateParams")
    private void showSearchEngineDialog() {
        final DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(R.string.web_search_engine);
        builder.contentPaddingTop = 0;
        builder.contentPaddingBottom = 0;
        dialogView = getLayoutInflater().inflate(R.layout.dialog_search_engine_layout, null);
        // Relayouts the toolbar area now; onConfigurationChanged repeats this while dialogView is
        // still set.
        adjustDialogLayout(dialogView, getResources().getConfiguration());
        builder.customView = dialogView;
        builder.negativeText = getString(R.string.negative);
        builder.positiveText = getString(R.string.browser_ok);
        ViewGroup viewGroup = (ViewGroup) builder.customView;

        //select id
        final int[] ids = {R.id.se_camellia_layout, R.id.se_360_layout, R.id.se_bing_layout, R.id.se_duckduckgo_layout,
                R.id.se_google_layout, R.id.se_so_layout, R.id.se_startpage_layout, R.id.se_yahoo_layout,
                R.id.se_baidu_layout};
        // The stored engine falls back to the configured default when nothing has been saved yet;
        // it is also the baseline that OK compares against.
        final int curSearchEngine = ConfigManager.getInstance().getInt(
                "prisario_search_engine",
                AppConfig.getInstance().getConfig().defaultSearchEngine);
        final AtomicInteger selected = new AtomicInteger(curSearchEngine);

        final AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[9];

        // Walks all nine rows: the tapped row's index becomes the selection and its box is
        // checked, every other checked box is cleared, so exactly one box stays ticked.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < ids.length; i++) {
                    if (v.getId() == ids[i]) {
                        selected.set(i);
                        checkBoxes[i].setChecked(true);
                    } else {
                        if (checkBoxes[i].isChecked()) {
                            checkBoxes[i].setChecked(false);
                        }
                    }
                }

            }
        };

        // Wires each row and takes its first child as the checkbox; the boxes are made
        // non-clickable so taps reach the row listener and the shared selection cannot drift from
        // what is shown.
        for (int i = 0; i < 9; i++) {
            LinearLayout layout = builder.customView.findViewById(ids[i]);
            layout.setOnClickListener(listener);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) layout.getChildAt(0);
            checkBox.setChecked(i == selected.get());
            checkBox.setClickable(false);
            checkBoxes[i] = checkBox;
        }

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing the already-stored engine and pressing OK writes nothing and leaves
                // both change flags untouched.
                if (selected.get() != curSearchEngine) {
                    searchEngineText.setText(searchEngineNames[selected.get() % searchEngineNames.length]);
                    ConfigManager.getInstance().putInt("prisario_search_engine", selected.get());
                    // After the new value is stored, bookmarks are told about the change, and both
                    // flags are set so finish reports it to the caller.
                    BookmarkManager.getInstance().onSearchEngineChanged();
                    setPreferenceChanged(true);
                    searchEngineChanged = true;
                }
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference makes later configuration changes skip this dialog's
                // layout.
                dialogView = null;
            }
        };

        ThemeManager.getInstance().applyViewTheme(viewGroup);
        DialogHelper.show(this, builder);
    }

    /**
     * The text size dialog is created once and reused; each size change rewrites the row label
     * through the format string and marks preferences as changed.
     */
    private void showTextSizeDialog() {
        if (textSizeDialog == null) {
            textSizeDialog = new TextSizeDialog(this);
            textSizeDialog.setListener(new TextSizeDialog.TextSizeChangeListener() {
                @Override
                public void onTextSizeChanged(int size) {
                    fontSizeText.setText(String.format(getString(R.string.web_text_size_condition), size));
                    setPreferenceChanged(true);
                }
            });

        }
        textSizeDialog.show();
    }

    /**
     * Wipes every AppPreferences value, resets the listed ConfigManager keys, then re-reads
     * everything into the views and reapplies side effects such as brightness and window lock.
     */
    private void resetSettingsData() {
        //delete all
        AppPreferences.getInstance().clearAll();
        // Only these keys are reset in ConfigManager; any key not in this list keeps its value.
        ConfigManager.getInstance().resetKeys(
                new String[]{"prisario_web_view_agent", "prisario_text_size_change", "prisario_web_support_zoom",
                        "prisario_load_image_mode",
                        "prisario_js_enable", "prisario_window_enable", "prisario_web_flash",
                        "prisario_no_trace_mode",
                        "prisario_save_password", "prisario_download_dir", "prisario_flip_top_on_off",
                        "prisario_cookies_enable",
                        "prisario_restore_trace_web", "prisario_restore_no_trace_web", "prisario_search_engine",
                        "prisario_quick_page_flip_enable", "prisario_quick_page_flip_index",
                        "prisario_ad_block",
                        "prisario_side_slip_back_forward",
                        "key_scroll_bar_mode",
                        "key_auto_adjust_toolbars_color",
                        "key_selected_downloader",
                        "KEY_IGNORE_SSL_ERROR",
                        "key_background_audio_playback",
                        "key_allow_screen_shot_in_traceless"
                });
        // Listeners are told first, then storage is refreshed before refreshSettingsViews reads
        // the download path label again.
        EventBus.getDefault().post(new SettingsChangedEvent());
        StorageManager2.getInstance().refresh();
        // The switches are set in code here, so onCheckedChanged ignores them because none is
        // pressed, and nothing is written back.
        refreshSettingsViews();
        defaultBrowserText.setText(R.string.web_search_engine_default);
        if (textSizeDialog != null) {
            textSizeDialog.refreshText();
        }
        // The brightness panel is restored only if it was ever created; otherwise there is nothing
        // to undo.
        if (nightModeDialog != null) {
            nightModeDialog.restoreBrightness();
        }
        // Applies lock style 0 at once, matching the LockWindowStyle value that clearAll removed,
        // since refreshSettingsViews reads a missing value as 0.
        LockWindowHelper.apply(this, 0);
        EventBus.getDefault().post(new ActionEvent(104));

    }

    /**
     * Themes the content background by night mode, tints the toolbar and retints every switch
     * field so they follow theme changes.
     */
    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        mContentView.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? 0xff1a1e27 : 0xfff8fafb);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeDrawables.tintSwitches(
                defaultBrowserSwitch,
                lockWindowSwitch,
                sideSlipBackSwitch,
                imageSwitch,
                zoomSwitch,
                flipTopSwitch,
                flipSwitch,
                savePasswordSwitch,
                noTraceSwitch,
                jsSwitch,
                cookiesSwitch,
                windowSwitch,
                adBlockSwitch,
                restoreTraceSwitch,
                autoDeleteApkSwitch,
                screenshotSwitch,
                privacySwitch
        );
    }

    /**
     * Always returns RESULT_OK with the PreferenceChanged extra; SEARCH_ENGINE_Changed is added
     * only after a search engine change and is then cleared.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("PreferenceChanged", preferenceChanged);
        if (searchEngineChanged) {
            result.putExtra("SEARCH_ENGINE_Changed", true);
            searchEngineChanged = false;
        }
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Registers for events before the content view exists so events posted during setup are not
     * missed; onDestroy undoes this.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstance) {
        EventBus.getDefault().register(this);
        return super.interceptBeforeSetContentView(savedInstance);
    }

    /**
     * Binds every row to onClick and every listened switch to onCheckedChanged, fills all values
     * through refreshSettingsViews, hides two rows and restores a saved scroll offset.
     */
    @Override
    protected void initViews(Bundle savedInstance) {
        dialogWidth = DensityUtils.dpToPx(this, 153f);
        toolbar = findViewById(R.id.setting_activity_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.setting_text_size).setOnClickListener(this);
        findViewById(R.id.setting_search_engine).setOnClickListener(this);
        findViewById(R.id.setting_night_mode_layout).setOnClickListener(this);
        findViewById(R.id.setting_quick_page_flip_layout).setOnClickListener(this);
        hideToolbarItem = findViewById(R.id.setting_hide_toolbar_layout);
        hideToolbarItem.setOnClickListener(this);
        scrollBarItem = findViewById(R.id.setting_scroll_bar_layout);
        scrollBarItem.setOnClickListener(this);
        findViewById(R.id.setting_default_browser_selection_layout).setOnClickListener(this);
        findViewById(R.id.setting_default_download_dir_layout).setOnClickListener(this);
        findViewById(R.id.settings_download_manager_button).setOnClickListener(this);
        findViewById(R.id.setting_clear_data_layout).setOnClickListener(this);
        findViewById(R.id.setting_manage_ignore_ssl).setOnClickListener(this);
        findViewById(R.id.settings_notification_settings_button).setOnClickListener(this);
        findViewById(R.id.setting_reset).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.settings_ad_block_settings_button).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        defaultBrowserItem = findViewById(R.id.settings_default_browser_switch_layout);
        defaultBrowserItem.setOnClickListener(this);

        settingsScroll = findViewById(R.id.settings_scroll);
        fontSizeText = findViewById(R.id.settings_font_size);
        searchEngineText = findViewById(R.id.settings_search_engine);
        quickFlipText = findViewById(R.id.settings_faster_page_flip);
        hideToolbarText = findViewById(R.id.settings_hide_toolbar);
        scrollBarText = findViewById(R.id.settings_scroll_bar);
        defaultBrowserText = findViewById(R.id.settings_default_browser);
        storagePathText = findViewById(R.id.settings_default_download_dir);
        versionText = findViewById(R.id.settings_version);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_support).setOnClickListener(this);
        findViewById(R.id.settings_rate).setOnClickListener(this);
        // Prepares the review flow now so a later tap on the rate row can launch it.
        rateHelper.preloadReview(this);

        //switches
        defaultBrowserSwitch = findViewById(R.id.settings_default_browser_switch);
        lockWindowSwitch = findViewById(R.id.settings_lock_window_switch);
        lockWindowSwitch.setOnCheckedChangeListener(this);
        sideSlipBackSwitch = findViewById(R.id.settings_side_slip_back_switch);
        sideSlipBackSwitch.setOnCheckedChangeListener(this);
        imageSwitch = findViewById(R.id.settings_nil_image_switch);
        imageSwitch.setOnCheckedChangeListener(this);
        zoomSwitch = findViewById(R.id.settings_allow_pinch_switch);
        zoomSwitch.setOnCheckedChangeListener(this);
        flipTopSwitch = findViewById(R.id.settings_page_on_off_switch);
        flipTopSwitch.setOnCheckedChangeListener(this);
        flipSwitch = findViewById(R.id.settings_quick_page_flip_switch);
        flipSwitch.setOnCheckedChangeListener(this);
        savePasswordSwitch = findViewById(R.id.settings_save_password_switch);
        savePasswordSwitch.setOnCheckedChangeListener(this);
        noTraceSwitch = findViewById(R.id.settings_capture_switch);
        noTraceSwitch.setOnCheckedChangeListener(this);
        jsSwitch = findViewById(R.id.settings_javascript_switch);
        jsSwitch.setOnCheckedChangeListener(this);
        cookiesSwitch = findViewById(R.id.settings_cookies_switch);
        cookiesSwitch.setOnCheckedChangeListener(this);
        windowSwitch = findViewById(R.id.settings_popup_switch);
        windowSwitch.setOnCheckedChangeListener(this);
        autoDeleteApkSwitch = findViewById(R.id.setting_auto_delete_apk_after_installed_switch);
        autoDeleteApkSwitch.setOnCheckedChangeListener(this);
        adBlockSwitch = findViewById(R.id.settings_ad_block_switch);
        restoreTraceSwitch = findViewById(R.id.settings_restore_trace_switch);
        restoreTraceSwitch.setOnCheckedChangeListener(this);
        screenshotSwitch = findViewById(R.id.settings_screenshot_switch);
        screenshotSwitch.setOnCheckedChangeListener(this);
        privacySwitch = findViewById(R.id.settings_privacy_switch);
        privacySwitch.setOnCheckedChangeListener(this);

        protectionIcon = findViewById(R.id.privacy_protection_icon);
        // The listeners are attached before this call, but the isPressed check in onCheckedChanged
        // keeps these programmatic updates from writing anything.
        refreshSettingsViews();
        findViewById(R.id.settings_cleared_by_exit).setVisibility(View.GONE);
        findViewById(R.id.setting_blocked_ad_layout).setVisibility(View.GONE);
        // Both offsets are -1 until the locale switch records them; the restore runs only when
        // both were recorded.
        if (savedScrollX != -1f && savedScrollY != -1f) {
            settingsScroll.scrollTo((int) savedScrollX, (int) savedScrollY);
        }
    }

    /**
     * Dispatches results by request code; each case reacts only to the screen it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301: {
                if (resultCode != RESULT_OK) {
                    // A refused role request that returns within 500 ms of the time BrowserDialogs
                    // recorded falls back to the default browser guide screen; a slower refusal
                    // does nothing.
                    if (SystemClock.uptimeMillis() - BrowserDialogs.lastRoleRequestTime < 500) {
                        startActivity(new Intent(this, DefaultBrowserActivity.class));
                    }
                }
                break;
            }
            case 2000: {
                if (resultCode == RESULT_OK) {
                    setPreferenceChanged(true);
                }
                break;
            }
            case 400: {
                // Returns from the quick flip screen always re-read the flip label, whatever the
                // result code.
                updateQuickFlipText();
                break;
            }
            case 3005: {
                // The storage menu opens only if permission is now granted; otherwise the result
                // is dropped silently.
                if (PermissionHelper.hasStoragePermission(this, "video")) {
                    chooseStorageMenu();
                }
                break;
            }
            case 666: {
                // The picked Uri is resolved to a File; any failure, from resolving or from the
                // follow-up, shows the failure toast.
                if (data != null && data.getData() != null) {
                    try {
                        File restoreFile = FileUtil.getFileFromUri(data.getData(), this);
                        restoreFromFile(restoreFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(this, R.string.storage_clear_failed);
                    }
                }
                break;
            }
            case 401: {
                if (data == null) {
                    break;
                }
                // A tree Uri from the picker started in chooseStorageLocation; a missing Intent or
                // Uri means nothing was picked.
                Uri uri = data.getData();
                if (uri == null) {
                    break;
                }
                try {
                    Logger.debug("DebugLog", "Select Storage Uri = : " + uri.toString());
                    // The persistable read and write grant is taken only when the storage manager
                    // accepts the Uri, but the path label is refreshed in both cases.
                    if (StorageManager2.getInstance().setStorageUri(uri)) {
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    storagePathText.setText(BrowserUtils2.getDownloadPathLabel(SettingActivity.this));
                } catch (Exception e) {
                    // Any failure here, including an unaccepted grant, shows the
                    // unsupported-feature error.
                    ToastUtils.showError(SettingActivity.this, R.string.unsupported_feature);
                }

                break;
            }
        }
    }

    /**
     * Deletes storageDir on the IO pool, then posts the result to the main thread for a toast.
     */
    private void clearCache() {
        ThreadPools.getIoExecutor().execute(new ActivityTask<SettingActivity, File>(this, storageDir) {
            @Override
            public void handlePair(final SettingActivity activity, final File file) {
                // The delete runs while this task is built, still on the IO thread, and only when
                // the activity is non-null; otherwise the result is false without touching the
                // file.
                MainThreadExecutor.getInstance().post(new ActivityTask<SettingActivity, Boolean>(activity,
                        activity != null && FileUtil.deleteDir(
                                file)) {
                    @Override
                    public void handlePair(SettingActivity activity, Boolean result) {
                        // The toast falls back to the application context when the activity has
                        // gone, so the result can still be shown after the screen closes.
                        ToastUtils.showToast(activity != null ? activity : AppContext.getInstance().getContext(),
                                result ?
                                        R.string.storage_clear_successful : R.string.storage_clear_failed);
                    }
                });
            }
        });
    }

    /**
     * A null file returns at once; otherwise the same IO-then-main-thread pattern as clearCache
     * runs, with a single-file delete.
     */
    private void restoreFromFile(File inputFile) {
        if (inputFile == null) {
            return;
        }
        ThreadPools.getIoExecutor().execute(new ActivityTask<SettingActivity, File>(this, inputFile) {
            @Override
            public void handlePair(final SettingActivity activity, final File file) {
                MainThreadExecutor.getInstance()
                        .post(new ActivityTask<SettingActivity, Boolean>(activity, activity != null && FileUtil.deleteFile(
                                file)) {
                            @Override
                            public void handlePair(SettingActivity activity, Boolean result) {
                                ToastUtils.showToast(activity != null ? activity : AppContext.getInstance().getContext(),
                                        result ?
                                                R.string.storage_clear_successful : R.string.storage_clear_failed);
                            }
                        });
            }
        });
    }

    /**
     * When quick flip is enabled the label shows the stored choice modulo the item count; when it
     * is disabled it always shows the first item.
     */
    private void updateQuickFlipText() {
        boolean showIndex = ConfigManager.getInstance().getBoolean("prisario_quick_page_flip_enable",
                AppConfig.getInstance().getConfig().quickFlipEnabled);
        int selectedIndex = ConfigManager.getInstance().getInt("prisario_quick_page_flip_index",
                AppConfig.getInstance().getConfig().quickFlipIndex);
        if (showIndex) {
            quickFlipText.setText(
                    QuickFlipSettingActivity.itemIds[selectedIndex % QuickFlipSettingActivity.itemIds.length]);
        } else {
            quickFlipText.setText(QuickFlipSettingActivity.itemIds[0]);
        }
    }

    /**
     * Under scoped storage this opens a two-option menu, or returns silently if no download path
     * is known; otherwise it launches the system folder picker, whose answer arrives as request
     * 401.
     */
    private void chooseStorageLocation() {
        if (StoragePolicy.getInstance().isScopedStorage()) {
            if (TextUtils.isEmpty(StorageManager2.getInstance().getDownloadPath())) {
                return;
            }
            if (storageMenu == null) {
                storageMenu = new OptionDialog(SettingActivity.this,
                        new int[]{R.string.web_storage_path_scoped, R.string.web_storage_path_saf});
                storageMenu.setCallback(new OptionDialog.OptionCallback() {
                    @Override
                    public void onOptionSelected(final int position) {
                        // Position 0 stores false and position 1 stores true; the storage manager
                        // is refreshed right after, so the label read next reflects the new
                        // choice.
                        switch (position) {
                            case 0: {
                                StorageUriPrefs.getInstance().setScopedStorage(false);
                                break;
                            }
                            case 1: {
                                StorageUriPrefs.getInstance().setScopedStorage(true);
                                break;
                            }
                        }
                        StorageManager2.getInstance().refresh();
                        //update text
                        storagePathText.setText(BrowserUtils2.getDownloadPathLabel(SettingActivity.this));
                    }
                });

            }
            storageMenu.show();
            return;
        }
        try {
            // Starts at the stored storage Uri and asks the picker to show advanced roots; any
            // failure to launch, such as no picker being installed, is swallowed.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse(StorageUriPrefs.getInstance().getStorageUri()));
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 401);
        } catch (Exception ignore) {
        }
    }

    /**
     * The file chooser is built once and hooked to the EventBus, which onDestroy undoes; a picked
     * file is kept in storageDir and opens the cache menu of clear, share and delete actions.
     */
    private void chooseStorageMenu() {
        if (fileChooserDialog == null) {
            fileChooserDialog = new FileChooserDialog(this);
            fileChooserDialog.registerEventBus();
            fileChooserDialog.setListener(new FileChooserDialog.OnFileSelectedListener() {
                @Override
                final public void onFileSelected(File file) {
                    storageDir = file;
                    // The cache menu is built once, and its actions read storageDir when they run,
                    // so a later pick changes what they act on.
                    if (cacheMenu == null) {
                        cacheMenu = new OptionDialog(SettingActivity.this,
                                new int[]{R.string.web_storage_clear_cache, R.string.web_storage_share_image,
                                        R.string.web_storage_delete_image});
                        cacheMenu.setCallback(new OptionDialog.OptionCallback() {
                            @Override
                            public void onOptionSelected(final int position) {
                                switch (position) {
                                    case 0: {
                                        final DialogBuilder builder = BrowserUtils2.createDialogBuilder(SettingActivity.this);
                                        builder.title = getString(R.string.web_storage_clear_cache);
                                        builder.message = getString(R.string.web_storage_clear_message);
                                        builder.negativeText = getString(R.string.negative);
                                        builder.positiveText = getString(R.string.browser_ok);
                                        builder.positiveListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Clearing starts only after the confirm button, and
                                                // the work moves off the main thread inside
                                                // clearCache.
                                                clearCache();
                                            }
                                        };
                                        DialogHelper.show(SettingActivity.this, builder);
                                        break;
                                    }
                                    case 1: {
                                        BrowserUtils2.shareImage(SettingActivity.this, storageDir.getPath());
                                        break;
                                    }
                                    case 2: {
                                        final DialogBuilder builder = BrowserUtils2.createDialogBuilder(SettingActivity.this);
                                        builder.title = getString(R.string.web_storage_delete_image);
                                        builder.message = getString(R.string.web_context_delete_page_body);
                                        builder.negativeText = getString(R.string.negative);
                                        builder.positiveText = getString(R.string.web_storage_delete_image);
                                        builder.positiveListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // A null storageDir counts as failure; File.delete
                                                // also returns false for a directory that still has
                                                // contents, so the failure toast shows then.
                                                boolean res = storageDir != null && storageDir.delete();
                                                ToastUtils.showToast(SettingActivity.this,
                                                        res ? R.string.web_context_delete_page_success :
                                                                R.string.web_context_delete_page_fail);
                                            }
                                        };
                                        DialogHelper.show(SettingActivity.this, builder);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    cacheMenu.show();
                }
            });
        }
        fileChooserDialog.show();
    }

    /**
     * The brightness panel is created once and reused so that restoreBrightness and the
     * orientation handler can reach it later.
     */
    private void showNightModeDialog() {
        if (nightModeDialog == null) {
            nightModeDialog = new BrightnessPanel(this);
        }
        nightModeDialog.show();
    }

    /**
     * After the clear-data dialog closes, the switch is reset from the stored clear-on-exit state
     * so it reflects whatever the dialog saved.
     */
    private void showAdBlockDialog() {
        ClearDataDialog dialog = ClearDataDialog.newInstance();
        dialog.setDismissListener(new ClearDataDialog.DismissCallback() {
            @Override
            public void onDismissed(boolean restart) {
                // check clear on exit state
                adBlockSwitch.setChecked(ClearDataDialog.shouldClearOnExit());
            }
        });
        dialog.show(getSupportFragmentManager(), ClearDataDialog.class.getSimpleName());
    }

    /**
     * Lists the "default" entry plus every registry browser that is installed and enabled,
     * preselects the stored package, and on OK stores the chosen package; index 0 maps back to
     * this app's own package.
     */
    private void showDefaultBrowserDialog() {
        final DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(R.string.web_choose_default_browser);
        builder.contentPaddingTop = 0;
        builder.contentPaddingBottom = 0;
        browserListLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_browser_list_layout, null);
        String systemDefaultBrowserPackageName = ConfigManager.getInstance().getBrowserPackage();
        final PackageManager packageManager = getPackageManager();
        final List<BrowserInfo> browserInfoList = BrowserRegistry.getBrowsers();
        final List<BrowserInfo> installedInfoList = new ArrayList<>();
        final List<String> browserTextList = new ArrayList<>();
        browserTextList.add(getString(R.string.web_search_engine_default));
        // Stays 0 when the stored package is not installed, so the "default" row is preselected.
        int systemDefaultBrowserPosition = 0;
        // Each registry entry is checked against the package manager; a browser that is not
        // installed throws, the exception is logged and the entry is skipped, so it never reaches
        // either list.
        for (int i = 0; i < browserInfoList.size(); i++) {
            try {
                BrowserInfo browserInfo = browserInfoList.get(i);
                PackageInfo packageInfo =
                        packageManager.getPackageInfo(browserInfo.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (null != packageInfo && packageInfo.applicationInfo.enabled) {
                    installedInfoList.add(browserInfo);
                    // Position is the size after adding, because row 0 is the "default" entry:
                    // with only B and C installed and C stored, C sits at position 2.
                    if (systemDefaultBrowserPackageName.equals(browserInfo.getPackageName())) {
                        systemDefaultBrowserPosition = installedInfoList.size();
                    }
                    CharSequence text = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    // An empty system label falls back to the registry's own label for that
                    // browser.
                    browserTextList.add(TextUtils.isEmpty(text) ? browserInfo.getLabel() : text.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final AtomicInteger selected = new AtomicInteger(systemDefaultBrowserPosition);
        final LinearLayout viewGroup = new LinearLayout(this);
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        // Clears every checked box, then checks the tapped row and records its index; if no row
        // matches, the selection becomes 0.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedPosition = 0;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    try {
                        final AppCompatCheckBox checkBox =
                                (AppCompatCheckBox) ((LinearLayout) viewGroup.getChildAt(i)).getChildAt(0);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        }
                        if (v.equals(viewGroup.getChildAt(i))) {
                            checkBox.setChecked(true);
                            selectedPosition = i;
                        }
                    } catch (Exception e) {
                        Logger.error("SettingActivity", e);
                    }
                }
                selected.set(selectedPosition);
            }
        };
        // Rows are built in browserTextList order, so a row's child index equals its position in
        // that list and in the selection.
        for (int i = 0; i < browserTextList.size(); i++) {
            LinearLayout viewChild = (LinearLayout) (getLayoutInflater().inflate(R.layout.dialog_browser_list_item_layout, null));
            viewChild.setTag(i);
            viewChild.setOnClickListener(onClickListener);
            final AppCompatTextView textView = (AppCompatTextView) viewChild.getChildAt(1);
            final AppCompatCheckBox checkBox = (AppCompatCheckBox) viewChild.getChildAt(0);
            textView.setText(browserTextList.get(i));
            // Boxes are not clickable, so taps go to the row listener and the selection cannot
            // diverge from the ticks.
            checkBox.setChecked(i == systemDefaultBrowserPosition);
            checkBox.setClickable(false);
            viewGroup.addView(viewChild);
        }

        final int initial = systemDefaultBrowserPosition;
        final ScrollView scrollView = (ScrollView) browserListLayout.getChildAt(0);
        // The list replaces whatever the inflated scroll view held, keeping a single child.
        scrollView.removeAllViews();
        scrollView.addView(viewGroup);
        adjustDialogLayout(browserListLayout, getResources().getConfiguration());
        builder.customView = browserListLayout;
        builder.negativeText = getString(R.string.negative);
        builder.positiveText = getString(R.string.browser_ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Nothing is saved when OK keeps the initial choice; for selection 1 in the
                // B-and-C example, installedInfoList index 0, browser B, is stored.
                if (selected.get() != initial) {
                    defaultBrowserText.setText(browserTextList.get(selected.get()));
                    ConfigManager.getInstance().setBrowserPackage(selected.get() == 0 ?
                            getPackageName() : installedInfoList.get(selected.get() - 1).getPackageName());
                }
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the root makes later configuration changes skip this dialog.
                browserListLayout = null;
            }
        };
        ThemeManager.getInstance().applyViewTheme(builder.customView);
        DialogHelper.show(this, builder);
    }

    /**
     * Shows a single-button notice about flash support; the flash switch handler opens it instead
     * of saving.
     */
    private void showFlashDialog() {
        final DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(R.string.title_flash);
        builder.message = getString(R.string.flash_not_support_dialog_info);
        builder.positiveText = getString(R.string.browser_ok);
        DialogHelper.show(this, builder);
    }

    /**
     * Unregisters the file chooser and this activity from the EventBus; the isRegistered guard
     * avoids unregistering twice.
     */
    @Override
    protected void onDestroy() {
        if (fileChooserDialog != null) {
            fileChooserDialog.unregisterEventBus();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Routes each row tap by view id to its dialog, popup or activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.settings_default_browser_switch_layout) {
            // A switch that is already on opens the guide screen; otherwise the role request is
            // tried, and the guide screen is the fallback when the request cannot be made.
            if (defaultBrowserSwitch.isChecked()) {
                startActivity(new Intent(this, DefaultBrowserActivity.class));
                return;
            }
            if (!BrowserDialogs.requestDefaultBrowserRole(this)) {
                startActivity(new Intent(this, DefaultBrowserActivity.class));
                return;
            }
        } else if (id == R.id.setting_text_size) {
            showTextSizeDialog();
        } else if (id == R.id.setting_search_engine) {
            showSearchEngineDialog();
        } else if (id == R.id.setting_night_mode_layout) {
            showNightModeDialog();
        } else if (id == R.id.setting_quick_page_flip_layout) {
            startActivityForResult(
                    new Intent(this, QuickFlipSettingActivity.class), 400);
        } else if (id == R.id.setting_hide_toolbar_layout) {
            showHideToolbarDialog();
        } else if (id == R.id.setting_scroll_bar_layout) {
            showScrollBarDialog();
        } else if (id == R.id.setting_default_browser_selection_layout) {
            showDefaultBrowserDialog();
        } else if (id == R.id.setting_default_download_dir_layout) {
            chooseStorageLocation();
        } else if (id == R.id.settings_download_manager_button) {
            if (PermissionHelper.hasStoragePermission(this, "video")) {
                chooseStorageMenu();
            } else {
                // Without storage permission, a request is made, and the storage menu opens only
                // after permission is granted.
                PermissionHelper.requestStoragePermission(SettingActivity.this, 2);
            }
        } else if (id == R.id.setting_clear_data_layout) {
            AndroidUtil.start(this, ClearDataActivity.class);
        } else if (id == R.id.setting_manage_ignore_ssl) {
            // Any of the bits 1, 2, 4, 8, 16 or 32 opens the exception list directly: flags 8 go
            // straight there, while flags 0 show the warning dialog first.
            int allowSslSettings = ConfigManager.getInstance().getIgnoredSslErrorFlags();
            if (BitFlagUtil.hasFlag(allowSslSettings, 1)
                    || BitFlagUtil.hasFlag(allowSslSettings, 32)
                    || BitFlagUtil.hasFlag(allowSslSettings, 16)
                    || BitFlagUtil.hasFlag(allowSslSettings, 8)
                    || BitFlagUtil.hasFlag(allowSslSettings, 2)
                    || BitFlagUtil.hasFlag(allowSslSettings, 4)
            ) {
                IgnoreSSLErrorActivity.start(this);
                return;
            }
            showIgnoreSslDialog();
        } else if (id == R.id.setting_feedback) {
            ActivityFeedback.open(this);
        } else if (id == R.id.settings_notification_settings_button) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.setting_reset) {
            // Reset runs only after confirmation; it marks preferences changed so the caller
            // reloads after finish.
            final DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
            builder.title = getString(R.string.web_preference_reset);
            builder.message = getString(R.string.web_preference_reset_message);
            builder.negativeText = getString(R.string.negative);
            builder.positiveText = getString(R.string.browser_ok);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resetSettingsData();
                    setPreferenceChanged(true);
                    ToastUtils.showToast(SettingActivity.this, R.string.setting_reset_based_complete);
                }
            };
            DialogHelper.show(this, builder);
        } else if (id == R.id.setting_about) {
            NightModeActivity.start(this);
        } else if (id == R.id.settings_ad_block_settings_button) {
            showAdBlockDialog();
        } else if (id == R.id.setting_support) {
            ActionDialogs.showSupportDialog(this);
        } else if (id == R.id.settings_rate) {
            rateHelper.launchReview(this, true);
        } else if (id == R.id.privacy) {
            PrivacyManager.getInstance().showPolicy(this);
        }
    }

    /**
     * Acts only when the switch is pressed by the user, so setChecked calls from
     * refreshSettingsViews, a reset or the clear-data dialog never write values back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every branch below stores the new state; only some set preferenceChanged, and others
        // instead apply the change directly or through an event.
        if (buttonView.isPressed()) {
            int id = buttonView.getId();
            if (id == R.id.settings_javascript_switch) {
                ConfigManager.getInstance().putBoolean("prisario_js_enable", isChecked);
                setPreferenceChanged(true);
            } else if (id == R.id.settings_popup_switch) {
                ConfigManager.getInstance().putBoolean("prisario_window_enable", isChecked);
                setPreferenceChanged(true);
            } else if (id == R.id.settings_side_slip_back_switch) {
                ConfigManager.getInstance().putBoolean("prisario_side_slip_back_forward", isChecked);
                setPreferenceChanged(true);
            } else if (id == R.id.settings_allow_pinch_switch) {
                ConfigManager.getInstance().putBoolean("prisario_web_support_zoom", isChecked);
                setPreferenceChanged(true);
            } else if (id == R.id.settings_nil_image_switch) {
                ConfigManager.getInstance().setImageLoad(isChecked);
                // The image setting is stored, and the web view manager is then told to update
                // audio playback.
                WebViewManager.getInstance().updateAudioPlayback(true);
            } else if (id == R.id.settings_cookies_switch) {
                ConfigManager.getInstance().putBoolean("prisario_cookies_enable", isChecked);
                // The cookie choice is stored and applied to the cookie helper immediately,
                // without marking preferences changed.
                CookieHelper.setAcceptCookies(this, isChecked);
            } else if (id == R.id.settings_flash_switch) {
                // Turning flash on when the flash package is installed only shows the notice and
                // returns without storing anything; all other cases store the new state and mark
                // preferences changed.
                if (isChecked) {
                    if (BrowserUtils2.isPackageInstalled(this, "com.adobe.flashplayer")) {
                        showFlashDialog();
                        return;
                    }
                    ConfigManager.getInstance().putBoolean("prisario_web_flash", true);
                    setPreferenceChanged(true);
                } else {
                    ConfigManager.getInstance().putBoolean("prisario_web_flash", false);
                    setPreferenceChanged(true);
                }
            } else if (id == R.id.settings_lock_window_switch) {
                // The lock style is stored as 1 or 0 and applied to this window at once.
                AppPreferences.getInstance().putInt("LockWindowStyle", isChecked ? 1 : 0);
                LockWindowHelper.apply(this, isChecked ? 1 : 0);
            } else if (id == R.id.settings_page_on_off_switch) {
                ConfigManager.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
                // Only turning this off posts an action event, so listeners can react to the
                // disabled state.
                if (!isChecked) {
                    ActionEvent event = new ActionEvent();
                    event.setValueAndIndex(8, 1202);
                    EventBus.getDefault().post(event);
                }
            } else if (id == R.id.settings_quick_page_flip_switch) {
                ConfigManager.getInstance().setQuickFlip(isChecked);
                // As with the flip-top switch, only turning this off posts an event.
                if (!isChecked) {
                    ActionEvent event = new ActionEvent();
                    event.setValueAndIndex(0, 110);
                    EventBus.getDefault().post(event);
                }
            } else if (id == R.id.settings_save_password_switch) {
                ConfigManager.getInstance().putBoolean("prisario_save_password", isChecked);
                setPreferenceChanged(true);
            } else if (id == R.id.setting_auto_delete_apk_after_installed_switch) {
                AppPreferences.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", isChecked);
            } else if (id == R.id.settings_capture_switch) {
                // After the flag is stored, updateSecureFlag is called so the new value takes
                // effect on this window.
                ConfigManager.getInstance().setScreenshotAllowed(isChecked);
                updateSecureFlag();
            } else if (id == R.id.settings_screenshot_switch) {
                // The scroll offset is captured before the locale update so initViews can scroll
                // back to the same place.
                savedScrollX = settingsScroll.getScrollX();
                savedScrollY = settingsScroll.getScrollY();
                // Reads the switch's own state, stores it, updates the locale and reloads
                // bookmarks so they pick up the new language.
                AppPreferences.getInstance().setSwitchEnglish(screenshotSwitch.isChecked());
                LocaleUtils.updateLocale(this);
                BookmarkManager.getInstance().reload(true, true, true);
            } else if (id == R.id.settings_privacy_switch) {
                PrivacyManager.getInstance().setEnabled(isChecked);
            } else if (id == R.id.settings_restore_trace_switch) {
                ConfigManager.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
            }
        }
    }

    /**
     * The brightness panel's width is updated only while it is showing; a hidden panel keeps its
     * width until it is shown again.
     */
    @Override
    protected void onScreenOrientationChanged(boolean isLand) {
        super.onScreenOrientationChanged(isLand);
        if (nightModeDialog != null && nightModeDialog.isShowing()) {
            nightModeDialog.setDialogWidth(isLand);
        }
    }

    /**
     * Relayouts whichever dialogs are open or created; adjustDialogLayout returns early for views
     * that were cleared on dismiss.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustDialogLayout(dialogView, newConfig);
        if (fileChooserDialog != null) {
            fileChooserDialog.updateWindowWidth();
        }
        if (cacheMenu != null) {
            cacheMenu.adjustWidth();
        }
        if (textSizeDialog != null && textSizeDialog.isShowing()) {
            textSizeDialog.updateLayout(newConfig);
        }
        adjustDialogLayout(browserListLayout, newConfig);
    }

    /**
     * Null-safe, so callers can pass a closed dialog's cleared reference; otherwise it sets the
     * dialog's toolbar_layout height to wrap its content.
     */
    public void adjustDialogLayout(View view, Configuration configuration) {
        if (view == null) {
            return;
        }
        View toolbarLayout = view.findViewById(R.id.toolbar_layout);
        ViewGroup.LayoutParams layoutParams = toolbarLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        toolbarLayout.setLayoutParams(layoutParams);
    }

    public void setPreferenceChanged(boolean isChanged) {
        this.preferenceChanged = isChanged;
    }

    /**
     * Shows the brightness panel once on the first night-mode theme event while resumed; the
     * first-show flag is cleared afterwards even when the panel was already open, so it never pops
     * up again.
     */
    @Subscribe
    public void onEvent(ThemeChangedEvent event) {
        if (!resumed) {
            return;
        }
        if (!ThemeManager.getInstance().loadNightMode()) {
            return;
        }
        if (!AppPreferences.getInstance().getBoolean("prisario_first_show_night_mode", true)) {
            return;
        }
        if (nightModeDialog == null || !nightModeDialog.isShowing()) {
            showNightModeDialog();
        }
        AppPreferences.getInstance().putBoolean("prisario_first_show_night_mode", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Only request code 3004 is handled; for other codes a denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3004) {
            DialogHelper.show(this, PermissionHelper.createStoragePermissionDialog(this, 2));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 3004) {
            chooseStorageMenu();
        }
    }

    /**
     * Syncs the default-browser row with the system each time the screen returns, then resolves
     * the stored browser package to a label off the main thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            // On vendor ROM devices the switch row is shown and checked when the system default is
            // this app; elsewhere the row is hidden.
            if (BrowserUtils2.isVendorRomDevice()) {
                defaultBrowserItem.setVisibility(View.VISIBLE);
                String defaultBrowserName = BrowserUtils2.getDefaultBrowserPackage(this);
                defaultBrowserSwitch.setChecked(getPackageName().equals(defaultBrowserName));
            } else {
                defaultBrowserItem.setVisibility(View.GONE);
            }

            String current = ConfigManager.getInstance().getBrowserPackage();
            // This app's own package needs no lookup and shows the default label; the return skips
            // only the background lookup below.
            if (current.equals(getPackageName())) {
                defaultBrowserText.setText(R.string.web_search_engine_default);
                return;
            }
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageManager packageManager = getPackageManager();
                        // A missing, disabled or unlabeled package with no registry label resets
                        // the stored package to this app, and the label then falls back to the
                        // default text.
                        PackageInfo packageInfo =
                                packageManager.getPackageInfo(current, PackageManager.GET_ACTIVITIES);
                        String text = null;
                        if (packageInfo != null) {
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            if (applicationInfo.enabled) {
                                CharSequence label = packageManager.getApplicationLabel(applicationInfo);
                                if (TextUtils.isEmpty(label)) {
                                    BrowserInfo browserInfo = BrowserRegistry.findByPackage(packageInfo.packageName);
                                    if (browserInfo != null) {
                                        text = browserInfo.getLabel();
                                    }
                                    // replace with default browser
                                    if (TextUtils.isEmpty(text)) {
                                        ConfigManager.getInstance().setBrowserPackage(getPackageName());
                                    }
                                } else {
                                    text = label.toString();
                                }
                            } else {
                                // browser invalid
                                ConfigManager.getInstance().setBrowserPackage(getPackageName());
                            }
                        } else {
                            // browser invalid
                            ConfigManager.getInstance().setBrowserPackage(getPackageName());
                        }
                        final String finalText = text;
                        // Views are touched only on the UI thread; an empty result shows the
                        // default label.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(finalText)) {
                                    defaultBrowserText.setText(R.string.web_search_engine_default);
                                    return;
                                }
                                defaultBrowserText.setText(finalText);
                            }
                        });
                    } catch (Exception e) {
                        ConfigManager.getInstance().setBrowserPackage(getPackageName());
                        runOnUiThread(this::setDefaultLabel);
                        Logger.error("SettingActivity", e);
                    }
                }

                private void setDefaultLabel() {
                    defaultBrowserText.setText(R.string.web_search_engine_default);
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Copies every stored value into the labels and switches; it runs from initViews and again
     * after a reset.
     */
    @SuppressLint("SetTextI18n")
    public void refreshSettingsViews() {
        // The stored size is capped at the configured maximum: a stored 250 with a maximum of 200
        // shows 200.
        int textSize = Math.min(ConfigManager.getInstance().getInt("prisario_text_size_change",
                AppConfig.getInstance().getConfig().textSize), AppConfig.getInstance().getConfig().maxTextSize);
        fontSizeText.setText(String.format(getString(R.string.web_text_size_condition), textSize));
        // Missing values fall back to the configured default engine, and the modulo keeps the
        // index within the nine names.
        searchEngineText.setText(searchEngineNames[ConfigManager.getInstance().getInt("prisario_search_engine",
                AppConfig.getInstance().getConfig().defaultSearchEngine) % searchEngineNames.length]);
        updateQuickFlipText();
        hideToolbarText.setText(hideToolbarModes[
                AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) % hideToolbarModes.length]);
        scrollBarText.setText(scrollBarModes[
                ConfigManager.getInstance().getInt("key_scroll_bar_mode", 0) % scrollBarModes.length]);
        storagePathText.setText(BrowserUtils2.getDownloadPathLabel(this));
        versionText.setText(getResources().getString(R.string.web_storage_path_scoped) + "/" + FileUtil.defaultDir);
        lockWindowSwitch.setChecked(AppPreferences.getInstance().getInt("LockWindowStyle", 0) == 1);
        sideSlipBackSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_side_slip_back_forward",
                AppConfig.getInstance().getConfig().sideSlipBackForward));
        imageSwitch.setChecked(ConfigManager.getInstance().isImageLoad());
        zoomSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_web_support_zoom",
                true));
        flipTopSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_flip_top_on_off",
                true));
        flipSwitch.setChecked(ConfigManager.getInstance().isQuickFlip());
        savePasswordSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_save_password",
                true));
        noTraceSwitch.setChecked(ConfigManager.getInstance().isScreenshotAllowed());
        jsSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_js_enable", true));
        cookiesSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_cookies_enable",
                true));
        windowSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_window_enable",
                false));
        autoDeleteApkSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
        adBlockSwitch.setChecked(ClearDataDialog.shouldClearOnExit());
        restoreTraceSwitch.setChecked(ConfigManager.getInstance().getBoolean("prisario_restore_trace_web",
                AppConfig.getInstance().getConfig().restoreTraceWeb));
        screenshotSwitch.setChecked(AppPreferences.getInstance().isSwitchEnglish());
        privacySwitch.setChecked(PrivacyManager.getInstance().isEnabled());
        // Registers a listener that keeps the protection icon in step with privacy state changes.
        PrivacyManager.getInstance().addListener(this, state -> updateProtectionIcon(state));
    }

    /**
     * Shows the icon only while the reported state is protected and hides it for every other
     * state.
     */
    private void updateProtectionIcon(ProtectionState state) {
        if (state.isProtected()) {
            protectionIcon.setVisibility(View.VISIBLE);
            return;
        }
        protectionIcon.setVisibility(View.GONE);

    }

}
