/*
 * Runs the browser's main screen. initContent builds the home page panel, header controller, menu
 * controller and tab manager, hands them to the WebViewManager singleton, then handles the launch
 * intent and shows the startup dialog. handleIntent sends widget, shortcut, notification and
 * external intents to tabs or other screens. Lifecycle, permission, result, key and back events
 * are passed on to WebViewManager and the header controller. Two pieces of state are shared:
 * statusBarMode remembers the last bar colour so applyPageColor skips repeats, and homePageItems
 * is filled on a background thread and then pushed to the home page on the main thread.
 */
package com.prisario.browser.activity;

import app.dialogs.PathSelectDialog;
import browser.webview.QuickFlipController;
import app.dialogs.DownloadFinishWindow;
import app.dialogs.DownloadSelectDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.VideoFullscreenHelper;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.TabManager;
import com.android.webviewlib.entity.DownloadFile;
import com.google.android.material.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.base.MyApplication;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.translucent.TranslucentBarFrameLayout;

import app.browser.ui.HomePageConfig;
import app.browser.ui.BottomBar;
import app.browser.ui.NotificationHelper;
import app.browser.ui.BrowserEventHandler;
import app.browser.ui.MenuController;
import app.browser.ui.HomeSource;
import app.browser.ui.FindController;
import app.browser.ui.WebViewManager;

import layout.LayoutUtils;

import app.browser.util.HomePageController;
import app.browser.util.BrowserUtils;
import app.browser.util.DownloadIntentHelper;
import app.browser.util.PermissionHelper;
import app.browser.util.SwipeGestureListener;
import util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.StatisticsListener;

import util.MainThreadExecutor;
import util.ToastUtils;
import app.util.StatusBarUtils;
import util.AppContext;

import browser.webview.AppSettings;

import app.browser.storage.BrowserDatabase;
import app.storage2.ConfigManager;
import app.config.AppConfig;
import theme.ThemeManager;
import app.data.ExportManager;
import app.download2.DownloadManager;
import download.ActionCallback;
import app.bookmark4.BookmarkManager;
import privacy.PrivacyManager;
import app.ads2.ActionDialogs;
import event.EventDispatcher;
import registry.HandlerRegistry;
import app.util.BackgroundExecutor;
import app.ui.callback.WebViewEventHandler;
import app.taskqueue.TaskQueue;

/**
 * Receives clicks for the home, stop and refresh buttons, and TabManager tab-count and tab-switch
 * callbacks through WebViewManager.setTabListener.
 */
public class MainActivity extends WebBaseActivity implements View.OnClickListener, TabManager.TabListener {

    private HomePageController mHeaderController;
    private NotificationHelper shortcutHelper;
    private GestureDetector mGestureDetector;
    /**
     * Checked by dispatchTouchEvent before each touch is fed to the swipe detector.
     */
    private boolean mGesturesEnabled = true;
    /**
     * Starts true and is cleared when the welcome dialog is confirmed. The dismiss listener in
     * showStartupDialog opens the start page only while it is still true, so confirming skips the
     * start page.
     */
    private boolean mStartupFlag = true;
    /**
     * Public so other code can request a bottom bar refresh. onResume acts on it once and resets
     * it.
     */
    public boolean pendingRefresh = false;
    public TranslucentBarFrameLayout translucentFrame;
    public AppCompatImageView stopButton;
    public AppCompatImageView refreshButton;
    /**
     * Created near the end of initContent, after the first tab-count and tab-switch calls, so
     * every use checks for null.
     */
    private BottomBar toolbarTinter;
    private HomeSource tabPanel;
    /**
     * One final list that is reused. loadHomePageItems clears and refills it off the main thread,
     * and updateHomePageTabs hands it to the home page.
     */
    private final List<HomePageItem> homePageItems = new ArrayList<>();
    public ProgressBar progressBar;
    private QuickFlipController quickFlipController;
    private FindController findBar;
    private PathSelectDialog welcomeDialog;
    private DownloadSelectDialog downloadDialog;
    private MenuController menuController;
    /**
     * Last page colour applied by applyPageColor, or 0 after resetBarColors. applyPageColor
     * compares against it to skip repeated colours.
     */
    private int statusBarMode;
    private View toolbarView;

