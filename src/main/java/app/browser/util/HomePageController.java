/*
 * Connects the main activity's browsing chrome (app bar, search box, bookmark star, vertical
 * scroll bar, pull-to-refresh, screenshot panel and home background) to the active web view, the
 * theme and stored preferences. The constructor looks up the views, attaches listeners and
 * registers with EventBus, the night-mode manager and a download broadcast receiver, and release()
 * undoes those three registrations, so it must be called once when the activity goes away. After
 * that, the activity's lifecycle, activity-result and permission callbacks and EventBus events
 * drive the controller. Some state spans several calls: the screenshot bitmap passes from the UI
 * thread to IO tasks, the crop output path runs from image pick to crop result, and the auto-night
 * window is re-checked whenever the time or the settings change.
 */
package app.browser.util;

import com.prisario.browser.R;
import app.browser.ui.HomeSource;
import app.browser.ui.MenuController;
import app.browser.ui.NotificationHelper;
import app.browser.ui.WebViewManager;
import app.browser.storage.BrowserDatabase;
import app.dialogs.BookmarkDialogHelper;
import app.dialogs.BrightnessPanel;
import app.dialogs.DownloadFinishWindow;
import app.gallery.ui.AppFlags;
import app.home.HomePageDisplay;
import app.home.SearchInputBinder;
import app.taskqueue.TaskQueue;
import app.data.ExportManager;
import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.dialog3.DialogHelper;
import app.storage2.ConfigManager;
import theme.ThemeManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.theme.image.SkinImageView;
import com.android.webviewlib.BridgeFullLayout;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.browser.activity.CropImageActivity;
import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.ThemeActivity;
import com.prisario.browser.config.NewsDefaultTheme;
import com.prisario.browser.entity.SearchHistoryItem;
import com.prisario.browser.view.VerticalSeekBar;
import com.prisario.gallery.activity.VaultBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data2.ActionEvent;
import app.events.ColorRefreshEvent;
import app.data2.DeleteItemEvent;
import app.events.DownloadFinishEvent;
import app.events.DownloadItemEvent;
import app.data2.OpenFileEvent;
import app.data2.SettingsChangedEvent;
import app.data2.ShareSelectedEvent;
import app.data2.ShareSelectedTextEvent;
import app.events.ThemeChangedEvent;
import app.events.ToastEvent;
import app.data2.UpdateItemEvent;
import app.bookmark4.BookmarkManager;
import app.download3.ActivityTask;
import app.util.BackgroundExecutor;
import app.util.BrightnessUtil;
import app.common.NightModeManager;
import theme.Theme;
import app.daynight.DelayedAction;
import event.LockPrivateEvent;
import util.AppContext;
import util.FileUtils;
import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.ToastUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import browser.webview.AppSettings;
import app.settings.ToolbarHelper;
import app.config.AppConfig;

/**
 * Acts as click, tab, web-view scroll, seek-bar, night-mode and pull-to-refresh listener at once,
 * so a single instance receives input from all of these views and managers and routes it back into
 * the same set of view fields.
 */
