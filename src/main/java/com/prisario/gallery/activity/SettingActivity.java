/*
 * Runs the gallery settings screen. It reads the current values from AppFlags, AppPreferences,
 * VideoSettings and PrivacyManager into on/off switches and text labels, then writes changes back
 * through one onClick dispatcher keyed by view id. initViewAndEvents snapshots five values, and
 * onDestroy compares them with the live flags to decide which EventBus events to post. When the
 * trash retention changes, the activity submits itself as a Runnable to a background executor;
 * run() loads the trash images there and hands them to the UI thread for purging. The scroll
 * position is saved as a fraction of the content height and restored after layout, and onResume
 * refreshes the rows that depend on the storage permission.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferenceBuilder;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import util.ViewUtils;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.storage.StoragePermission;
import app.display.ThemeLabels;
import theme.ThemeManager;
import slideshow.SlideshowController;
import videoplayer.VideoLayoutHelper;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.HideLocationEvent;
import app.event.PlaybackChangedEvent;
import event.PrivacyTabHiddenEvent;
import event.SdLogoEvent;
import event.SortTypeEvent;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import dialogs.DetailDialog;
import app.gallery.album.AdHelper;
import app.prinolia.GiftDataSource;
import privacy.PrivacyManager;
import privacy.ProtectionState;
import app.privacy.policy.PrivacyPolicyInfo;
import app.wall.AppWallManager;
import filter.FilterLoader;
import filter.SettingsManager;
import util.FileUtils;
import util.DeviceUtils;
import locale.LocaleUtils;
import concurrent.ThreadPools;

import java.util.List;

/**
 * 应用设置界面
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable, GiftDataSource.DataChangeListener {

    /**
     * Shared by the restore path in bindView and by onSaveInstanceState, which both read the
     * height of its first child as the content height.
     */
    private ScrollView scrollView;
    private ImageView backView;
    private LinearLayout extraColumnCountLayout;
    private LinearLayout scanFolderLayout;
    /**
     * Each switch is an ImageView whose selected state is the on/off value; every toggle in
     * onClick derives the new value by inverting isSelected().
     */
    private ImageView autoPlaySwitch;
    private ImageView confirmDeleteSwitch;
    /**
     * This is not a persisted toggle: a click only requests the all-files permission, and its row
     * is shown by refreshSettingsView only while that permission is missing.
     */
    private ImageView allFilesAccessSwitch;
    private ImageView vibrateSwitch;
    private ImageView hideDateSwitch;
    private ImageView hideLocationSwitch;
    private ImageView backgroundPlaySwitch;
    private ImageView loopSwitch;
    private ImageView sortByDateSwitch;
    private ImageView animateSwitch;
    private ImageView privacyFolderSwitch;
    private ImageView rightHandSwitch;
    private ImageView resumePlaybackSwitch;
    private ImageView materialOptionsSwitch;
    private ImageView localeSwitch;
    private ImageView privacyManagerSwitch;
    /**
     * Shown or hidden by updateBadgeVisibility from the protection state that PrivacyManager
     * reports.
     */
    private ImageView privacyBadge;
    private ImageView privateCategorySwitch;
    private ImageView privacyModeSwitch;
    private ImageView lockOrientationSwitch;
    private ImageView browseOptionSwitch;
    private ImageView optionDialogButton;
    private ImageView autoNextSwitch;
    private TextView themeText;
    private TextView languageText;
    private TextView trashDaysText;
    private TextView speedText;
    private TextView playModeText;
    private TextView playCountText;
    private TextView slideModeText;
    private TextView displayOrderText;
    private TextView columnCountText;
    private TextView extraColumnCountText;
    /**
     * Can be null if the layout lacks the view, so updateBadgeCount checks it before use.
     */
    private TextView appWallBadgeText;

    // 进入页面时的设置值，退出时用于判断是否需要发送变更事件
    private boolean oldAutoPlay;
    private boolean oldConfirmDelete;
    private boolean oldLoopEnabled;
    /**
     * Also used for the initial state of the sort switch, so the switch and the snapshot start
     * from the same read.
     */
    private boolean oldSortByDate;
    private boolean oldAnimateEnabled;

    /**
     * Every view must be looked up before initEvents attaches listeners and initViewAndEvents
     * fills values, because both dereference these fields without null checks. The scroll restore
     * is posted because the ScrollView and its child have no height until the first layout pass.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        this.scrollView = findViewById(IdRes.scrollView);
        // On a device where isManagedDevice is true, the vertical scroll bar is turned off.
        if (isManagedDevice(SettingActivity.this)) {
            this.scrollView.setVerticalScrollBarEnabled(false);
        }
        this.backView = findViewById(IdRes.back);
        ((TextView) findViewById(IdRes.title)).setText(StringIds.settingsTitle);
        this.extraColumnCountLayout = findViewById(IdRes.extraColumnCountLayout);
        this.autoPlaySwitch = findViewById(IdRes.autoPlaySwitch);
        this.confirmDeleteSwitch = findViewById(IdRes.confirmDeleteSwitch);
        this.loopSwitch = findViewById(IdRes.loopSwitch);
        this.allFilesAccessSwitch = findViewById(IdRes.allFilesAccessSwitch);
        // Forced unselected here because its state never reflects the permission;
        // refreshSettingsView hides the whole row once access is granted.
        this.allFilesAccessSwitch.setSelected(false);
        this.vibrateSwitch = findViewById(IdRes.vibrateSwitch);
        this.hideDateSwitch = findViewById(IdRes.hideDateSwitch);
        this.hideLocationSwitch = findViewById(IdRes.hideLocationSwitch);
        this.sortByDateSwitch = findViewById(IdRes.sortByDateSwitch);
        this.animateSwitch = findViewById(IdRes.animateSwitch);
        // The animate row and its divider are removed when fewer than two mount devices are
        // reported, or on a managed device.
        if (FileUtils.getMountDevices(this).size() < 2 || isManagedDevice(SettingActivity.this)) {
            findViewById(IdRes.animateLayout).setVisibility(View.GONE);
            findViewById(IdRes.animateDivider).setVisibility(View.GONE);
        }
        this.privacyFolderSwitch = findViewById(IdRes.privacyFolderSwitch);
        this.autoNextSwitch = findViewById(IdRes.autoNextSwitch);
        this.resumePlaybackSwitch = findViewById(IdRes.resumePlaybackSwitch);
        this.browseOptionSwitch = findViewById(IdRes.browseOptionSwitch);
        this.optionDialogButton = findViewById(IdRes.optionDialogButton);
        this.lockOrientationSwitch = findViewById(IdRes.lockOrientationSwitch);
        this.backgroundPlaySwitch = findViewById(IdRes.backgroundPlaySwitch);
        this.rightHandSwitch = findViewById(IdRes.rightHandSwitch);
        this.materialOptionsSwitch = findViewById(IdRes.materialOptionsSwitch);
        this.privateCategorySwitch = findViewById(IdRes.privateCategorySwitch);
        this.privacyModeSwitch = findViewById(IdRes.privacyModeSwitch);
        this.localeSwitch = findViewById(IdRes.localeSwitch);
        this.privacyManagerSwitch = findViewById(IdRes.privacyManagerSwitch);
        this.privacyBadge = findViewById(IdRes.privacyBadge);
        this.themeText = findViewById(IdRes.themeText);
        this.languageText = findViewById(IdRes.languageText);
        this.trashDaysText = findViewById(IdRes.trashDaysText);
        this.playCountText = findViewById(IdRes.playCountText);
        this.speedText = findViewById(IdRes.speedText);
        this.playModeText = findViewById(IdRes.playModeText);
        this.slideModeText = findViewById(IdRes.slideModeText);
        this.displayOrderText = findViewById(IdRes.displayOrderText);
        this.columnCountText = findViewById(IdRes.columnCountText);
        this.extraColumnCountText = findViewById(IdRes.extraColumnCountText);
        this.scanFolderLayout = findViewById(IdRes.scanFolderLayout);
        // This is only ever made visible here; when material options are off, the row keeps
        // whatever visibility the layout gives it until the material options switch changes it.
        if (AppPreferences.getInstance().isShowMaterialOptions()) {
            this.extraColumnCountLayout.setVisibility(View.VISIBLE);
            findViewById(IdRes.extraColumnCountDivider).setVisibility(View.VISIBLE);
        }
        this.appWallBadgeText = findViewById(IdRes.appWallBadge);
        initEvents();
        initViewAndEvents();
        // A fresh start has no saved state, so the screen opens at the top; 0f is the fallback if
        // the key is absent.
        if (savedInstanceState != null) {
            final float percent = savedInstanceState.getFloat(SCROLL_PERCENT, 0f);
            this.scrollView.post(() -> scrollToPercent(percent));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetting;
    }

    /**
     * Called from onResume and after the all-files permission result, so the rows shown reflect a
     * permission the user may have changed in system settings while away. The theme, speed, play
     * mode and language indices are used directly as array indexes, so each stored index must lie
     * inside its label array.
     */
    private void refreshSettingsView() {
        // Android 11+ 且未获得所有文件访问权限时显示授权入口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.isGranted()) {
            findViewById(IdRes.allFilesAccessLayout).setVisibility(View.VISIBLE);
            // The vibrate and trash rows are hidden until the permission is granted, so those
            // settings cannot be changed without all-files access on Android 11 and later.
            findViewById(IdRes.vibrateLayout).setVisibility(View.GONE);
            findViewById(IdRes.trashDaysDivider).setVisibility(View.GONE);
            findViewById(IdRes.trashDaysLayout).setVisibility(View.GONE);
        } else {
            findViewById(IdRes.allFilesAccessLayout).setVisibility(View.GONE);
            findViewById(IdRes.vibrateLayout).setVisibility(View.VISIBLE);
            findViewById(IdRes.trashDaysDivider).setVisibility(View.VISIBLE);
            findViewById(IdRes.trashDaysLayout).setVisibility(View.VISIBLE);
            // The vibrate switch is only resynced in this branch; in the other branch its row is
            // hidden.
            this.vibrateSwitch.setSelected(AppFlags.vibrateEnabled);
        }
        this.themeText.setText(getString(ThemeLabels.labels[AppPreferences.getInstance().getThemeMode()]));
        this.speedText.setText(getString(VideoOverlayView.speedLabelIds[VideoSettings.getInstance().getSpeedIndex()]));
        this.playModeText.setText(getString(VideoLayoutHelper.resIds[VideoSettings.getInstance().getModeIndex()]));
        // The play count is inserted into the shared count format string, the same way the column
        // counts are shown.
        this.playCountText.setText(String.format(getString(StringIds.countFormat), VideoSettings.getInstance().getPlayCount()));
        this.languageText.setText(getString(FilterLoader.languageNames[SettingsManager.getInstance().getLanguageIndex()]));
        // The restricted row and its divider are hidden on managed devices and shown everywhere
        // else, so they are set both ways each time this runs.
        if (isManagedDevice(this)) {
            findViewById(IdRes.restrictedLayout).setVisibility(View.GONE);
            findViewById(IdRes.restrictedDivider).setVisibility(View.GONE);
        } else {
            findViewById(IdRes.restrictedLayout).setVisibility(View.VISIBLE);
            findViewById(IdRes.restrictedDivider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否设备管理中
     */
    public static boolean isManagedDevice(Context context) {
        if (null != context) {
            // True only when the package manager reports the named system feature.
            return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        } else {
            return false;
        }
    }

    /**
     * Maps a retention value to its label: -1 gives the "never" string; 0 or any other negative
     * value gives the "off" string; a positive value is inserted into the day-count string.
     * Whether the singular or plural form is used depends on AppFlags.timeoutSeconds, not on the
     * argument. setTrashDays assigns that flag first, so there the two agree: 1 picks the singular
     * form and 7 the plural.
     */
    private String formatTrashDays(int interval) {
        if (interval == -1) {
            return getString(StringIds.trashNever);
        }
        if (interval <= 0) {
            return getString(StringIds.trashOff);
        }
        return getString(AppFlags.timeoutSeconds < 2 ? StringIds.trashDaysSingle : StringIds.trashDaysPlural, String.valueOf(interval));
    }

    /**
     * Must run once, before any click, because the old* snapshots taken here are the baseline that
     * onDestroy compares against. Label arrays are indexed by stored mode values, so each value
     * must be a valid index.
     */
    private void initViewAndEvents() {
        oldAutoPlay = AppFlags.autoPlay;
        oldConfirmDelete = AppFlags.confirmDelete;
        oldLoopEnabled = AppFlags.loopEnabled;
        oldSortByDate = AppPreferences.getInstance().isSortByDate();
        oldAnimateEnabled = AppFlags.animateEnabled;
        // The display order and slide mode indices select titles from SlideshowController's
        // arrays, the same indexing rule as the video labels.
        displayOrderText.setText(getString(SlideshowController.MODE_TITLE_IDS[AppPreferences.getInstance().getDisplayOrder()]));
        speedText.setText(getString(VideoOverlayView.speedLabelIds[VideoSettings.getInstance().getSpeedIndex()]));
        playModeText.setText(getString(VideoLayoutHelper.resIds[VideoSettings.getInstance().getModeIndex()]));
        slideModeText.setText(getString(SlideshowController.OPTION_TITLE_IDS[AppPreferences.getInstance().getSlideMode()]));
        trashDaysText.setText(formatTrashDays(AppFlags.timeoutSeconds));
        // Both column labels share the count format; the extra row shows AppFlags.thumbnailSize.
        columnCountText.setText(String.format(getString(StringIds.countFormat), AppFlags.gridColumns));
        extraColumnCountText.setText(String.format(getString(StringIds.countFormat), AppFlags.thumbnailSize));
        autoPlaySwitch.setSelected(AppFlags.autoPlay);
        confirmDeleteSwitch.setSelected(AppFlags.confirmDelete);
        loopSwitch.setSelected(AppFlags.loopEnabled);
        vibrateSwitch.setSelected(AppFlags.vibrateEnabled);
        hideDateSwitch.setSelected(AppPreferences.getInstance().isHideDate());
        hideLocationSwitch.setSelected(AppPreferences.getInstance().isHideLocation());
        sortByDateSwitch.setSelected(oldSortByDate);
        animateSwitch.setSelected(AppFlags.animateEnabled);
        // The auto-next row is only reachable while the privacy folder option is on, and the
        // privacyFolderSwitch branch in onClick keeps the same rule.
        if (AppPreferences.getInstance().isPrivacyFolderEnabled()) {
            privacyFolderSwitch.setSelected(true);
            findViewById(IdRes.autoNextLayout).setVisibility(View.VISIBLE);
            findViewById(IdRes.autoNextDivider).setVisibility(View.VISIBLE);
        } else {
            privacyFolderSwitch.setSelected(false);
            findViewById(IdRes.autoNextLayout).setVisibility(View.GONE);
            findViewById(IdRes.autoNextDivider).setVisibility(View.GONE);
        }
        autoNextSwitch.setSelected(VideoSettings.getInstance().isAutoNext());
        resumePlaybackSwitch.setSelected(VideoSettings.getInstance().isResumePlayback());
        lockOrientationSwitch.setSelected(AppFlags.lockOrientation);
        browseOptionSwitch.setSelected(AppPreferences.getInstance().isBrowseOptionEnabled());
        optionDialogButton.setSelected(false);
        backgroundPlaySwitch.setSelected(VideoSettings.getInstance().isBackgroundPlay());
        // The right-hand value is read once and used for both the switch and applyLayoutFlag, so
        // the two cannot disagree.
        final boolean isRight = VideoSettings.getInstance().isRightHand();
        rightHandSwitch.setSelected(isRight);
        applyLayoutFlag(isRight);
        privateCategorySwitch.setSelected(AppPreferences.getInstance().isPrivateCategoryEnabled());
        privacyModeSwitch.setSelected(AppPreferences.getInstance().isPrivacyModeEnabled());
        materialOptionsSwitch.setSelected(AppPreferences.getInstance().isShowMaterialOptions());
        localeSwitch.setSelected(AppPreferences.getInstance().isLocaleOptionEnabled());
        privacyManagerSwitch.setSelected(PrivacyManager.getInstance().isEnabled());

        // Initial badge fill; later updates arrive through onDataChanged from AppWallManager.
        updateBadgeCount();

        // Registers updateBadgeVisibility to receive ProtectionState updates, passing this
        // activity as the first argument.
        PrivacyManager.getInstance().observe(this, this::updateBadgeVisibility);
    }

    /**
     * Shows the privacy badge only while the reported state is protected.
     */
    private void updateBadgeVisibility(ProtectionState state) {
        boolean isProtected = state.isProtected();
        privacyBadge.setVisibility(isProtected ? View.VISIBLE : View.GONE);
    }

    /**
     * The saved fraction marks the bottom edge of the viewport (see onSaveInstanceState), so the
     * view height is subtracted to get the top. Example: content 2000, view 800, saved fraction
     * 0.6 gives 1200 - 800 = 400, which matches the scrollY of 400 that produced it.
     */
    private void scrollToPercent(float percent) {
        int viewHeight = scrollView.getHeight();
        int contentHeight = scrollView.getChildAt(0).getHeight();
        int targetY = (int) (contentHeight * percent - viewHeight);
        scrollView.scrollTo(0, targetY);
    }

    private void applyLayoutFlag(boolean rightHand) {
    }

    /**
     * Routes every clickable row and switch to onClick; the scan folder row and the extra column
     * row use the fields cached in bindView. The app wall listener added here is removed in
     * onDestroy.
     */
    private void initEvents() {
        backView.setOnClickListener(this);
        findViewById(IdRes.themeLayout).setOnClickListener(this);
        findViewById(IdRes.scanStorageLayout).setOnClickListener(this);
        findViewById(IdRes.trashDaysLayout).setOnClickListener(this);
        findViewById(IdRes.speedLayout).setOnClickListener(this);
        findViewById(IdRes.playModeLayout).setOnClickListener(this);
        findViewById(IdRes.playCountLayout).setOnClickListener(this);
        findViewById(IdRes.slideModeLayout).setOnClickListener(this);
        findViewById(IdRes.languageLayout).setOnClickListener(this);
        findViewById(IdRes.displayOrderLayout).setOnClickListener(this);
        findViewById(IdRes.columnCountLayout).setOnClickListener(this);
        this.extraColumnCountLayout.setOnClickListener(this);
        this.autoPlaySwitch.setOnClickListener(this);
        this.confirmDeleteSwitch.setOnClickListener(this);
        this.loopSwitch.setOnClickListener(this);
        this.allFilesAccessSwitch.setOnClickListener(this);
        this.vibrateSwitch.setOnClickListener(this);
        this.hideDateSwitch.setOnClickListener(this);
        this.hideLocationSwitch.setOnClickListener(this);
        this.sortByDateSwitch.setOnClickListener(this);
        this.animateSwitch.setOnClickListener(this);
        this.privacyFolderSwitch.setOnClickListener(this);
        this.autoNextSwitch.setOnClickListener(this);
        this.rightHandSwitch.setOnClickListener(this);
        this.resumePlaybackSwitch.setOnClickListener(this);
        this.optionDialogButton.setOnClickListener(this);
        this.lockOrientationSwitch.setOnClickListener(this);
        this.browseOptionSwitch.setOnClickListener(this);
        this.backgroundPlaySwitch.setOnClickListener(this);
        this.materialOptionsSwitch.setOnClickListener(this);
        this.privateCategorySwitch.setOnClickListener(this);
        this.privacyModeSwitch.setOnClickListener(this);
        this.localeSwitch.setOnClickListener(this);
        this.privacyManagerSwitch.setOnClickListener(this);
        findViewById(IdRes.privacyManagerLayout).setOnClickListener(this);
        this.scanFolderLayout.setOnClickListener(this);
        findViewById(IdRes.appWallLayout).setOnClickListener(this);
        findViewById(IdRes.adLayout).setOnClickListener(this);
        findViewById(IdRes.infoLayout).setOnClickListener(this);
        findViewById(IdRes.privacyPolicyLayout).setOnClickListener(this);
        AppWallManager.getInstance().addListener(this);
    }

    /**
     * Callback passed to the speed dialog; it receives the already-resolved label text.
     */
    private void setSpeedText(String text) {
        speedText.setText(text);
    }

    private void setPlayModeText(String text) {
        playModeText.setText(text);
    }

    /**
     * Unlike the other count labels, this formats through getString with a format argument; the
     * result uses the same count format string.
     */
    private void setVideoCount(int value) {
        playCountText.setText(getString(StringIds.countFormat, value));
    }

    /**
     * Callbacks for the slide mode, display order and language dialogs; each only updates its
     * label.
     */
    private void setSlideText(String text) {
        slideModeText.setText(text);
    }

    private void setDisplayModeText(String text) {
        displayOrderText.setText(text);
    }

    private void setLanguageText(String text) {
        languageText.setText(text);
    }

    /**
     * Turning retention off (days 0) while the trash still holds images needs confirmation first;
     * then setTrashDays runs only from the confirm dialog's click callback. For any other value,
     * or an empty or null trash list, it applies at once. This reads the trash database on the
     * calling thread.
     */
    private void onTrashDaysSelected(final int days) {
        List<ImageEntity> trashImages = HideDbManager.getInstance().getTrashImages();
        if (days == 0 && trashImages != null && !trashImages.isEmpty()) {
            DetailDialog.showConfirmDialog(SettingActivity.this, getString(StringIds.trashConfirmTitle),
                    getString(StringIds.trashConfirmMessage), true, false, view -> setTrashDays(days));
        } else {
            setTrashDays(days);
        }
    }

    /**
     * AppFlags.timeoutSeconds must be set before formatTrashDays runs, because that method reads
     * the flag to choose singular or plural. The executor then calls run() on a worker thread to
     * purge expired items under the new rule.
     */
    private void setTrashDays(int days) {
        AppFlags.timeoutSeconds = days;
        AppPreferences.getInstance().setTrashDays(days);
        trashDaysText.setText(formatTrashDays(days));
        ThreadPools.getPrimaryExecutor().execute(SettingActivity.this); // 检查是否需要清空回收站
    }

    /**
     * Rapid repeat taps are dropped before dispatch. Most toggle branches write only when the
     * inverted switch state differs from the stored value, so a switch already in line with the
     * stored value causes no redundant write.
     */
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        int i = v.getId();
        if (i == IdRes.back) {
            AndroidUtil.end(SettingActivity.this);
        } else if (i == IdRes.scanFolderLayout) {
            ScanActivity.openFolderScan(SettingActivity.this);
        } else if (i == IdRes.scanStorageLayout) {
            ScanActivity.openStorageScan(SettingActivity.this);
        } else if (i == IdRes.speedLayout) {
            DetailDialog.showSpeedDialog(SettingActivity.this, this::setSpeedText);
        } else if (i == IdRes.playModeLayout) {
            DetailDialog.showPlayModeDialog(SettingActivity.this, this::setPlayModeText);
        } else if (i == IdRes.playCountLayout) {
            DetailDialog.showPlayCountDialog(SettingActivity.this, this::setVideoCount);
        } else if (i == IdRes.slideModeLayout) {
            DetailDialog.showSlideModeDialog(SettingActivity.this, this::setSlideText);
        } else if (i == IdRes.displayOrderLayout) {
            DetailDialog.showDisplayOrderDialog(SettingActivity.this, this::setDisplayModeText);
        } else if (i == IdRes.trashDaysLayout) {
            DetailDialog.showTrashDaysDialog(this, this::onTrashDaysSelected); // 回收站设置
        } else if (i == IdRes.extraColumnCountLayout) {
            chooseCount(true);
        } else if (i == IdRes.columnCountLayout) {
            chooseCount(false);
        } else if (i == IdRes.languageLayout) {
            // On Android 11 and later, the language dialog needs all-files access; request code
            // 128 makes onActivityResult open the dialog once access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) { // 请求权限
                StoragePermission.requestAllFilesAccess(SettingActivity.this, 128);
            } else {
                showLanguageDialog();
            }
        } else if (i == IdRes.autoPlaySwitch) {
            boolean select = !autoPlaySwitch.isSelected();
            if (AppFlags.autoPlay != select) {
                AppFlags.autoPlay = select;
                AppPreferences.getInstance().setAutoPlay(select);
                autoPlaySwitch.setSelected(select);
            }
        } else if (i == IdRes.confirmDeleteSwitch) {
            boolean select = !confirmDeleteSwitch.isSelected();
            if (AppFlags.confirmDelete != select) {
                AppFlags.confirmDelete = select;
                AppPreferences.getInstance().setConfirmDelete(select);
                confirmDeleteSwitch.setSelected(select);
            }
        } else if (i == IdRes.loopSwitch) {
            boolean select = !loopSwitch.isSelected();
            if (AppFlags.loopEnabled != select) {
                AppFlags.loopEnabled = select;
                AppPreferences.getInstance().setLoopEnabled(select);
                loopSwitch.setSelected(select);
            }
        } else if (i == IdRes.allFilesAccessSwitch) { // 所有文件访问权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Request code 2001 is handled in onActivityResult, which resets the vibrate and
                // trash values once access is granted.
                StoragePermission.requestAllFilesAccess(this, 2001);
            }
        } else if (i == IdRes.vibrateSwitch) {
            boolean select = !vibrateSwitch.isSelected();
            if (AppFlags.vibrateEnabled != select) {
                AppFlags.vibrateEnabled = select;
                AppPreferences.getInstance().setVibrateEnabled(select);
                vibrateSwitch.setSelected(select);
                // Besides persisting the change, vibrate posts a DataEvent with 0 so that
                // subscribers can react at once.
                EventBus.getDefault().post(DataEvent.create(0));
            }
        } else if (i == IdRes.hideDateSwitch) {
            boolean select = !hideDateSwitch.isSelected();
            if (AppPreferences.getInstance().isHideDate() != select) {
                AppPreferences.getInstance().setHideDate(select);
                hideDateSwitch.setSelected(select);
            }
        } else if (i == IdRes.hideLocationSwitch) {
            boolean select = !hideLocationSwitch.isSelected();
            if (AppPreferences.getInstance().isHideLocation() != select) {
                AppPreferences.getInstance().setHideLocation(select);
                hideLocationSwitch.setSelected(select);
            }
        } else if (i == IdRes.sortByDateSwitch) {
            // The previous state is kept because the sort reset only runs when the option is
            // turned off (previous true); turning it on just saves the flag.
            boolean previous = sortByDateSwitch.isSelected();
            boolean select = !previous;
            if (AppPreferences.getInstance().isSortByDate() != select) {
                AppPreferences.getInstance().setSortByDate(select);
                sortByDateSwitch.setSelected(select);
                if (previous) {
                    ImageDatabase.getInstance().resetSort(getString(StringIds.dateSortReset));
                }
            }
        } else if (i == IdRes.animateSwitch) {
            boolean select = !animateSwitch.isSelected();
            if (AppFlags.animateEnabled != select) {
                AppFlags.animateEnabled = select;
                AppPreferences.getInstance().setAnimateEnabled(select);
                animateSwitch.setSelected(select);
            }
        } else if (i == IdRes.privacyFolderSwitch) {
            // Here selected is the old state. Turning the folder option on enables player
            // auto-next only if the stored auto-next setting is on; turning it off forces player
            // auto-next off but leaves the stored VideoSettings value alone, so it comes back when
            // the option is re-enabled.
            final boolean selected = privacyFolderSwitch.isSelected();
            final boolean select = !selected;
            privacyFolderSwitch.setSelected(select);
            AppPreferences.getInstance().setPrivacyFolderEnabled(select);
            PlayerManager.getInstance().setAutoNext(!selected && VideoSettings.getInstance().isAutoNext());
            findViewById(IdRes.autoNextLayout).setVisibility(!selected ? View.VISIBLE : View.GONE);
            findViewById(IdRes.autoNextDivider).setVisibility(selected ? View.GONE : View.VISIBLE);
        } else if (i == IdRes.autoNextSwitch) {
            // Updates both the live player and the stored setting so that playback now and later
            // agree.
            final boolean select = !autoNextSwitch.isSelected();
            autoNextSwitch.setSelected(select);
            PlayerManager.getInstance().setAutoNext(select);
            VideoSettings.getInstance().setAutoNext(select);
        } else if (i == IdRes.resumePlaybackSwitch) {
            final boolean select = !resumePlaybackSwitch.isSelected();
            resumePlaybackSwitch.setSelected(select);
            VideoSettings.getInstance().setResumePlayback(select);
        } else if (i == IdRes.optionDialogButton) {
            DetailDialog.showOptionDialog(SettingActivity.this);
        } else if (i == IdRes.browseOptionSwitch) {
            final boolean select = !browseOptionSwitch.isSelected();
            browseOptionSwitch.setSelected(select);
            AppPreferences.getInstance().setBrowseOptionEnabled(select);
        } else if (i == IdRes.lockOrientationSwitch) {
            final boolean select = !lockOrientationSwitch.isSelected();
            if (AppFlags.lockOrientation != select) {
                AppFlags.lockOrientation = select;
                AppPreferences.getInstance().setLockOrientation(select);
                lockOrientationSwitch.setSelected(select);
            }
        } else if (i == IdRes.backgroundPlaySwitch) {
            final boolean select = !backgroundPlaySwitch.isSelected();
            backgroundPlaySwitch.setSelected(select);
            VideoSettings.getInstance().setBackgroundPlay(select);
        } else if (i == IdRes.rightHandSwitch) {
            final boolean select = !rightHandSwitch.isSelected();
            rightHandSwitch.setSelected(select);
            VideoSettings.getInstance().setRightHand(select);
            applyLayoutFlag(select);
        } else if (i == IdRes.materialOptionsSwitch) {
            // Visibility comes from the old state: turning the option on (selected false) shows
            // the extra column row and its divider, and turning it off hides them.
            final boolean selected = materialOptionsSwitch.isSelected();
            final boolean select = !selected;
            if (AppPreferences.getInstance().isShowMaterialOptions() != select) {
                AppPreferences.getInstance().setShowMaterialOptions(select);
                extraColumnCountLayout.setVisibility(!selected ? View.VISIBLE : View.GONE);
                findViewById(IdRes.extraColumnCountDivider).setVisibility(selected ? View.GONE : View.VISIBLE);
                materialOptionsSwitch.setSelected(select);
            }
        } else if (i == IdRes.privateCategorySwitch) {
            final boolean select = !privateCategorySwitch.isSelected();
            if (AppPreferences.getInstance().isPrivateCategoryEnabled() != select) {
                AppPreferences.getInstance().setPrivateCategoryEnabled(select);
                privateCategorySwitch.setSelected(select);
            }
        } else if (i == IdRes.privacyModeSwitch) {
            final boolean select = !privacyModeSwitch.isSelected();
            if (AppPreferences.getInstance().isPrivacyModeEnabled() != select) {
                AppPreferences.getInstance().setPrivacyModeEnabled(select);
                privacyModeSwitch.setSelected(select);
            }
        } else if (i == IdRes.localeSwitch) {
            // setLanguageChanged is called before the new value is saved and the language is
            // applied to this activity.
            final boolean select = !localeSwitch.isSelected();
            AppPreferenceBuilder.setLanguageChanged();
            AppPreferences.getInstance().setLocaleOptionEnabled(select);
            localeSwitch.setSelected(select);
            LocaleUtils.applyLanguage(this);
        } else if (i == IdRes.privacyManagerSwitch) {
            final boolean select = !privacyManagerSwitch.isSelected();
            privacyManagerSwitch.setSelected(select);
            PrivacyManager.getInstance().setEnabled(select);
        } else if (i == IdRes.privacyManagerLayout) {
            PrivacyManager.getInstance().open(SettingActivity.this);
        } else if (i == IdRes.appWallLayout) {
            AppWallManager.getInstance().openAppWall(this);
        } else if (i == IdRes.adLayout) {
            AdHelper.showAd(SettingActivity.this);
        } else if (i == IdRes.privacyPolicyLayout) {
            // The policy screen is themed from the current ThemeManager theme: its accent color
            // becomes the logo drawable, and its title color, background and status bar style are
            // passed through.
            PrivacyPolicyActivity.open(SettingActivity.this, new PrivacyPolicyInfo().setUrlEn("https://policy.example/gallery/AppPrivacy.html")
                    .setUrlCn("https://policy.example/gallery/AppPrivacy_cn.html")
                    .setLogo(new ColorDrawable(ThemeManager.getInstance().getTheme().getAccentColor()))
                    .setDeprecatedOption(ThemeManager.getInstance().getTheme().isLightStatusBar())
                    .setTitleColor(ThemeManager.getInstance().getTheme().getTitleColor())
                    .setDrawable(ThemeManager.getInstance().getTheme().getBackgroundDrawable())
                    .setBgColor(ThemeManager.getInstance().getTheme().getBackgroundColor())
                    .setTitle(getString(StringIds.privacyPolicy)));
        }
    }

    /**
     * Only acts when access was actually granted; a denial under either request code leaves
     * everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            // Once access is granted, vibrate is reset to off and retention to 30, both persisted.
            // A SortTypeEvent is posted, and the label and permission-dependent rows are
            // refreshed.
            AppFlags.vibrateEnabled = false;
            AppFlags.timeoutSeconds = 30;
            AppPreferences.getInstance().setVibrateEnabled(AppFlags.vibrateEnabled);
            AppPreferences.getInstance().setTrashDays(AppFlags.timeoutSeconds);
            EventBus.getDefault().post(SortTypeEvent.create());
            if (this.trashDaysText != null) {
                this.trashDaysText.setText(formatTrashDays(AppFlags.timeoutSeconds));
            }
            refreshSettingsView();
        } else if (requestCode == 128 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                showLanguageDialog();
            }
        }
    }

    private void showLanguageDialog() {
        DetailDialog.showLanguageDialog(SettingActivity.this, this::setLanguageText);
    }

    /**
     * The web flag selects which count the dialog edits and which label setCountValue updates:
     * true means the extra column count, false the main column count.
     */
    private void chooseCount(boolean web) {
        DetailDialog.showCountDialog(this, web, value -> {
            setCountValue(web, value);
        });
    }

    /**
     * Only updates the label text. String.valueOf of an int is never empty, and the "0" prefix
     * test rejects only zero: 0 is ignored, while 3 shows "3" through the count format.
     */
    private void setCountValue(boolean web, int value) {
        String valueString = String.valueOf(value);
        if (TextUtils.isEmpty(valueString) || valueString.startsWith("0")) {
            return;
        }
        if (web) {
            this.extraColumnCountText.setText(String.format(getString(StringIds.countFormat), value));
        } else {
            this.columnCountText.setText(String.format(getString(StringIds.countFormat), value));
        }
    }

    /**
     * Compares the snapshots from initViewAndEvents with the live values and posts one event per
     * changed group: the animate change, the auto-play or confirm-delete change, the loop change
     * (which also sets AppFlags.darkTheme to false) and the sort change. The app wall listener is
     * removed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (oldAnimateEnabled != AppFlags.animateEnabled) {
            EventBus.getDefault().post(SdLogoEvent.create());
        }
        if (oldAutoPlay != AppFlags.autoPlay || oldConfirmDelete != AppFlags.confirmDelete) {
            EventBus.getDefault().post(PlaybackChangedEvent.create());
        }
        if (oldLoopEnabled != AppFlags.loopEnabled) {
            AppFlags.darkTheme = false;
            EventBus.getDefault().post(new PrivacyTabHiddenEvent());
        }
        if (oldSortByDate != AppPreferences.getInstance().isSortByDate()) {
            EventBus.getDefault().post(HideLocationEvent.create());
        }
        AppWallManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Runs on the primary executor after a retention change, so the trash query stays off the main
     * thread; the purge itself is posted back to the UI thread.
     */
    @Override
    public void run() {
        final List<ImageEntity> list = HideDbManager.getInstance().getTrashImages();
        runOnUiThread(() -> purgeExpiredTrash(list));
    }

    /**
     * Passes the loaded trash list to the purge with null as the third argument.
     */
    private void purgeExpiredTrash(List<ImageEntity> list) {
        ImageOperations.purgeExpiredRecycle(SettingActivity.this, list, null);
    }

    /**
     * A count of 0 hides the badge; any other count is shown as its decimal string.
     */
    private void updateBadgeCount() {
        if (this.appWallBadgeText != null) {
            final int count = AppWallManager.getInstance().getCount();
            this.appWallBadgeText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            this.appWallBadgeText.setText(String.valueOf(count));
        }

    }


    /**
     * Starts the screen with no extras; everything it shows is read from the settings singletons.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * AppWallManager calls this for as long as the listener from initEvents is registered, keeping
     * the badge count current.
     */
    @Override
    public void onDataChanged() {
        updateBadgeCount();
    }

    /**
     * Refreshes each time the screen becomes visible, so the result of a trip to the system
     * permission screen appears without a restart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshSettingsView();
    }

    /**
     * Stores the bottom edge of the viewport as a fraction of the content height, which
     * scrollToPercent reverses. Example: scrollY 400, view 800, content 2000 gives 0.6. A content
     * height of 0 skips the write, so no division by zero reaches the bundle, and the restore then
     * falls back to 0f.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.scrollView != null) {
            int scrollY = this.scrollView.getScrollY();
            int viewHeight = this.scrollView.getHeight();
            int contentHeight = this.scrollView.getChildAt(0).getHeight();
            if (contentHeight > 0) {
                float percent = (float) (scrollY + viewHeight) / contentHeight;
                outState.putFloat(SCROLL_PERCENT, percent);
            }
        }
    }

    /**
     * Bundle key shared by onSaveInstanceState and the restore in bindView.
     */
    private static final String SCROLL_PERCENT = "scrollPercent";
}