    /**
     * If ThemeManager's dirty flag is set, shows the welcome dialog and leaves the start page to
     * its dismiss listener. Otherwise it opens the start page directly.
     */
    private void showStartupDialog(Context context) {
        if (ThemeManager.getInstance().dirty) {
            showWelcomeDialog(context, new PathSelectDialog.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (MainActivity.isStartupFlagSet(MainActivity.this)) {
                        MainActivity.this.showAppPage();
                    }
                }
            });
            // Cleared as soon as the dialog is shown, not when it is dismissed, so later calls go
            // straight to the start page.
            ThemeManager.getInstance().dirty = false;
        } else {
            showAppPage();
        }
    }

    /**
     * These static accessors give the anonymous listeners below access to private members through
     * the activity reference.
     */
    static boolean isStartupFlagSet(MainActivity activity) {
        return activity.mStartupFlag;
    }

    static MenuController getMenuController(MainActivity activity) {
        return activity.menuController;
    }

    static void setStartupFlag(MainActivity activity, boolean z) {
        activity.mStartupFlag = z;
    }

    static boolean launchImagePicker(MainActivity activity) {
        return activity.launchImagePicker();
    }

    /**
     * Returns the header, dim layer and bars to colour 0 and the stop, refresh and bottom bar
     * icons to the theme's default tint. It sets statusBarMode to 0, so a later applyPageColor
     * with any non-zero colour is applied again.
     */
    private void resetBarColors() {
        statusBarMode = 0;
        if (mHeaderController != null) {
            mHeaderController.setHeaderColor(0);
            mHeaderController.setDimColor(0);
            mHeaderController.updateSearchIcon(false);
        }

        // The tint depends on night mode. On the home page with a non-default style it is replaced
        // by -1.
        int i = ThemeManager.getInstance().isNightMode() ? -11775396 : -15066596;
        if (isHomePageShowing() && !ThemeManager.getInstance().getStyleConfig().isDefaultStyle()) {
            i = -1;
        }
        stopButton.setColorFilter(i, PorterDuff.Mode.SRC_IN);
        refreshButton.setColorFilter(i, PorterDuff.Mode.SRC_IN);
        if (toolbarTinter != null) {
            toolbarTinter.setTint(i);
        }
        // Clears the toolbar and translucent frame colours, passing 0 for both.
        LayoutUtils.applyBarColor(toolbarView, 0, translucentFrame, 0);
    }

    /**
     * Checks run in a fixed order and the first match returns: download intents, then named
     * actions, then notification-button extras, then extras from other apps or shortcuts, and last
     * the data URL or query. Setup inside the first block runs once per process, guarded by the
     * AppContext flag.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (!AppContext.getInstance().isInitialized()) {
                AppContext.getInstance().setInitialized(true);
                ActionDialogs.initialize(getApplicationContext());
                ActionDialogs.preload(getApplicationContext());
                // Ads consent is asked once the ads are set up; its answer starts the ads or exits.
                ActionDialogs.checkConsent(this);
            }

            // DownloadIntentHelper gets the intent first. Only when it returns false is the intent
            // handled as navigation.
            if (!DownloadIntentHelper.handleDownloadIntent(this, intent)) {
                String action = intent.getAction();

                if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
                    SearchActivity.startSearch(this);
                    return;
                }

                if ("com.prisario.music.ACTION_BOOKMARK".equals(action)
                        || "com.prisario.browser.ACTION_WIDGET_OPEN_BOOKMARK_ACTIVITY".equals(action)) {
                    BookmarkActivity.start(this);
                    return;
                }

                if ("com.prisario.browser.ACTION_WIDGET_OPEN_DOWNLOAD_ACTIVITY".equals(action)) {
                    DownloadActivity.start(this);
                    return;
                }

                // Secret mode is turned off before createTab, so the new tab is created with
                // secret mode off. The secret-tab branch below sets it to true instead.
                if ("com.prisario.music.ACTION_TAB_ADD".equals(action)) {
                    AppSettings.getInstance().setSecretMode(false);
                    WebViewManager.getInstance().createTab(false);
                    return;
                }

                if ("com.prisario.music.ACTION_SECRET_TAB_ADD".equals(action)
                        || "com.prisario.browserACTION_WIDGET_TRACELESS_NEW_TAB_AND_SEARCH".equals(action)) {
                    AppSettings.getInstance().setSecretMode(true);
                    WebViewManager.getInstance().createTab(false);
                    return;
                }

                if ("com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY".equals(action)) {
                    HistoryActivity.start(this);
                    return;
                }

                // A new tab is opened only when a page other than the home page is showing. On the
                // home page, or with no current view, the search runs over the current tab.
                if ("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH".equals(action)) {
                    if (WebViewManager.getInstance().getCurrentWebView() != null && !WebViewManager.getInstance().getCurrentWebView().isHomePage()) {
                        AppSettings.getInstance().setSecretMode(false);
                        WebViewManager.getInstance().createTab(false);
                    }
                    SearchActivity.startSearch(this);
                    return;
                }
                if ("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH".equals(action)) {
                    if (WebViewManager.getInstance().getCurrentWebView() != null && !WebViewManager.getInstance().getCurrentWebView().isHomePage()) {
                        AppSettings.getInstance().setSecretMode(false);
                        WebViewManager.getInstance().createTab(false);
                    }
                    SearchActivity.startVoiceSearch(this, true);
                    return;
                }

                // The buttons of the bar notification (NotificationHelper) name what they open.
                String searchType = intent.getStringExtra("key_search_type");
                if ("text_type".equals(searchType)) {
                    SearchActivity.startSearch(this);
                    return;
                }
                if ("voice_type".equals(searchType)) {
                    SearchActivity.startVoiceSearch(this, true);
                    return;
                }
                if ("weather_type".equals(searchType)) {
                    startActivity(new Intent(this, WeatherActivity.class));
                    return;
                }
                if ("setting".equals(searchType)) {
                    startActivity(new Intent(this, NotificationActivity.class));
                    return;
                }

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // An intent carrying an application id extra is a search from another app. The
                    // query extra comes first, with the data string as fallback, and the
                    // new_search extra is passed to loadUrl.
                    if (!(bundle.get("com.android.browser.application_id") == null)) {
                        String stringExtra = bundle.getString("query");
                        if (TextUtils.isEmpty(stringExtra)) {
                            stringExtra = intent.getDataString();
                        }

                        WebViewManager.getInstance().loadUrl(stringExtra, bundle.getBoolean("new_search"));
                        return;
                    }
                    // The shortcut URL wins over the widget bookmark URL. If it equals the current
                    // page's URL nothing is loaded and the method returns, which avoids a reload.
                    if (bundle.containsKey("web_browser_shortcut") || bundle.containsKey("web_browser_from_widget_bookmark")) {
                        String shortcutUrl = (String) bundle.get("web_browser_shortcut");
                        if (TextUtils.isEmpty(shortcutUrl)) {
                            shortcutUrl = (String) bundle.get("web_browser_from_widget_bookmark");
                        }
                        if (!TextUtils.isEmpty(shortcutUrl)) {
                            CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                            if (currentWebView != null && shortcutUrl.equals(currentWebView.getUrl())) {
                                return;
                            }
                            // This branch does not return, so handling goes on to the data string
                            // and query checks below.
                            WebViewManager.getInstance().loadUrl(shortcutUrl, true);
                        }
                    }
                }

                // Final fallback: the data string, or else the query extra, is loaded with false
                // as loadUrl's second argument. An empty value loads nothing.
                String dataString = intent.getDataString();
                if (TextUtils.isEmpty(dataString)) {
                    dataString = intent.getStringExtra("query");
                }
                if (!TextUtils.isEmpty(dataString)) {
                    WebViewManager.getInstance().loadUrl(dataString, false);
                }
            }
        }
    }

    /**
     * Runs on the main thread through the post in loadHomePageItems. If tabPanel is not yet built
     * it does nothing.
     */
    private void updateHomePageTabs() {
        if (tabPanel != null) {
            tabPanel.getHomePage().setItems(homePageItems);
        }
    }

    /**
     * Runs on a background thread through loadHomePageAsync. It keeps at most 14 stored pages and
     * adds one extra item. For example, 20 stored pages give the first 14 plus an item with index
     * 1002 (15 items), and 9 stored pages give all 9 plus an item with index 1001 (10 items).
     */
    private void loadHomePageItems() {
        HomePageConfig.getInstance().ensureLoaded();
        List<HomePageItem> list = BrowserDatabase.getInstance().getHomePages();
        homePageItems.clear();
        if (list.size() > 14) {
            homePageItems.addAll(list.subList(0, 14));
            HomePageItem item = new HomePageItem();
            item.setIndex(1002);
            homePageItems.add(item);
        } else {
            homePageItems.addAll(list);
            HomePageItem item2 = new HomePageItem();
            item2.setIndex(1001);
            homePageItems.add(item2);
        }
        // The list is handed to the home page on the main thread, since this method runs off it.
        MainThreadExecutor.getInstance().post(() -> MainActivity.this.updateHomePageTabs());
        // The export scan starts only when storage permission has already been granted. Nothing is
        // requested here.
        if (BaseGalleryActivity.hasStoragePermission(MainActivity.this)) {
            ExportManager.getInstance().startScan();
        }
    }

    /**
     * Returns false when the header controller is missing, which makes the welcome dialog's
     * confirm fall back to the older picker or a permission request.
     */
    private boolean launchImagePicker() {
        return mHeaderController != null && mHeaderController.launchImagePicker();
    }

    private void resetNavigation() {
        if (mHeaderController != null) {
            mHeaderController.refreshOnResume();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void setCurrentUrl(String url) {
        if (mHeaderController != null) {
            mHeaderController.setUrl(url);
        }
    }

    public void setProgressValue(int progress) {
        if (mHeaderController != null) {
            mHeaderController.setProgress(progress);
        }
    }

    public void updateBottomBar() {
        if (toolbarTinter != null) {
            toolbarTinter.refreshTabCount();
        }
    }

    public void stopHeaderLoading() {
        if (mHeaderController != null) {
            mHeaderController.stopLoading();
        }
    }

    /**
     * The dialog and its confirm listener are created once and reused. A null dismissListener
     * leaves the earlier one in place. The confirm listener clears mStartupFlag before picking, so
     * the dismiss listener from showStartupDialog will not open the start page.
     */
    public void showWelcomeDialog(Context context, PathSelectDialog.DismissListener dismissListener) {
        if (this.welcomeDialog == null) {
            welcomeDialog = new PathSelectDialog(context);
            welcomeDialog.setConfirmListener(new PathSelectDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    MainActivity.setStartupFlag(MainActivity.this, false);
                    // Confirming opens the older image picker only if the newer picker could not
                    // be launched. Without the image permission it requests permission code 1 instead.
                    if (!MainActivity.launchImagePicker(MainActivity.this)) {
                        if (PermissionHelper.hasStoragePermission(MainActivity.this, "image")) {
                            BrowserUtils.pickImage(MainActivity.this, 206);
                        } else {
                            PermissionHelper.requestStoragePermission(MainActivity.this, 1);
                        }
                    }
                }
            });
        }
        if (dismissListener != null) {
            welcomeDialog.setDismissListener(dismissListener);
        }
        welcomeDialog.show();
    }

    /**
     * Reads the download list from the current page's web client. A non-empty list opens the
     * selection dialog and turns sniffing off for that client. A null or empty list shows a toast.
     * With no current page nothing happens.
     */
    public void showDownloadDialog() {
        if (WebViewManager.getInstance().getCurrentWebView() != null) {
            CustomWebViewClient webViewClient = WebViewManager.getInstance().getCurrentWebView().getCustomWebViewClient();
            List<DownloadFile> downloadFiles = webViewClient.getDownloadList();
            if (downloadFiles != null && downloadFiles.size() > 0) {
                downloadDialog = new DownloadSelectDialog(this, downloadFiles);
                downloadDialog.show();
                webViewClient.setSniffEnabled(false);
            } else {
                ToastUtils.show(this, R.string.string7f12087c);
            }
        }
    }

    public void openHomeIconPicker() {
        mHeaderController.openHomeIconPicker();
    }

    /**
     * Order matters here. tabPanel must exist before the header controller and TabManager, which
     * both take it. TabManager gets the saved bundle to restore tabs. The intent and the startup
     * dialog are handled only after every controller is wired.
     */
    @Override
    protected void initContent(Bundle bundle) {
        HandlerRegistry.getInstance().setEventHandler(new BrowserEventHandler());
        HandlerRegistry.getInstance().setStatisticsListener(new StatisticsListener());
        StatusBarUtils.init(this);
        translucentFrame = findViewById(R.id.translucentFrame);
        toolbarView = findViewById(R.id.toolbarView);
        progressBar = findViewById(R.id.progressBar);
        stopButton = findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);
        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
        // The bottom bar's home button, which onClick handles.
        findViewById(R.id.home).setOnClickListener(this);
        ViewGroup homeContainer = findViewById(R.id.homeContainer);
        tabPanel = new HomeSource(this, homeContainer);
        // The background load may finish at any point after this; updateHomePageTabs only needs
        // tabPanel, which is already set.
        loadHomePageAsync();
        ViewGroup webViewContainer = findViewById(R.id.webViewContainer);
        this.menuController = new MenuController(this);
        mHeaderController = new HomePageController(this, tabPanel, this.menuController);
        // The menu controller is passed twice, filling two separate TabManager parameters.
        TabManager webViewManager = new TabManager(this, webViewContainer, this.menuController, this.menuController, tabPanel, mHeaderController, bundle);
        WebViewManager.getInstance().setWebView(webViewManager);
        WebViewManager.getInstance().setCallback(tabPanel);
        WebViewManager.getInstance().setTabListener(this);
        WebViewManager.getInstance().setMenuListener(new WebViewEventHandler(this));
        // The quick page flip buttons (settings: modes 2 and 3) stand over the page; onResume
        // shows or hides them as the settings say.
        quickFlipController = new QuickFlipController((ViewGroup) findViewById(android.R.id.content));
        quickFlipController.setListener(new QuickFlipController.FlipListener() {
            @Override
            public void onNext() {
                WebViewManager.getInstance().scrollPageDown();
            }

            @Override
            public void onPrevious() {
                WebViewManager.getInstance().scrollPageUp();
            }
        });
        // toolbarTinter is still null here, so these first calls update only the header
        // controller. The bottom bar is built a few lines below.
        onTabCountChanged(WebViewManager.getInstance().getTabCount());
        onTabSwitched(WebViewManager.getInstance().canGoBack(), WebViewManager.getInstance().canGoForward());
        findBar = new FindController(this);
        findBar.attach();
        shortcutHelper = new NotificationHelper(this);
        mGestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
        toolbarTinter = new BottomBar(this);
        handleIntent(getIntent());
        showStartupDialog(this);
        // When a download needs storage access, the permission is requested with request code 3.
        // The result comes back through onPermissionsGranted or onPermissionsDenied to the header
        // controller.
        DownloadManager.getInstance().setTaskListener(new ActionCallback() {
            @Override
            public void onPermissionRequired() {
                PermissionHelper.requestStoragePermission(MainActivity.this, 3);
            }
        });
        PrivacyManager.getInstance().onCreate(this, bundle);
        BookmarkManager.getInstance().load();
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. On a web page with bVisible true, the top bar is 0
     * and the bottom bar 8. On the home page, or when bVisible is false, the top bar is 8 and the
     * bottom bar 0. The config value is saved and the layout redone only when it changes.
     */
    @Override
    public void setToolbarVisible(boolean bVisible) {
        super.setToolbarVisible(bVisible);
        if (this.mHeaderController != null) {
            this.mHeaderController.setTopBarVisibility((bVisible && !isHomePageShowing()) ? 0 : 8);
            this.mHeaderController.setBottomBarVisibility((!bVisible || isHomePageShowing()) ? 0 : 8);
        }
        if (bVisible != AppConfig.getInstance().getConfig().showToolbar) {
            AppConfig.getInstance().getConfig().showToolbar = bVisible;
            updateLayout();
        }
    }

    /**
     * Updates back/forward enabling, header tabs, navigation and toolbar visibility for the newly
     * selected tab.
     */
    @Override
    public void onTabSwitched(boolean canGoBack, boolean canGoForward) {
        if (this.toolbarTinter != null) {
            this.toolbarTinter.setNavEnabled(canGoBack, canGoForward);
        }
        if (this.mHeaderController != null) {
            this.mHeaderController.refreshTabs();
            this.mHeaderController.setTabCount(-1);
        }
        resetNavigation();
        updateNavigationVisibility();
        refreshBarVisibility();
    }

    /**
     * Reapplies the theme and private-browsing state after the base class resume work. Bar colours
     * are reset only while the home page is showing.
     */
    @Override
    public void onResumed() {
        super.onResumed();
        mHeaderController.onThemeChanged();
        boolean privateMode = ConfigManager.getInstance().isPrivateBrowsing();
        UiUtils.applyNightMode(this, privateMode);
        mHeaderController.updateSearchIcon(privateMode);
        if (isHomePageShowing()) {
            resetBarColors();
        }
        WebViewManager.getInstance().onThemeChanged();
        findBar.refresh();
    }

    public void onTabsCleared() {
    }

    public void hideFindBar() {
        if (findBar != null) {
            findBar.hide();
        }
    }

    /**
     * Always returns 0 after resetting the header controller.
     */
    public int resetNavigationState() {
        if (mHeaderController != null) {
            mHeaderController.reset();
        }
        return 0;
    }

    public HomeSource getTabPanel() {
        return tabPanel;
    }

    /**
     * The swipe detector sees every event, but its result is ignored and super always dispatches
     * the event, so swipes never consume touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (mGesturesEnabled && mGestureDetector != null) {
            mGestureDetector.onTouchEvent(motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Reads the home page's own item list, not the homePageItems field.
     */
    public List<HomePageItem> getHomePageTabs() {
        return this.tabPanel.getHomePage().getItems();
    }

    public int getStatusBarMode() {
        return this.statusBarMode;
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }

    @Override
    public void onTabCountChanged(int count) {
        if (this.toolbarTinter != null) {
            this.toolbarTinter.refreshTabCount();
        }
    }

    /**
     * Can be called again to reload. Each run clears and refills homePageItems on the background
     * executor.
     */
    public void loadHomePageAsync() {
        BackgroundExecutor.execute(() -> MainActivity.this.loadHomePageItems());
    }

    public void refreshTabs() {
        this.tabPanel.getHomePage().notifyChanged();
    }

    public void openUrl(String url) {
        WebViewManager.getInstance().loadUrl(url, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.mHeaderController != null) {
            this.mHeaderController.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Each step runs only if the ones before it did not handle the press: header controller, home
     * panel, find bar, fullscreen video, tab history. After that, an exit dialog appears on the
     * home page or on any URL other than the bundled home page asset. If that asset is loaded but
     * the home page is not showing, the page reloads instead.
     */
    @Override
    public void onBackPressed() {
        if (!this.mHeaderController.onBackPressed() && !tabPanel.handleBack()) {
            if (this.findBar.isShowing()) {
                hideFindBar();
                return;
            }

            VideoFullscreenHelper h;
            if (WebViewManager.getInstance().getCurrentWebView() != null
                    && (h = WebViewManager.getInstance().getCurrentWebView().getCustomChromeClient().getFullscreenHelper()) != null
                    && h.isFullscreen()) {
                h.exitFullscreen();
                return;
            }
            if (WebViewManager.getInstance().canGoBack()) {
                WebViewManager.getInstance().goBack();
            } else if (isHomePageShowing() || !"file:///android_asset/home/home_page.html".equals(WebViewManager.getInstance().getCurrentUrl())) {
                // The exit action resets the theme loaded flag, saves tabs and resets settings and
                // app state. onStop skips saving when finishing, so tabs are saved here.
                ActionDialogs.showExitDialog(this, new Runnable() {

                    @Override
                    public void run() {
                        ThemeManager.getInstance().setLoaded(false);
                        WebViewManager.getInstance().saveTabs();
                        AppSettings.getInstance().reset();
                        MyApplication.resetAppState();
                    }
                });
            } else {
                WebViewManager.getInstance().getCurrentWebView().reload();
            }
        }
    }

    /**
     * Home runs goHome through ActionDialogs.runAction and only when the home page is not already
     * showing. Stop swaps the stop button and progress bar for the refresh button before stopping
     * the load.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home) {
            if (!WebViewManager.getInstance().isHomePageShowing()) {
                ActionDialogs.runAction(this, true, () -> WebViewManager.getInstance().goHome());
            }
        } else if (id == R.id.stopButton) {
            stopButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            WebViewManager.getInstance().stopLoading();
        } else if (id == R.id.refreshButton) {
            WebViewManager.getInstance().reload();
        }
    }

    /**
     * Only dialogs that have been created are told about the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (welcomeDialog != null) {
            welcomeDialog.updateLayout(configuration);
        }
        if (downloadDialog != null) {
            downloadDialog.onConfigurationChanged(configuration);
        }
    }

    /**
     * Runs before the layout is set. It registers with the event bus first, and onDestroy
     * unregisters only if registered. An intent with one specific data URL and a non-empty extra
     * keyed by the package name finishes the activity at once and returns true.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        EventDispatcher.getInstance().register(this);
        Intent intent = getIntent();
        if (intent != null && "http://www.vendor.example".equals(intent.getDataString()) && !TextUtils.isEmpty(intent.getStringExtra(getPackageName()))) {
            finish();
            return true;
        }
        ActionDialogs.handleLaunchIntent(getIntent());
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    protected void onDestroy() {
        // mHeaderController is used without a null check in onResumed, in openHomeIconPicker and
        // in onBackPressed, so those calls assume initContent has run.
        if (mHeaderController != null) {
            mHeaderController.onDestroy();
        }
        WebViewManager.getInstance().onDestroy();
        if (EventDispatcher.getInstance().isRegistered(this)) {
            EventDispatcher.getInstance().unregister(this);
        }
        if (findBar != null) {
            findBar.release();
        }
        if (shortcutHelper != null) {
            shortcutHelper.release();
        }
        if (tabPanel != null) {
            tabPanel.release();
        }
        super.onDestroy();
    }

    /**
     * Volume keys flip pages only when quick flip is enabled and its stored mode is 1, with config
     * values as defaults. If shouldKeepVolumeKeys is true, or the scroll returns false, the key
     * falls through to super and works as normal.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (ConfigManager.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled) && ConfigManager.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex) == 1) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (UiUtils.shouldKeepVolumeKeys(this)) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (WebViewManager.getInstance().scrollPageDown()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (UiUtils.shouldKeepVolumeKeys(this)) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (WebViewManager.getInstance().scrollPageUp()) {
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WebViewManager.getInstance().onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewManager.getInstance().onPause();
        if (tabPanel != null) {
            tabPanel.getHomePage().onPause();
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        if (mHeaderController != null) {
            mHeaderController.onPermissionsDenied(i, list);
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        if (mHeaderController != null) {
            mHeaderController.onPermissionsGranted(i, list);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        WebViewManager.getInstance().onRestoreInstanceState(bundle);
    }

    /**
     * onTabCountChanged(-1) ignores its argument and just refreshes the tab count.
     * quickFlipController.refresh shows or hides the flip buttons for the current settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WebViewManager.getInstance().updateAllTabs();
        if (quickFlipController != null) {
            quickFlipController.refresh();
        }
        if (tabPanel != null) {
            tabPanel.getHomePage().onResume();
        }
        onTabCountChanged(-1);
        if (pendingRefresh) {
            pendingRefresh = false;
            updateBottomBar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        WebViewManager.getInstance().onSaveInstanceState(bundle);
    }

    /**
     * tabPanel is used without a null check, so this assumes initContent has run.
     */
    @Override
    protected void onScreenOrientationChanged(boolean z) {
        super.onScreenOrientationChanged(z);
        tabPanel.onOrientationChanged();
        if (mHeaderController != null) {
            mHeaderController.onScreenOrientationChanged(z);
        }
        DownloadFinishWindow.refresh();
    }

    /**
     * Tabs are saved on every stop unless the activity is finishing.
     */
    @Override
    protected void onStop() {
        if (!isFinishing()) {
            WebViewManager.getInstance().saveTabs();
        }
        super.onStop();
    }

    public void openUrlInTab(String url, boolean z) {
        WebViewManager.getInstance().loadUrlInSelected(url, z);
    }

    public void showAppPage() {
        ActionDialogs.showStartPage(this);
    }

    @Override
    public void runAfterResumed(TaskQueue.Task runnable, boolean z) {
        super.runAfterResumed(runnable, z);
    }

    /**
     * In normal mode the bar colours reset at once. In private browsing, after 1000 ms the menu
     * controller applies the theme colour to whatever page is current by then.
     */
    public void scheduleBarColorUpdate() {
        if (!ConfigManager.getInstance().isPrivateBrowsing()) {
            resetBarColors();
        } else {
            MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.getMenuController(MainActivity.this) != null) {
                        MainActivity.getMenuController(MainActivity.this).applyThemeColor(WebViewManager.getInstance().getCurrentWebView(), true);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Navigation shows only on a web page with the find bar hidden. Before the find bar exists,
     * only the home page check applies.
     */
    public void updateNavigationVisibility() {
        if (findBar != null) {
            setNavigationVisible(!isHomePageShowing() && !findBar.isShowing());
        } else {
            setNavigationVisible(!isHomePageShowing());
        }
    }

    public void setNavigationVisible(boolean visible) {
        if (this.mHeaderController != null) {
            this.mHeaderController.setNavigationVisible(visible);
        }
    }

    /**
     * Passes a theme change on to the menu, header and home panel after the base class cleanup.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        if (this.menuController != null) {
            this.menuController.refreshTheme();
        }
        if (this.mHeaderController != null) {
            this.mHeaderController.onStyleChanged();
        }
        if (this.tabPanel != null) {
            this.tabPanel.onThemeChanged();
        }
    }

    /** Shows the screenshot panel of the current page (the menu's save-picture item). */
    public void showScreenshot() {
        if (this.mHeaderController != null) {
            this.mHeaderController.showScreenshot();
        }
    }

    public void setTabIndex(int index) {
        this.tabPanel.getHomePage().setCurrentIndex(index);
    }

    public void setNavigationMode(int mode) {
        if (this.mHeaderController != null) {
            this.mHeaderController.setNavigationMode(mode);
        }
    }

    public void setFileChooserCallback(ValueCallback<Uri[]> valueCallback) {
        if (this.mHeaderController != null) {
            this.mHeaderController.setFileChooserCallback(valueCallback);
        }
    }

    /**
     * Reapplies the stored value. Because it equals the config, setToolbarVisible updates bar
     * visibility without saving or relaying out.
     */
    public void refreshBarVisibility() {
        setToolbarVisible(AppConfig.getInstance().getConfig().showToolbar);
    }

    public void updateToolbarState(int color, boolean forceUpdate) {
        if (this.mHeaderController != null) {
            this.mHeaderController.updateToolbarState(color, forceUpdate);
        }
    }

    /**
     * True exactly when the home page is showing. The toolbar,
     * navigation and bar-colour logic below all branch on this value.
     */
    public boolean isHomePageShowing() {
        return WebViewManager.getInstance().isHomePageShowing();
    }

    /**
     * Does nothing without a header controller, in fullscreen, or when color equals statusBarMode.
     * With resetToDefaults and a new colour it calls resetBarColors, which sets statusBarMode to
     * 0. Otherwise the colour is stored and applied to the status bar, header, dim layer, icons,
     * navigation bar and toolbar. For example, with statusBarMode 0 and a call with false and a
     * light colour C, statusBarMode becomes C.
     */
    public void applyPageColor(boolean resetToDefaults, int color) {
        if (this.mHeaderController != null && !this.mHeaderController.isFullscreen()) {
            boolean isLightColor = UiUtils.isLightColor(color);
            if (resetToDefaults && color != this.statusBarMode) {
                resetBarColors();
            } else if (color != this.statusBarMode) {
                this.statusBarMode = color;
                StatusBarUtils.setStatusBarColor(this, isLightColor, color);
                this.mHeaderController.setHeaderColor(color);
                this.mHeaderController.setDimColor(color);
                // In night mode the icons are -11775396 for any colour. In day mode a light colour
                // gives -15066596 and a dark colour gives -1, matching resetBarColors' defaults.
                int iconColor = isLightColor ? ThemeManager.getInstance().isNightMode() ? -11775396 : -15066596 : ThemeManager.getInstance().isNightMode() ? -11775396 : -1;
                // In secret mode the header icon colours are left alone, but the stop, refresh and
                // bottom bar icons are still tinted below.
                if (!AppSettings.getInstance().isSecretMode()) {
                    this.mHeaderController.setIconColors(iconColor, iconColor);
                }
                this.mHeaderController.updateIcons();
                this.stopButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                this.refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                if (this.toolbarTinter != null) {
                    this.toolbarTinter.setTint(iconColor);
                }
                StatusBarUtils.setNavigationBarColor(this, color, isLightColor);
                LayoutUtils.applyBarColor(this.toolbarView, color, this.translucentFrame, color);
            }
        }
    }
}