public class HomePageController implements View.OnClickListener, TabManager.TabListener, CustomWebView.ScrollChangeListener,
        VerticalSeekBar.OnSeekBarChangeExtraListener, NightModeManager.NightModeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Owns every view looked up here; each findViewById in the constructor searches this
     * activity's layout.
     */
    private final MainActivity mainActivity;
    /**
     * Gives access to the home page display, which activity results and several events use to
     * refresh or open items.
     */
    private final HomeSource tabCallback;
    /**
     * Only hideScreenshot uses it, to reapply the page theme colour to the active web view.
     */
    private final MenuController webViewCallbacks;

    private AppCompatImageView resetScrollButton;
    public AppCompatImageView bookmarkButton;
    public AppBarLayout appBarLayout;
    public FrameLayout scrollBarContainer;
    public VerticalSeekBar verticalScrollBar;
    private SkinImageView homeBackground;
    private View statusBarBackground;
    private View headerView;
    public View dimView;
    private AppCompatImageView searchIcon;
    private AppCompatEditText searchEditText;
    public View saveScreenshotButton;
    public View shareScreenshotButton;
    /**
     * Pixel height of the toolbar from resources; both the refresh spinner offset and the scroll
     * bar's top margin are measured from it.
     */
    private int toolbarHeight;
    /**
     * Last colour applied by updateBarColor, kept so repeat calls with the same colour can be
     * skipped unless forced; applyTheme reapplies it.
     */
    private int barStyle;
    /**
     * Set by showScreenshot and read by the save and share tasks on the IO pool; the panel-close
     * paths and the save task recycle it, and each reader checks isRecycled first.
     */
    public Bitmap screenshotBitmap;
    public View screenshotPanel;
    public AppCompatImageView screenshotPreview;
    public View toolbarBackground;
    private NotificationHelper overlayController;
    /**
     * In-memory copy of the auto-night schedule, loaded in the constructor and reloaded or reset
     * by ActionEvent 103 and 104.
     */
    private boolean autoNightEnabled;
    /**
     * Both bounds are minutes since midnight, computed as hour * 60 + minute; the default 1140 is
     * 19:00 and the default 420 is 07:00.
     */
    private long nightStartMinutes;
    private long dayStartMinutes;
    private SwipeRefreshLayout refreshLayout;
    private BroadcastReceiver downloadReceiver;
    private ToolbarHelper toolbarHelper;
    private BrightnessPanel nightOverlay;
    /**
     * Both launchers stay null unless the app targets and runs on API 33 or later, and the pickers
     * fall back to older pick paths when they are null.
     */
    private ActivityResultLauncher<String> themePickerLauncher;
    private ActivityResultLauncher<String> homeIconPickerLauncher;
    /**
     * Path handed to the crop activity as its output and read back when request 207 returns, so
     * the same instance has to survive from the pick to the crop result.
     */
    private String cropOutputPath;
    /**
     * Single-URI chooser callback; only the request 201 branch reads it, and it is cleared after
     * one delivery.
     */
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Multi-URI chooser callback set through setFileChooserCallback; when both callbacks are set,
     * request 201 serves this one first.
     */
    private ValueCallback<Uri[]> fileChooserCallbacks;
    public SearchInputBinder searchSuggestions;
    private AppCompatImageView toolbarIcon;

    /**
     * Hides both the vertical scroll bar and the reset-to-top button. Callers remove it and then
     * post it again with a 1000 ms delay, so the bars disappear one second after the last scroll
     * or drag rather than after the first one.
     */
    private final Runnable hideScrollBarRunnable = new ActivityTask<HomePageController, Integer>(this, 0) {
        @Override
        public void handlePair(HomePageController controller, Integer o) {
            controller.verticalScrollBar.setVisibility(View.GONE);
            controller.setTopButtonVisibility(View.GONE);
        }
    };

    /**
     * Switches to night (true) or day (false) only when the current mode differs. The background
     * is hidden first, then DelayedAction runs for 2000 ms, and only on its dismissal is the theme
     * changed, every tab refreshed and a toast shown.
     */
    private void applyNightMode(boolean loadNight) {
        if (loadNight) {
            // Already in night mode, so nothing is hidden or scheduled; the else branch below
            // returns for the opposite case.
            if (ThemeManager.getInstance().loadNightMode()) {
                return;
            }
            // The home background stays invisible while the transition runs; it is set back to
            // visible by the constructor and by the ThemeChangedEvent handler.
            setHomeBackgroundVisibility(View.INVISIBLE);
            DelayedAction.show(mainActivity, 2000, true, new DelayedAction.DismissCallback() {
                @Override
                public void onDismiss() {
                    ThemeManager.getInstance().setNightMode(true);
                    WebViewManager.getInstance().updateAllTabs();
                    ToastUtils.show(mainActivity, R.string.show_night_theme);
                }
            });
        } else {
            if (ThemeManager.getInstance().loadNightMode() == false) {
                return;
            }
            setHomeBackgroundVisibility(View.INVISIBLE);
            DelayedAction.show(mainActivity, 2000, false, new DelayedAction.DismissCallback() {
                @Override
                public void onDismiss() {
                    ThemeManager.getInstance().setNightMode(false);
                    WebViewManager.getInstance().updateAllTabs();
                    ToastUtils.show(mainActivity, R.string.show_normal_theme);
                }
            });
        }
    }

    /**
     * Shows or cancels the default notification from the stored switch. When no value is stored,
     * the app config's notificationEnabled flag decides.
     */
    private void updateOverlayVisibility() {
        if (AppPreferences.getInstance().getBoolean("prisario_notification_on_off", AppConfig.getInstance().getConfig().notificationEnabled)) {
            overlayController.showDefaultNotification();
        } else {
            overlayController.cancelNotification();
        }
    }

    /**
     * Does nothing until toolbarHelper exists. Otherwise it picks the layout from whether the home
     * page is showing: the home page gets showPrivateLayout, any other page gets showNormalLayout.
     */
    private void refreshToolbarLayout() {
        if (toolbarHelper == null) {
            return;
        }
        if (mainActivity.isHomePageShowing()) {
            toolbarHelper.showPrivateLayout();
        } else {
            toolbarHelper.showNormalLayout();
        }
    }

    /**
     * Shows the storage permission dialog for the given type. For type 1 only, both the positive
     * button and a released back key also return the activity to its app page.
     */
    private void showPermissionDialog(final int permissionType) {
        DialogHelper.DialogBuilder builder = PermissionHelper.createStoragePermissionDialog(mainActivity, permissionType);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (permissionType == 1) {
                    mainActivity.showAppPage();
                }
            }
        };
        builder.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so a single back press is handled once even though the
                // key listener sees both down and up events.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    if (permissionType == 1) {
                        mainActivity.showAppPage();
                    }
                }
                // Returns false so the dialog's own key handling still runs after this listener.
                return false;
            }
        };
        DialogHelper.show(mainActivity, builder);
    }

    /**
     * Runs only when auto night is on and ThemeManager.isLoaded() is false. It compares the
     * current minute of day with the two bounds. If the bounds are equal, neither branch matches
     * and nothing changes.
     */
    private void checkAutoNightMode() {
        if (ThemeManager.getInstance().isLoaded() || !autoNightEnabled) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Example: at 23:30 the value is 23 * 60 + 30 = 1410.
        long currentMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE);
        // Night start after day start means the night window wraps past midnight. With the
        // defaults 1140 and 420, minute 1410 passes >= 1140 and turns night on, while minute 720
        // (noon) matches neither test and turns day on.
        if (nightStartMinutes > dayStartMinutes) {
            if (currentMinutes < dayStartMinutes || currentMinutes >= nightStartMinutes) {
                applyNightMode(true);
            } else {
                applyNightMode(false);
            }
        } else if (nightStartMinutes < dayStartMinutes) {
            // Here night starts before day, so the night window lies inside one day. For example,
            // night 60 and day 420 make minute 30 (before 60) day, and minute 300 night.
            if (currentMinutes < nightStartMinutes || currentMinutes >= dayStartMinutes) {
                applyNightMode(false);
            } else {
                applyNightMode(true);
            }
        }
    }

    /**
     * Setup order matters: a field is used only after its view has been looked up.
     * loadBackgroundImage needs homeBackground, updateAppBarScroll needs appBarLayout, and
     * checkAutoNightMode needs the schedule read from preferences.
     */
    public HomePageController(MainActivity activity, HomeSource tabs, MenuController webViewCallbacks) {
        mainActivity = activity;
        tabCallback = tabs;
        this.webViewCallbacks = webViewCallbacks;
        homeBackground = mainActivity.findViewById(R.id.background_image_view);
        statusBarBackground = mainActivity.findViewById(R.id.status_bar_bg_view);
        // Runs right after homeBackground and the status bar view are found, so the skin image can
        // load at the same time as the rest of the setup.
        loadBackgroundImage();

        NightModeManager.getInstance().init();
        // From here on, the @Subscribe methods below receive events until release() unregisters
        // this instance.
        EventBus.getDefault().register(this);
        toolbarHeight = mainActivity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // The stored schedule defaults to auto night off, with night at 1140 (19:00) and day at
        // 420 (07:00).
        autoNightEnabled = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false);
        nightStartMinutes = AppPreferences.getInstance().getLong("prisario_night_on_time", 1140L);
        dayStartMinutes = AppPreferences.getInstance().getLong("prisario_day_on_time", 420L);
        toolbarIcon = mainActivity.findViewById(R.id.toolbar_icon);
        toolbarIcon.setOnClickListener(this);

        dimView = mainActivity.findViewById(R.id.view_alpha_bg);

        resetScrollButton = mainActivity.findViewById(R.id.top_reset_button_layout);
        resetScrollButton.setOnClickListener(this);
        // The reset-to-top button starts hidden; scroll events and ActionEvent 1202 decide when it
        // appears.
        setTopButtonVisibility(View.GONE);
        scrollBarContainer = mainActivity.findViewById(R.id.scroll_bar_container);
        verticalScrollBar = mainActivity.findViewById(R.id.home_vertical_theme_seekbar);
        verticalScrollBar.setOnSeekBarChangeExtraListener(this);
        // Places or hides the scroll bar container from the stored mode before any scroll event
        // arrives.
        updateScrollBarMode();
        refreshLayout = mainActivity.findViewById(R.id.home_refresh_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        // With scale false, the refresh spinner starts at the toolbar's bottom edge and settles 50
        // px below it, so the toolbar never covers it.
        refreshLayout.setProgressViewOffset(false, toolbarHeight, toolbarHeight + 50);
        // Pull-to-refresh can start only when the active page's scroll Y is exactly 0; any other
        // value counts as the child still being able to scroll up.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return WebViewManager.getInstance().getScrollY() != 0;
            }
        });

        bookmarkButton = mainActivity.findViewById(R.id.home_favorite_button);
        bookmarkButton.setOnClickListener(this);
        appBarLayout = mainActivity.findViewById(R.id.app_bar_layout);
        // Keeps the vertical scroll bar just under the visible part of the app bar as it
        // collapses, except in hide mode 2, where the margin is left unchanged.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) != 2) {
                    // verticalOffset runs from 0 down to minus the scroll range. With a 150 px
                    // toolbar and an offset of -60, the top margin becomes 150 - 60 = 90.
                    int offset = toolbarHeight - Math.abs(verticalOffset);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) verticalScrollBar.getLayoutParams();
                    layoutParams.topMargin = offset;
                    verticalScrollBar.setLayoutParams(layoutParams);
                }
            }
        });
        headerView = mainActivity.findViewById(R.id.home_toolbar_layout);

        // Both the app's target SDK and the device must be at API 33 or later. AndroidX only
        // allows registerForActivityResult before the activity is started, so this controller has
        // to be built early in the activity's life.
        if (AppContext.getInstance().getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The GetContent callback receives null when the user cancels, and cropThemeImage
            // ignores null.
            themePickerLauncher = mainActivity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                cropThemeImage(uri);
            });
            homeIconPickerLauncher = mainActivity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                cropHomeIcon(uri);
            });
        }

        searchIcon = mainActivity.findViewById(R.id.home_omnibox_icon);
        searchEditText = mainActivity.findViewById(R.id.home_omnibox_edittext);
        // Binds suggestion handling to the omnibox text field; setSearchText writes to the field
        // through this binder.
        searchSuggestions = new SearchInputBinder(activity, searchEditText);
        // The bottom toolbar's back and forward buttons go straight to the shared WebViewManager.
        toolbarHelper = new ToolbarHelper((ViewGroup) mainActivity.findViewById(R.id.main_toolbar_layout));
        toolbarHelper.setListener(new ToolbarHelper.ToolbarListener() {
            @Override
            public void onBack() {
                WebViewManager.getInstance().goBack();
            }

            @Override
            public void onForward() {
                WebViewManager.getInstance().goForward();
            }
        });

        saveScreenshotButton = mainActivity.findViewById(R.id.screenshot_save_view);
        saveScreenshotButton.setOnClickListener(this);
        shareScreenshotButton = mainActivity.findViewById(R.id.screenshot_share_view);
        shareScreenshotButton.setOnClickListener(this);
        screenshotPanel = mainActivity.findViewById(R.id.screenshot_rl);
        screenshotPanel.setOnClickListener(this);
        screenshotPreview = mainActivity.findViewById(R.id.screenshot_iv);
        toolbarBackground = mainActivity.findViewById(R.id.home_toolbar_bg);
        // The app bar starts fixed; the search-engine and hide-mode checks in updateAppBarScroll
        // can only keep it fixed, because scrolling is already turned off here.
        updateAppBarScroll(false);
        // The first auto-night check runs at startup; after that, onTimeChanged and ActionEvent
        // 103 and 104 repeat it.
        checkAutoNightMode();
        // Passes only the night bits of the current configuration's uiMode, taken with
        // UI_MODE_NIGHT_MASK.
        BrowserUtils.switchNightMode(mainActivity, mainActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, false);
        overlayController = new NotificationHelper(mainActivity);
        // The notification state is applied 5000 ms after construction instead of during startup.
        MainThreadExecutor.getInstance().postDelayed(this::updateOverlayVisibility, 5000);
        NightModeManager.getInstance().addListener(this);
        setHomeBackgroundVisibility(View.VISIBLE);
        BrowserDialogs.checkDefaultBrowserPrompt(mainActivity);
        BridgeFullLayout fullLayout = mainActivity.findViewById(R.id.full_layout);
        // Returns -1 while brightness follows the system. Otherwise it turns a stored level on a 0
        // to 255 scale into a percentage, defaulting to the current system level. For example, 128
        // gives 128 / 255 * 100 ≈ 50.2.
        fullLayout.setOnBrightnessCallback(new BridgeFullLayout.BrightnessCallback() {
            @Override
            public float getBrightness() {
                if (AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true)) {
                    return -1f;
                }
                int defaultBrightness = BrightnessUtil.getSystemBrightness(mainActivity);
                return AppPreferences.getInstance().getInt("prisario_brightness", defaultBrightness) / 255.0f * 100.0f;
            }
        });

        if (downloadReceiver != null) {
            mainActivity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        // Forwards the pause and restore download broadcasts to DownloadIntentHelper; release()
        // unregisters this receiver.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadIntentHelper.handleDownloadIntent(mainActivity, intent);
            }
        };
        // Only the two download actions are listened for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prisario.browser.download.pause");
        filter.addAction("com.prisario.browser.download.restore");
        // From API 33, a runtime-registered receiver must say whether it is exported; it is
        // registered as not exported, so only this app can send it these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainActivity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mainActivity.registerReceiver(downloadReceiver, filter);
        }
    }

    /**
     * Handles clicks by view id for every view that had this controller set as its click listener
     * in the constructor.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The toolbar icon turns private mode off and tells the user.
        if (viewId == R.id.toolbar_icon) {
            AppSettings.getInstance().setPrivateMode(false);
            ToastUtils.show(mainActivity, R.string.close_private);
        } else if (viewId == R.id.top_reset_button_layout) {
            WebViewManager.getInstance().canGoForward();
            // Jumps the active page back to the top and resets the scroll bar thumb to 0 so the
            // two stay in step.
            WebViewManager.getInstance().scrollTo(0, 0);
            verticalScrollBar.setProgress(0);
        } else if (viewId == R.id.screenshot_rl) {
            // Tapping the panel closes it and frees the bitmap; after this, the save and share
            // tasks find nothing to write.
            hideScreenshot();
            if (screenshotBitmap != null && screenshotBitmap.isRecycled() == false) {
                screenshotBitmap.recycle();
            }
        } else if (viewId == R.id.screenshot_share_view) {
            // Sharing leaves the panel open. Encoding and file writing run on the IO pool, off the
            // UI thread.
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Locks on the activity so this task and the save task do not save the same
                    // bitmap at once, or after it has been recycled.
                    synchronized (mainActivity) {
                        if (screenshotBitmap != null && screenshotBitmap.isRecycled() == false) {
                            // The temporary name adds the package-name hash to the current time in
                            // milliseconds; the sum is a long, so the name changes on every share.
                            String bitmapName = "ScreenshotTemp_" + (mainActivity.getPackageName().hashCode() + System.currentTimeMillis()) + ".jpg";
                            File file = BrowserUtils2.saveBitmap(screenshotBitmap, bitmapName, false);
                            if (file != null) {
                                BrowserUtils2.shareImage(mainActivity, file.getPath());
                            }
                        }
                    }
                }
            });
        } else if (viewId == R.id.screenshot_save_view) {
            // Closes the panel at once, then writes the file in the background with the save flag
            // set to true; the share path passes false.
            hideScreenshot();
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mainActivity) {
                        if (screenshotBitmap != null && screenshotBitmap.isRecycled() == false) {
                            String bitmapName = "Screenshot_" + System.currentTimeMillis() + ".jpg";
                            BrowserUtils2.saveBitmap(screenshotBitmap, bitmapName, true);
                            // The save path recycles the bitmap after saving, so a later share
                            // finds nothing to write.
                            screenshotBitmap.recycle();
                        }
                    }
                }
            });
        } else if (viewId == R.id.home_favorite_button) {
            // A selected star means the page is bookmarked, as updateBookmarkState sets it.
            // Clicking removes the bookmark for the current URL and redraws the unselected star in
            // the colours of the current theme.
            if (bookmarkButton.isSelected()) {
                bookmarkButton.setSelected(false);
                bookmarkButton.clearColorFilter();
                // With page theme colour on, the light star is tinted to contrast with the status
                // bar: on a dark bar it gets a fixed colour chosen by night mode, and on a light
                // bar it gets the theme's tertiary text colour.
                if (ConfigManager.getInstance().isPageThemeColorEnabled()) {
                    bookmarkButton.setImageResource(R.drawable.ic_faviorite_toolbar_light);
                    if (!BrowserUtils2.isLightColor(mainActivity.getStatusBarMode())) {
                        bookmarkButton.setColorFilter(ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : 0xFFFFFFFF);
                    } else {
                        bookmarkButton.setColorFilter(ThemeManager.getInstance().getTextColorTertiary(), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    bookmarkButton.setImageResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.ic_faviorite_toolbar_night : R.drawable.ic_faviorite_toolbar_light);
                }
                // Deletes by the active view's URL, so every bookmark stored under that URL goes.
                String url = WebViewManager.getInstance().getUrl();
                app.storage2.BrowserDatabase.getInstance().deleteBookmarkByUrl(url);
                ToastUtils.show(mainActivity, R.string.bookmark_removed);
            } else {
                // An unbookmarked page opens the bookmark dialog instead; the star is updated
                // later, for example through ActionEvent 109.
                BookmarkDialogHelper.newInstance().show(mainActivity.getSupportFragmentManager(), BookmarkDialogHelper.class.getSimpleName());
            }
        }
    }

    /**
     * Delivers a result to the multi-URI chooser callback, but only for request 201 and only while
     * that callback is set. It delivers null on cancel or when no intent comes back. The callback
     * is cleared afterwards, so a second result is never sent to it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 201 || fileChooserCallbacks == null) {
            return;
        }
        Uri[] results = null;
        // Multi-select results arrive in ClipData. If the intent also carries a data string, that
        // single URI replaces the ClipData list.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Called on every path past the guard, including null results, so the WebView's chooser
        // request always gets an answer.
        fileChooserCallbacks.onReceiveValue(results);
        fileChooserCallbacks = null;
    }

    /**
     * Reloads the background for the current skin. Only when the night panel is showing is it told
     * to resize for the given style.
     */
    public void updateNightOverlay(boolean useNightStyle) {
        loadBackgroundImage();
        if (nightOverlay != null && nightOverlay.isShowing()) {
            nightOverlay.setDialogWidth(useNightStyle);
        }
    }

    /**
     * Reapplies every theme-dependent colour and drawable. The bar colour is forced through even
     * though barStyle is unchanged, because the theme itself may have changed.
     */
    public void applyTheme() {
        updateBarColor(barStyle, true);
        updateStatusBarColor();
        toolbarIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getAccentColor(), 1));
        toolbarIcon.setAlpha(0.72f);
        resetScrollButton.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.scroll_reset_dark : R.drawable.scroll_reset_light);
        verticalScrollBar.setThumb(ResourcesCompat.getDrawable(mainActivity.getResources(), ThemeManager.getInstance().loadNightMode() ? R.drawable.theme_vertical_thumb_dark : R.drawable.theme_vertical_thumb_light, mainActivity.getTheme()));
        toolbarBackground.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.bg_gradient_bottom_night : R.drawable.bg_gradient_bottom_light);

        // The screenshot buttons' backgrounds are assumed to be GradientDrawables; any cast or
        // null failure is swallowed, and the buttons keep their old colour.
        try {
            GradientDrawable drawable = (GradientDrawable) saveScreenshotButton.getBackground();
            drawable.setColor(ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : 0xFFF4F5F6);
            drawable = (GradientDrawable) shareScreenshotButton.getBackground();
            drawable.setColor(ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : 0xFFF4F5F6);
        } catch (Exception e) {
        }
        updateBookmarkState();
    }

    /**
     * The top toolbar scrolls away only when the caller allows it, the search engine index is not
     * 8 and hide mode is 0 or 1. In every other case the scroll flags are cleared and the toolbar
     * stays pinned.
     */
    public void updateAppBarScroll(boolean enableScroll) {
        int engineIndex = ConfigManager.getInstance().getInt("prisario_search_engine",
                AppConfig.getInstance().getConfig().defaultEngineIndex);
        // For example, engine 8 with enableScroll true still gives false.
        boolean shouldScroll = engineIndex != 8 && enableScroll;

        View toolbar = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        int hideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);

        // SCROLL plus ENTER_ALWAYS hides the toolbar when scrolling down and brings it back on any
        // upward scroll.
        layoutParams.setScrollFlags(shouldScroll && hideMode <= 1
                ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                : 0);
        toolbar.setLayoutParams(layoutParams);
    }

    public void setBookmarkVisibility(int visibility) {
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(visibility);
        }
    }

    public void setDimColor(int color) {
        if (dimView != null) {
            dimView.setBackgroundColor(color);
        }
    }

    public void setDimVisibility(int visibility) {
        if (dimView != null) {
            dimView.setVisibility(visibility);
        }
    }

    /**
     * Stores the callback that the request 201 result will answer; handleFileChooserResult clears
     * it after use.
     */
    public void setFileChooserCallback(ValueCallback<Uri[]> callback) {
        fileChooserCallbacks = callback;
    }

    /**
     * @param topButtonVisibility .{@link View#VISIBLE VISIBLE} or
     *                            .{@link View#INVISIBLE INVISIBLE} or
     *                            .{@link View#GONE GONE}, or -1 to hide the
     *                            button only while in private mode
     */
    public void setTopButtonVisibility(int topButtonVisibility) {
        if (resetScrollButton != null) {
            // A real visibility value is applied to the button and mirrored on the active web
            // view. The value -1 only hides the button, and only while the home page is showing
            // and the button is not already gone; in every other case -1 changes nothing.
            if (topButtonVisibility != -1) {
                resetScrollButton.setVisibility(topButtonVisibility);
                if (WebViewManager.getInstance().getActiveView() != null) {
                    WebViewManager.getInstance().getActiveView().setFlipTopVisibility(topButtonVisibility);
                }
            } else if (mainActivity.isHomePageShowing() && resetScrollButton.getVisibility() != View.GONE) {
                resetScrollButton.setVisibility(View.GONE);
                if (WebViewManager.getInstance().getActiveView() != null) {
                    WebViewManager.getInstance().getActiveView().setFlipTopVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Skips the work when the colour is the same and no update is forced. Otherwise, in day mode
     * with the default style skin, it masks the background with a gradient that starts from the
     * given colour; night mode or a custom skin clears the mask.
     */
    public void updateBarColor(int color, boolean forceUpdate) {
        if (barStyle != color || forceUpdate) {
            barStyle = color;
            if (homeBackground != null) {
                if (!ThemeManager.getInstance().loadNightMode() && ThemeManager.getInstance().getStyleConfig().skinPath.equals(ThemeManager.getInstance().getSkinPath())) {
                    homeBackground.setGradientMask(color, 0xFFEFF5FF, 0xFFEFF5FF, 0xFFFFFFFF);
                } else {
                    homeBackground.clearMask();
                }
            }
        }
    }

    public void setHeaderColor(int color) {
        if (headerView != null) {
            headerView.setBackgroundColor(color);
        }
    }

    public void setSearchColors(int iconColor, int textColor) {
        if (searchIcon != null) {
            searchIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        if (searchEditText != null) {
            searchEditText.setTextColor(textColor);
        }
    }

    @Override
    public void onTabSwitched(boolean canGoBack, boolean canGoForward) {

    }

    /**
     * Private browsing gets the private icon and fixed colours. When enabled is false, the search
     * icon is tinted with theme colours. When enabled is true, only the icon image is set and the
     * tint stays as it was, since the ColorRefreshEvent handler sets it next. The hint colour
     * follows night mode in every case.
     */
    public void updateSearchIcon(boolean enabled) {
        if (AppSettings.getInstance().isPrivateBrowsing()) {
            searchIcon.setImageResource(R.drawable.ic_omnibox_private);
            setSearchColors(0xFF50535A, ThemeManager.getInstance().loadNightMode() ? 0xFF888888 : 0xFFFFFFFF);
        } else if (!enabled) {
            searchIcon.setImageResource(R.drawable.ic_omnibox_search_night);
            setSearchColors(ThemeManager.getInstance().getTextColorTertiary(), ThemeManager.getInstance().loadNightMode() ? 0xFF888888 : 0xFF000000);
        } else {
            searchIcon.setImageResource(R.drawable.ic_omnibox_search_night);
        }
        searchEditText.setHintTextColor(ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : 0xFFB3B3B3);
    }

    public void setToolbarIconVisibility(int visibility) {
        if (toolbarIcon != null) {
            toolbarIcon.setVisibility(visibility);
        }
    }

    public void setSearchText(String text) {
        if (searchSuggestions != null) {
            searchSuggestions.setInputText(text);
        }
    }

    public void loadBackgroundImage() {
        // Glide refuses to start a load for a destroyed activity, so the method returns early in
        // that case.
        if (mainActivity.isDestroyed()) {
            return;
        }
        String imagePath = ThemeManager.getInstance().getSkinPath();
        Theme theme = ThemeManager.getInstance().getAdStyle();
        // A theme that already has a drawable cached under this skin path is used directly, and
        // Glide is skipped.
        if (theme instanceof NewsDefaultTheme) {
            Drawable cachedDrawable = ((NewsDefaultTheme) theme).getDrawableByKey(imagePath);
            if (cachedDrawable != null) {
                homeBackground.setImageDrawable(cachedDrawable);
                return;
            }
        }
        // Loads the skin file scaled down to 720 x 1440 with a centre crop and no fade. A failed
        // load shows a built-in fallback image.
        Glide.with(mainActivity).load(imagePath)
                .error(R.drawable.apply_icon_day)
                .override(720, 1440)
                .priority(Priority.HIGH)
                .centerCrop()
                .dontAnimate()
                .into(new HomeBackgroundTarget(homeBackground, imagePath));
    }

    /**
     * The status bar backing colour depends on three things: whether the home page is showing,
     * whether night mode is on and whether the style config is enabled.
     */
    public void updateStatusBarColor() {
        statusBarBackground.setBackgroundColor(BrowserUtils2.getBackgroundColor(mainActivity.isHomePageShowing(), ThemeManager.getInstance().loadNightMode(),
                ThemeManager.getInstance().getStyleConfig().isEnabled()));
    }

    public void setHomeBackgroundVisibility(int visibility) {
        if (homeBackground != null) {
            homeBackground.setVisibility(visibility);
        }
    }

    /**
     * Stored mode 0 puts the scroll bar on the end side, mode 1 puts it on the start side, and any
     * other value hides it. The cast assumes the container sits in a FrameLayout.
     */
    public void updateScrollBarMode() {
        if (scrollBarContainer == null) {
            return;
        }
        int mode = ConfigManager.getInstance().getInt("key_scroll_bar_mode", 0);
        if (mode == 0) {
            ViewGroup.LayoutParams lp = scrollBarContainer.getLayoutParams();
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.END;
            scrollBarContainer.setLayoutParams(lp);
            scrollBarContainer.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            ViewGroup.LayoutParams lp = scrollBarContainer.getLayoutParams();
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.START;
            scrollBarContainer.setLayoutParams(lp);
            scrollBarContainer.setVisibility(View.VISIBLE);
        } else {
            scrollBarContainer.setVisibility(View.GONE);
        }
    }

    public void setScrollBarVisibility(int visibility) {
        if (verticalScrollBar != null) {
            verticalScrollBar.setVisibility(visibility);
        }
    }

    /**
     * Shows the panel and takes a fresh thumbnail of the active page. The controller then holds
     * that bitmap until the panel is closed or the image is saved.
     */
    public void showScreenshot() {
        screenshotPanel.setVisibility(View.VISIBLE);
        screenshotBitmap = WebViewManager.getInstance().getThumbnail();
        screenshotPreview.setImageBitmap(screenshotBitmap);
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        WebViewManager.getInstance().reloadCurrent();
        // Only reloads the current page, then stops the spinner after 1000 ms whatever the result.
        MainThreadExecutor.getInstance().postDelayed(this::stopRefreshing, 1000);
    }

    /**
     * Redraws the star after a 250 ms delay, scheduled under a fixed key. Any exception inside is
     * logged rather than thrown, so a failure never crashes the caller.
     */
    public void updateBookmarkState() {
        MainTaskHandler.replaceDelayed("updateWebBookmarkState", new Runnable() {
            @Override
            public void run() {
                try {
                    // The home page leaves the star as it is.
                    if (mainActivity.isHomePageShowing()) {
                        return;
                    }
                    CustomWebView webView = WebViewManager.getInstance().getActiveView();
                    // With no active view the URL is null, and the lookup runs on null.
                    final String url = webView != null ? webView.getUrl() : null;
                    final boolean isBookmarked = BookmarkManager.getInstance().getBookmarkByUrl(url) != null;
                    boolean pageThemeColorEnabled = ConfigManager.getInstance().isPageThemeColorEnabled();
                    boolean isLightColor = BrowserUtils2.isLightColor(mainActivity.getStatusBarMode());
                    bookmarkButton.setSelected(isBookmarked);
                    bookmarkButton.clearColorFilter();
                    // Icon priority: the bookmarked star first, then the night star, then a tinted
                    // light star when page theme colour is on, and otherwise the plain light star.
                    if (isBookmarked) {
                        bookmarkButton.setImageResource(R.drawable.ic_faviorite_selected);
                    } else if (ThemeManager.getInstance().loadNightMode()) {
                        bookmarkButton.setImageResource(R.drawable.ic_faviorite_toolbar_night);
                    } else if (pageThemeColorEnabled) {
                        bookmarkButton.setImageResource(R.drawable.ic_faviorite_toolbar_light);
                        if (isLightColor) {
                            bookmarkButton.setColorFilter(ThemeManager.getInstance().getTextColorTertiary(), PorterDuff.Mode.SRC_IN);
                        } else {
                            bookmarkButton.setColorFilter(ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : 0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        bookmarkButton.setImageResource(R.drawable.ic_faviorite_toolbar_light);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }, 250);
    }

    /**
     * Turns a user drag into a page position, then restarts the one-second hide timer so the bar
     * stays while the user is dragging.
     */
    @Override
    public void onProgressChangedByUser(VerticalSeekBar seekBar, int progress) {
        CustomWebView webView = WebViewManager.getInstance().getActiveView();
        if (webView == null) {
            return;
        }
        // The position is content height * scale * progress / max. For example, a height of 1000,
        // a scale of 2 and progress 50 of 100 scroll to Y 1000.
        webView.scrollTo(0, (int) (webView.getContentHeight() * webView.getScale() * progress / seekBar.getMax()));
        MainThreadExecutor.getInstance().remove(hideScrollBarRunnable);
        MainThreadExecutor.getInstance().postDelayed(hideScrollBarRunnable, 1000);
    }

    @Override
    public void onTimeChanged() {
        checkAutoNightMode();
    }

    @Override
    public void onScroll(WebView scrollingView, int newScrollX, int newScrollY, int oldScrollX, int oldScrollY, boolean isActive) {
        // Scrolls of background tabs are ignored.
        if (!isActive) {
            return;
        }
        // Only a jump of 40 px or more shows the scroll bar and re-enables pull-to-refresh;
        // smaller moves only update the thumb.
        if (Math.abs(newScrollY - oldScrollY) >= 40) {
            verticalScrollBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }
        // This is the inverse of onProgressChangedByUser. For example, scroll Y 1500, height 1000
        // and scale 2 give 0.75, which is 75 on a 0 to 100 bar.
        float progress = scrollingView.getScrollY() / (scrollingView.getContentHeight() * scrollingView.getScale());
        verticalScrollBar.setProgress((int) (progress * verticalScrollBar.getMax()));
        // The hide timer is restarted only while the bar is visible, so small scrolls do not bring
        // a hidden bar back.
        if (verticalScrollBar.getVisibility() == View.VISIBLE) {
            MainThreadExecutor.getInstance().remove(hideScrollBarRunnable);
            MainThreadExecutor.getInstance().postDelayed(hideScrollBarRunnable, 1000);
        }
    }

    @Override
    public void onTabCountChanged(int tabCount) {

    }

    public int getAppBarHeight() {
        return appBarLayout != null ? appBarLayout.getHeight() : 0;
    }

    /**
     * Uses the AndroidX picker when it was registered and otherwise hands the pick to
     * HomeIconPicker.
     */
    public void openImagePicker() {
        if (homeIconPickerLauncher != null) {
            homeIconPickerLauncher.launch("image/*");
        } else {
            HomeIconPicker.pickHomeIcon(mainActivity);
        }
    }

    /**
     * A null URI (a cancelled pick) does nothing. Otherwise it prepares a timestamped PNG path
     * under the HomeIcon folder and starts the icon crop activity with request 198.
     */
    private void cropHomeIcon(Uri sourceUri) {
        if (sourceUri != null) {
            Bundle extras = new Bundle();
            // The path goes into HomeIconPicker's static field, not into cropOutputPath.
            // handleActivityResult passes every result to HomeIconPicker first.
            HomeIconPicker.cropOutputPath = FileUtils.getRootDir() + "HomeIcon/" + System.currentTimeMillis() + ".png";
            File cropDir = new File(FileUtils.getRootDir() + "HomeIcon/");
            // Creates the folder when it is missing; if creation fails, the user is told and no
            // crop starts.
            if (!cropDir.exists() && !cropDir.mkdirs()) {
                ToastUtils.show(mainActivity, R.string.crop_image_save_failed);
                return;
            }
            extras.putParcelable("output", Uri.fromFile(new File(HomeIconPicker.cropOutputPath)));
            Intent intent = new Intent(mainActivity, HomeIconCropActivity.class);
            intent.putExtras(extras);
            intent.setData(sourceUri);
            mainActivity.startActivityForResult(intent, 198);
        }
    }

    private void cropThemeImage(Uri sourceUri) {
        if (sourceUri != null) {
            Bundle extras = new Bundle();
            // The output name is the current time in milliseconds under the skin folder, with no
            // extension. Request 207 reads this same field back.
            cropOutputPath = ThemeActivity.skinDir + System.currentTimeMillis();
            File cropDir = new File(ThemeActivity.skinDir);
            if (!cropDir.exists() && !cropDir.mkdirs()) {
                ToastUtils.show(mainActivity, R.string.crop_image_save_failed);
                return;
            }
            extras.putParcelable("output", Uri.fromFile(new File(cropOutputPath)));
            Intent intent = new Intent(mainActivity, CropImageActivity.class);
            intent.putExtras(extras);
            intent.setData(sourceUri);
            mainActivity.startActivityForResult(intent, 207);
        }
    }

    /**
     * Returns true when the panel was open and has now been closed, with its bitmap freed, so the
     * caller can treat the back press as handled.
     */
    public boolean hideScreenshotIfShowing() {
        if (screenshotPanel.getVisibility() == View.VISIBLE) {
            hideScreenshot();
            if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                screenshotBitmap.recycle();
            }
            return true;
        }
        return false;
    }

    /**
     * Undoes the three registrations the constructor made. Without this call, EventBus and the
     * night-mode manager keep holding this controller and the activity.
     */
    public void release() {
        NightModeManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        // Nulls the receiver after unregistering, so a second release does not unregister it
        // again; unregisterReceiver throws for a receiver that is not registered.
        if (downloadReceiver != null) {
            mainActivity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Re-syncs the chrome when the activity resumes: the system bars, the star (only when page
     * theme colour is off), the refresh layout, the toolbar layout and the scroll bar.
     */
    public void refreshOnResume() {
        boolean pageThemeColorEnabled = ConfigManager.getInstance().isPageThemeColorEnabled();
        BrowserUtils2.updateSystemBars(mainActivity, pageThemeColorEnabled);
        if (!pageThemeColorEnabled) {
            updateBookmarkState();
        }

        boolean homePageShowing = mainActivity.isHomePageShowing();
        // The refresh layout is kept invisible on the home page and shown on web pages.
        refreshLayout.setVisibility(homePageShowing ? View.INVISIBLE : View.VISIBLE);
        refreshToolbarLayout();

        // The home page applies a page color and keeps the refresh layout hidden; otherwise the
        // spinner takes the current accent color.
        if (homePageShowing) {
            mainActivity.applyPageColor(true, 0);
        } else if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        }

        // Pull-to-refresh starts disabled and the scroll bar starts hidden; a large scroll in
        // onScroll turns both back on.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
        verticalScrollBar.setVisibility(View.GONE);
    }

    /**
     * Request 3002 shows dialog type 1, which returns to the app page on dismissal. Request 3006
     * shows type 3. Request 3008 shows type 4 with the builder's default listeners. Other codes
     * are ignored.
     */
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        if (requestCode == 3002) {
            showPermissionDialog(1);
        } else if (requestCode == 3006) {
            showPermissionDialog(3);
        } else if (requestCode == 3008) {
            DialogHelper.show(mainActivity, PermissionHelper.createStoragePermissionDialog(mainActivity, 4));
        }
    }

    /**
     * Request 2000 exports everything. Request 3002 opens an image picker, falling back to the
     * legacy pick with request 206 when no launcher exists. Request 3008 opens the current tab.
     */
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        if (requestCode == 2000) {
            ExportManager.getInstance().exportAll();
        } else if (requestCode == 3002) {
            if (!launchImagePicker()) {
                BrowserUtils.pickImage(mainActivity, 206);
            }
        } else if (requestCode == 3008) {
            BrowserUtils2.openCurrentTab(mainActivity);
        }
    }

    public boolean isScreenshotShowing() {
        return screenshotPanel != null && screenshotPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false when the launcher was never registered, meaning below API 33; callers then use
     * the legacy pick.
     */
    public boolean launchImagePicker() {
        if (themePickerLauncher != null) {
            themePickerLauncher.launch("image/*");
            return true;
        }
        return false;
    }

    /**
     * Dispatches activity results by request code. Codes without a case are ignored, apart from
     * the HomeIconPicker call made first.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through here first, including codes that the switch below also
        // handles.
        HomeIconPicker.handleIconResult(mainActivity, requestCode, resultCode, data);
        switch (requestCode) {
            // Request 200 always reapplies the stored status bar style. Only an OK result with
            // data looks at the two change flags.
            case 200:
                mainActivity.setStatusBarColor(AppPreferences.getInstance().getInt("LockWindowStyle", 0));
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("PreferenceChanged", false)) {
                        WebViewManager.getInstance().updateAllTabs();
                        tabCallback.getDisplay().onLoaded();
                    }
                    if (data.getBooleanExtra("SEARCH_ENGINE_Changed", false) && tabCallback != null) {
                        tabCallback.getDisplay().updateMenuIcon();
                    }
                }
                break;
            // Request 204 reloads the home page after an OK result.
            case 204:
                if (resultCode == Activity.RESULT_OK) {
                    mainActivity.loadHomePageAsync();
                }
                break;
            // Request 205 reads speech recognition results; the first entry is the best match and
            // is opened as a URL or a query.
            case 205:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // An empty or null result list counts as size 0, and nothing happens.
                    if (ListUtils.size(results) > 0) {
                        String query = results.get(0);
                        mainActivity.openUrl(query);
                        // Outside private browsing the query is trimmed and stored as a history
                        // item with count 1. The database write runs in the background.
                        if (!AppSettings.getInstance().isPrivateBrowsing()) {
                            final SearchHistoryItem item = new SearchHistoryItem();
                            item.setUrl(query.trim());
                            item.setTime(System.currentTimeMillis());
                            item.setCount(1);
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BrowserDatabase.getInstance().saveSearchHistory(item);
                                }
                            });
                        }
                    }
                }
                break;
            // Request 206 is the result of the legacy image pick. A readable file path starts the
            // crop activity with request 207. A missing path, a missing folder or a null intent
            // returns to the app page.
            case 206:
                if (data != null) {
                    if (TextUtils.isEmpty(BrowserUtils.getFilePathFromUri(mainActivity, data.getData()))) {
                        ToastUtils.show(mainActivity, R.string.crop_image_save_failed);
                        mainActivity.showAppPage();
                    } else {
                        Bundle extras = new Bundle();
                        // Same steps as cropThemeImage, but on the legacy path.
                        cropOutputPath = ThemeActivity.skinDir + System.currentTimeMillis();
                        File cropDir = new File(ThemeActivity.skinDir);
                        if (!cropDir.exists() && !cropDir.mkdirs()) {
                            mainActivity.showAppPage();
                        } else {
                            extras.putParcelable("output", Uri.fromFile(new File(cropOutputPath)));
                            Intent intent = new Intent(mainActivity, CropImageActivity.class);
                            intent.putExtras(extras);
                            intent.setData(data.getData());
                            mainActivity.startActivityForResult(intent, 207);
                        }
                    }
                } else {
                    mainActivity.showAppPage();
                }
                break;
            // Request 207 is the crop result. On OK, the cropped file is added as a custom skin
            // and selected, with style index 999. Every outcome ends on the app page.
            case 207:
                if (resultCode == Activity.RESULT_OK) {
                    BrowserDatabase.getInstance().addCustomSkin(cropOutputPath);
                    ThemeManager.getInstance().setSkinPath(cropOutputPath);
                    ThemeManager.getInstance().setStyleIndex(999);
                }
                mainActivity.showAppPage();
                break;
            // Request 201 answers the file chooser. Cancel or missing data gives null.
            case 201:
                if (fileChooserCallback != null || fileChooserCallbacks != null) {
                    Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                    // The multi-URI callback wins when both are set; the single-URI callback is
                    // only served when the multi one is absent.
                    if (fileChooserCallbacks != null) {
                        handleFileChooserResult(requestCode, resultCode, data);
                    } else if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(result);
                        fileChooserCallback = null;
                    }
                }
                break;
            // Request 2002 exports everything, the same as permission code 2000.
            case 2002:
                ExportManager.getInstance().exportAll();
                break;
            // Request 3003 retries the image pick: the launcher if one exists, otherwise the
            // legacy pick, but only once storage permission for images is held.
            case 3003:
                if (!launchImagePicker() && PermissionHelper.hasStoragePermission(mainActivity, "image")) {
                    BrowserUtils.pickImage(mainActivity, 206);
                }
                break;
            // Request 3009 opens the current tab, matching permission code 3008.
            case 3009:
                BrowserUtils2.openCurrentTab(mainActivity);
                break;
        }
    }

    /**
     * Always makes the background visible again. The first time night mode is seen while the
     * activity is resumed, the night panel is shown once.
     */
    @Subscribe
    public void onEvent(ThemeChangedEvent event) {
        setHomeBackgroundVisibility(View.VISIBLE);
        if (mainActivity.isResumed() && ThemeManager.getInstance().loadNightMode()) {
            boolean isFirstShow = AppPreferences.getInstance().getBoolean("prisario_first_show_night_mode", true);
            if (isFirstShow) {
                // The panel is created lazily and reused, and it is not shown a second time while
                // it is already open.
                if (nightOverlay == null || !nightOverlay.isShowing()) {
                    if (nightOverlay == null) {
                        nightOverlay = new BrightnessPanel(mainActivity);
                    }
                    nightOverlay.show();
                }
                // The first-show flag is cleared even when the panel was already open, so later
                // theme changes never show it.
                AppPreferences.getInstance().putBoolean("prisario_first_show_night_mode", false);
            }
        }
    }

    /**
     * Shows a download window for the event's item unless the activity is destroyed.
     */
    @Subscribe
    public void onEvent(DownloadItemEvent event) {
        if (!mainActivity.isDestroyed()) {
            DownloadFinishWindow.showItem(mainActivity, event.item, ThemeManager.getInstance().loadNightMode()).addToWindow();
        }
    }

    /**
     * Every ToastEvent shows the same unknown-URL message, whatever the event carries.
     */
    @Subscribe
    public void onEvent(ToastEvent event) {
        if (!mainActivity.isDestroyed()) {
            ToastUtils.show(mainActivity, R.string.unknown_url);
        }
    }

    /**
     * Dispatches on the event's integer index. Cases 108, 1201 and 1202 cast the event value, so
     * the value must be a String for the two URL cases and an Integer for 1202. Indexes without a
     * case are ignored.
     */
    @Subscribe
    public void onEvent(ActionEvent event) {
        switch (event.getIndex()) {
            case 112:
                // Index 112 reloads the home page. The task is named and runs after the activity
                // resumes.
                mainActivity.runAfterResumed(new TaskQueue.Task("updateHomePageItems") {
                    @Override
                    public void run() {
                        mainActivity.loadHomePageAsync();
                    }
                }, true);
                break;
            case 300:
                tabCallback.getDisplay().notifyDataChanged();
                break;
            case 108:
                WebViewManager.getInstance().openUrl((String) event.getValue(), false);
                break;
            case 109:
                updateBookmarkState();
                break;
            case 110:
                mainActivity.runAfterResumed(new TaskQueue.Task("retrieveAndUpdateWebPageBarColor") {
                    @Override
                    public void run() {
                        mainActivity.scheduleBarColorUpdate();
                    }
                }, true);
                break;
            case 100:
                WebViewManager.getInstance().closeAllTabs();
                break;
            case 106:
                WebViewManager.getInstance().clearAllData();
                break;
            case 1202:
                // Accepts -1 as well, which hides the reset button only while the home page is
                // showing.
                setTopButtonVisibility((Integer) event.getValue());
                break;
            case 1201:
                WebViewManager.getInstance().openUrl((String) event.getValue(), true);
                break;
            case 101:
                refreshToolbarLayout();
                break;
            // Index 104 resets the auto-night schedule in memory to off, 19:00 and 07:00 without
            // reading preferences. Because auto night is then off, the checkAutoNightMode call
            // returns at once.
            case 104:
                refreshToolbarLayout();
                mainActivity.updateNavigationVisibility();
                setTopButtonVisibility(View.GONE);
                autoNightEnabled = false;
                nightStartMinutes = 1140;
                dayStartMinutes = 420;
                checkAutoNightMode();
                updateOverlayVisibility();
                break;
            case 105:
                updateOverlayVisibility();
                break;
            // In hide mode 2 the app bar is pinned; in any other mode the activity updates its
            // navigation visibility.
            case 102:
                if (AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) == 2) {
                    updateAppBarScroll(false);
                } else {
                    mainActivity.updateNavigationVisibility();
                }
                break;
            case 1200:
                WebViewManager.getInstance().goBack();
                break;
            // Index 103 reloads the schedule from preferences and re-evaluates it straight away,
            // so a changed window takes effect without waiting for a time tick.
            case 103:
                autoNightEnabled = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false);
                nightStartMinutes = AppPreferences.getInstance().getLong("prisario_night_on_time", 1140L);
                dayStartMinutes = AppPreferences.getInstance().getLong("prisario_day_on_time", 420L);
                checkAutoNightMode();
                break;
        }
    }

    @Subscribe
    public void onEvent(DownloadFinishEvent event) {
        DownloadFinishWindow.show(mainActivity, event.text, ThemeManager.getInstance().loadNightMode()).setClickCallback(new DownloadFinishWindow.ClickCallback() {
            @Override
            public void onClick(View view) {
                mainActivity.openUrl(Uri.fromFile(new File(event.path)).toString());
            }
        }).addToWindow();
    }

    @Subscribe
    public void onEvent(UpdateItemEvent event) {
        tabCallback.getDisplay().startDelayedOpenInNewTab(false, event.value);
    }

    @Subscribe
    public void onEvent(OpenFileEvent event) {
        if (event.value != null) {
            tabCallback.getDisplay().startDelayedOpen(true, event.value);
        }
    }

    /**
     * Copies the items into the display's pending list, replacing what it held, and then processes
     * that list with the flag set to true.
     */
    @Subscribe
    public void onEvent(ShareSelectedTextEvent event) {
        tabCallback.getDisplay().pendingList.clear();
        tabCallback.getDisplay().pendingList.addAll(event.getItems());
        HomePageDisplay display = tabCallback.getDisplay();
        display.processUrlList(display.pendingList, true);
    }

    @Subscribe
    public void onEvent(DeleteItemEvent event) {
        tabCallback.getDisplay().startDelayedOpen(false, event.value);
    }

    /**
     * Processes the event's items directly with the flag set to false; the pending list is not
     * touched.
     */
    @Subscribe
    public void onEvent(ShareSelectedEvent event) {
        tabCallback.getDisplay().processUrlList(event.getItems(), false);
    }

    @Subscribe
    public void onEvent(SettingsChangedEvent event) {
        updateScrollBarMode();
    }

    /**
     * Refreshes the activity theme, the system bars and the search icon, then tints the search box
     * when it applies.
     */
    @Subscribe
    public void onEvent(ColorRefreshEvent event) {
        mainActivity.onThemeChanged();
        boolean pageThemeColorEnabled = ConfigManager.getInstance().isPageThemeColorEnabled();
        BrowserUtils2.updateSystemBars(mainActivity, pageThemeColorEnabled);
        updateSearchIcon(pageThemeColorEnabled);
        // Custom search colors apply only outside private mode and the home page, and only when page theme colour is on.
        if (AppSettings.getInstance().isPrivateBrowsing() || mainActivity.isHomePageShowing() || !pageThemeColorEnabled) {
            return;
        }
        // A light status bar gets the theme's tertiary text colour. A dark one gets a fixed colour
        // chosen by night mode. The icon and the text use the same colour.
        boolean isLightColor = BrowserUtils2.isLightColor(mainActivity.getStatusBarMode());
        int color;
        if (isLightColor) {
            color = ThemeManager.getInstance().getTextColorTertiary();
        } else {
            color = ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : 0xFFFFFFFF;
        }
        setSearchColors(color, color);
    }

    /**
     * Leaves the flag alone while any open activity is a VaultBaseActivity; otherwise it resets
     * darkTheme to false.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        for (Activity activity : AppContext.getInstance().getActivities()) {
            if (activity instanceof VaultBaseActivity) {
                return;
            }
        }
        AppFlags.darkTheme = false;
    }

    private void hideScreenshot() {
        screenshotPanel.setVisibility(View.GONE);
        // Restores bars through webViewCallbacks when page theme colour is on, else resets the system bars.
        if (webViewCallbacks != null && ConfigManager.getInstance().isPageThemeColorEnabled()) {
            webViewCallbacks.applyThemeColor(WebViewManager.getInstance().getActiveView(), false);
        } else {
            BrowserUtils2.updateSystemBars(mainActivity, false);
        }
    }

    /**
     * Shows the URL in the search box and schedules a star refresh for the new page.
     */
    public void setUrl(String url) {
        setSearchText(url);
        updateBookmarkState();
    }

    public void openHomeIconPicker() {
        openImagePicker();
    }

    /**
     * Clears the search text and hides both the reset-to-top button and the scroll bar.
     */
    public void reset() {
        setSearchText("");
        setTopButtonVisibility(View.GONE);
        setScrollBarVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh stops only at 100 or above; lower progress values leave the spinner running.
     */
    public void setProgress(int progress) {
        if (refreshLayout != null && progress >= 100) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void stopLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * True when the window's FLAG_FULLSCREEN bit is set.
     */
    public boolean isFullscreen() {
        return (mainActivity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Passes straight to handleActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /** Back closes the screenshot panel first; true when it did. */
    public boolean onBackPressed() {
        return hideScreenshotIfShowing();
    }

    /**
     * Calls release(), so it has to be called just once, alongside the constructor's
     * registrations.
     */
    public void onDestroy() {
        release();
    }

    public void onScreenOrientationChanged(boolean landscape) {
        updateScrollBarMode();
    }

    public void onStyleChanged() {
        applyTheme();
    }

    /**
     * Reapplies the theme, then reloads the background and sizes the night panel for the current
     * mode.
     */
    public void onThemeChanged() {
        applyTheme();
        updateNightOverlay(ThemeManager.getInstance().loadNightMode());
    }

    public void refreshTabs() {
        refreshToolbarLayout();
        updateBookmarkState();
    }

    /**
     * Goes to onTabCountChanged, which ignores the count.
     */
    public void setTabCount(int count) {
        onTabCountChanged(count);
    }

    public void setTopBarVisibility(int visibility) {
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visibility);
        }
    }

    public void setBottomBarVisibility(int visibility) {
        if (toolbarHelper != null) {
            toolbarHelper.setVisibility(visibility);
        }
    }

    public void setIconColors(int iconColor, int textColor) {
        setSearchColors(iconColor, textColor);
    }

    public void updateIcons() {
        updateBookmarkState();
    }

    /**
     * Mode 0 pins the toolbar; any other mode allows scrolling, still subject to the engine and
     * hide-mode checks.
     */
    public void setNavigationMode(int mode) {
        updateAppBarScroll(mode != 0);
    }

    /**
     * Shows or removes the toolbar icon; hidden means GONE, not INVISIBLE.
     */
    public void setNavigationVisible(boolean visible) {
        setToolbarIconVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards to updateBarColor, so equal colours are skipped unless forceUpdate is true.
     */
    public void updateToolbarState(int color, boolean forceUpdate) {
        updateBarColor(color, forceUpdate);
    }
}
