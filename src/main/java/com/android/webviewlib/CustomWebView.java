/*
 * Extends the platform WebView into a browser tab that keeps its own page state, passes engine
 * callbacks on to optional listeners, and holds back loads until it is ready. Navigation calls and
 * WebViewClient/WebChromeClient callbacks update pageState (URL, title, progress, history items)
 * and then notify chromeClientListener and webViewClientListener, so those listeners receive
 * pageState values. Until the first page finishes, a load fails or state is restored, most loads
 * are handed to loadQueue, and markReady opens that gate. Work that has to wait for onResume, such
 * as saving history, goes through a TaskQueue. Preferences are applied by comparing a new
 * CookieHelper with the previous one, and touch handling drives nested scrolling, pinch hints and
 * page events posted on EventBus.
 */
package com.android.webviewlib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import util.AppContext;
import util.Logger;
import util.MainThreadExecutor;
import util.ToastUtils;
import util.ViewUtils;
import app.fileutils.AppUtils;
import app.fileutils.WebCompatBridge;
import app.concurrent.ThreadPools;
import app.config.AppConfig;
import app.darkmode.DarkModeUtils;
import darkmode.FeatureChecks;
import app.download2.DialogFactory;
import org.greenrobot.eventbus.EventBus;
import app.data2.ActionEvent;
import metadata.AgentMetadata;
import app.storage2.BrowserDatabase;
import app.storage2.ConfigManager;
import app.taskqueue.TaskQueue;
import theme.ThemeManager;
import app.util.BackgroundExecutor;
import app.util.FileOpener;
import browser.webview.AppSettings;
import browser.webview.ChromeClient;
import browser.webview.DeferredWebLoader;
import webview.RawScripts;
import webview.ToastTexts;
import browser.webview.WebPageState;
import browser.webview.CookieHelper;
import browser.webview.WebViewCallback;

import com.android.webviewlib.entity.UserHistoryItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public class CustomWebView extends WebView implements ChromeClient, WebViewCallback, NestedScrollingChild {
    /**
     * Each script is read from a raw resource once, when the class is first loaded, so AppContext
     * must already hold a context by then. The action-mode wrapper runs selectedTextScript and
     * handlePinchZoom runs zoomToggleScript.
     */
    public static final String selectedTextScript = FileOpener.readRawResource(AppContext.getInstance().getContext(), RawScripts.selectedText);
    public static final String zoomToggleScript = FileOpener.readRawResource(AppContext.getInstance().getContext(), RawScripts.zoomToggle);
    public static final String selectionScript = FileOpener.readRawResource(AppContext.getInstance().getContext(), RawScripts.selection);
    /**
     * Raw Y of the last touch event, used to work out the vertical delta of each move for nested
     * scrolling.
     */
    private int lastTouchY;
    /**
     * Distance between the two fingers when the second one went down. handlePinchZoom compares it
     * with the distance when one of them lifts.
     */
    private double pinchDistance;
    private ActionMode.Callback actionModeCallback;
    /**
     * Search item held while selectedTextScript runs, so UiHandler can replay the click if the
     * selected text is reported invalid.
     */
    private MenuItem pendingMenuItem;
    private OnScrollListener scrollListener;
    private OnSlideListener slideListener;
    private TaskQueue resumeTaskHelper;
    private ChromeClient chromeClientListener;
    private WebViewCallback webViewClientListener;
    /**
     * Current preferences. It is null only until the first setupPreferences call, which is how
     * that method knows to write every setting.
     */
    public CookieHelper settingsPrefs;
    /** False while ZoomTouchAnimator animates a zoom. */
    public boolean touchAllowed = true;
    private ZoomTouchAnimator fullscreenHelper;
    private CustomWebViewClient webViewClient;
    private boolean createdByWeb;
    private ActionMode activeActionMode;
    private final Context context;
    private CustomWebChromeClient chromeClient;
    private final Handler uiHandler;
    /**
     * Load gate: until markReady is called, loadData, loadDataWithBaseURL and both loadUrl
     * overloads hand their arguments to it instead of loading.
     */
    private final DeferredWebLoader loadQueue;
    private final NestedScrollingChildHelper nestedScrollHelper;
    public WebPageState pageState = new WebPageState();
    /**
     * URL of the last page that reached progress 100. onPageStarted clears it so that a reload of
     * the same URL counts as a new page.
     */
    private String lastUrl = "";
    /**
     * When true, canGoBack reports true and the single-argument loadUrl skips the load gate.
     */
    private boolean notHomepage = false;
    /**
     * Buffers reused across move events for dispatchNestedPreScroll. Index 1 of
     * scrollOffsetConsumed receives the vertical distance the parent consumed.
     */
    private final int[] scrollOffsetConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private boolean loadErrorFlag = false;
    /**
     * Starts at -1, so neither branch of the flip-top check in onTouchEvent fires until
     * setFlipTopVisibility is called.
     */
    private int flipTopVisibility = -1;
    /**
     * Set by the first progress callback of a load, so sendPageEvent(8) is posted only once per
     * load.
     */
    private boolean progressFlag = false;
    public boolean shouldDispatchScroll = true;
    /**
     * Set by JsBridge when the selected text is reported invalid. It lets the next search click
     * pass through to the original callback once.
     */
    private boolean selectedTextInvalid = false;
    /**
     * Strength of the overlay drawn in onDraw. setupPreferences reloads it from ConfigManager on
     * every call.
     */
    private int nightMaskPercent = 100;
    /**
     * True when the URL contains both checked substrings. onTouchEvent then skips pinch handling
     * entirely.
     */
    private boolean ignoreZoomToast = false;
    /**
     * When true, onWindowVisibilityChanged treats the window as visible whatever value it is
     * given.
     */
    private boolean backgroundAudio = false;
    private boolean resumed = false;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        // The superclass gets the context from AppUtils.getContext, while this.context keeps the
        // argument. setupClients casts the argument to Activity, so it has to be one.
        super(AppUtils.getContext(context), attrs);
        this.uiHandler = new UiHandler(this);
        this.context = context;
        this.loadQueue = new DeferredWebLoader();
        setupDrawing();
        // settingsPrefs is still null here, so setupPreferences writes every preference instead of
        // only the ones that changed.
        setupPreferences(CookieHelper.load(AppSettings.getInstance().isIncognitoMode()));
        setupWebSettings();
        setupClients();
        applyDeviceQuirks();
        this.nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        // Any exception from enabling third-party cookies is ignored, so construction still
        // finishes.
        try {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } catch (Exception ignored) {
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private void setupDrawing() {
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(true);
        ViewUtils.setup(getRootView(), null);
        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);
    }

    private void setupClients() {
        // Throws ClassCastException unless the constructor received an Activity. Both clients and
        // the download listener are built from it, with this view as their callback.
        Activity activity = (Activity) this.context;
        applyBackground();
        this.chromeClient = new CustomWebChromeClient(activity, this);
        this.webViewClient = new CustomWebViewClient(activity, this);
        setWebChromeClient(this.chromeClient);
        setWebViewClient(this.webViewClient);
        setDownloadListener(new DialogFactory(activity, this));
    }

    private void setupWebSettings() {
        WebSettings settings = getSettings();
        String dataDir = AppUtils.getFilesDirPath(this.context);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Web databases go under the app files directory. The geolocation database uses the same
        // directory when GPS is on.
        settings.setDatabasePath(dataDir + "/databases");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        // The GPS state is checked only once, here at construction. No method in this class turns
        // geolocation on or off later.
        if (FileOpener.isGpsEnabled(this.context)) {
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(dataDir);
        } else {
            settings.setGeolocationEnabled(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    private void applyDeviceQuirks() {
        String model = Build.MODEL;
        // Software rendering applies to one device model running API level 27 (O_MR1) only. Every
        // other device keeps the default layer type.
        if (!TextUtils.isEmpty(model) && model.contains("PBAM00") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applyUserAgentMetadata() {
        // Converts the framework WebSettings to the support library's boundary interface through
        // the provider factory and converter. It then reads the current user-agent client-hint
        // metadata, adjusts it to match the user agent string and writes it back. Any exception is
        // logged and the metadata stays as it was.
        try {
            WebViewProviderFactoryBoundaryInterface factory =
                    WebCompatBridge.cast(
                            WebViewProviderFactoryBoundaryInterface.class, WebCompatBridge.getProviderFactory());
            WebkitToCompatConverterBoundaryInterface converter =
                    WebCompatBridge.cast(
                            WebkitToCompatConverterBoundaryInterface.class, factory.getWebkitToCompatConverter());
            WebSettings settings = getSettings();
            WebSettingsBoundaryInterface supportSettings =
                    WebCompatBridge.cast(
                            WebSettingsBoundaryInterface.class, converter.convertSettings(settings));
            supportSettings.setUserAgentMetadataFromMap(buildUserAgentMetadata(settings.getUserAgentString(), supportSettings.getUserAgentMetadataMap()));
        } catch (Exception e) {
            Logger.error("WebLog", e);
        }
    }

    // Aligns the user agent client hints (platform, mobile flag, brands) with the current user agent string.
    private Map<String, Object> buildUserAgentMetadata(String userAgent, Map<String, Object> metadataMap) {
        // Starts as the default platform name. The second test reuses it, so a user agent
        // containing that token keeps it, with mobile set to false.
        String platform = "Windows";
        try {
            AgentMetadata metadata = WebCompatBridge.toMetadata(metadataMap);
            boolean isMobile;
            // The Android token is tested first, so a user agent carrying both tokens counts as
            // mobile. For example, the desktop string set for agent type 1 contains the default
            // token, which gives mobile false and leaves the platform unchanged.
            if (userAgent.contains("Android")) {
                isMobile = true;
                platform = "Android";
            } else if (userAgent.contains(platform)) {
                isMobile = false;
            } else if (userAgent.contains("iPhone") || userAgent.contains("iPad")) {
                isMobile = false;
                platform = "iOS";
            } else if (userAgent.contains("Macintosh")) {
                isMobile = false;
                platform = "macOS";
            } else {
                isMobile = false;
                platform = "Unknown";
            }
            List<AgentMetadata.Brand> brands;
            if (isMobile) {
                brands = metadata.getBrands();
            } else {
                brands = new ArrayList<>();
                for (AgentMetadata.Brand brand : metadata.getBrands()) {
                    if (!brand.getBrand().contains("Android")) {
                        brands.add(brand);
                    }
                }
            }
            metadata.setPlatform(platform);
            metadata.setMobile(isMobile);
            metadata.setBrands(brands);
            return WebCompatBridge.toMap(metadata);
        } catch (Exception e) {
            Logger.error("WebLog", e);
            return metadataMap;
        }
    }

    public boolean isCreatedByWeb() {
        return this.createdByWeb;
    }

    public boolean isHomePage() {
        // Exact string match: the home page URL with a query or fragment added does not count.
        return "file:///android_asset/home/home_page.html".equals(getUrl());
    }

    public boolean isNotHomepage() {
        return this.notHomepage;
    }

    public boolean isResumed() {
        return this.resumed;
    }

    public boolean isTracelessMode() {
        return this.settingsPrefs.isIncognito();
    }

    public void loadHomePage() {
        // Calls super.loadUrl directly, so the home page bypasses loadQueue and leaves pageState
        // unchanged.
        super.loadUrl("file:///android_asset/home/home_page.html");
    }

    public void evaluateScript(String script) {
        evaluateJavascript(script, null);
    }

    private final Runnable applyBrowserPrefs = new Runnable() {
        @Override
        public void run() {
            // isTracelessMode reads the view's own settingsPrefs, so this reloads preferences with
            // the per-view incognito flag. applyDefaultPrefs uses the global AppSettings flag
            // instead.
            setupPreferences(CookieHelper.load(isTracelessMode()));
        }
    };

    public void scheduleBrowserPrefs() {
        // Removing the pending runnable first means several calls made before it runs lead to a
        // single setupPreferences run.
        removeCallbacks(applyBrowserPrefs);
        post(applyBrowserPrefs);
    }

    private final Runnable applyDefaultPrefs = new Runnable() {
        @Override
        public void run() {
            setupPreferences(CookieHelper.load(AppSettings.getInstance().isIncognitoMode()));
        }
    };

    public void scheduleDefaultPrefs() {
        removeCallbacks(applyDefaultPrefs);
        post(applyDefaultPrefs);
    }

    public void notifyPageLoading() {
        WebViewCallback callback = this.webViewClientListener;
        if (callback != null) {
            // The listener receives pageState's URL and a null bitmap, not values from the engine.
            callback.onPageLoading(this, this.pageState.getUrl(), null);
        }
        notifyTitleChanged();
    }

    public void notifyNavigationChanged() {
        WebViewCallback callback = this.webViewClientListener;
        if (callback != null) {
            // Called after each load and after goBack. The progress of 10 set by a load reaches
            // the chrome listener through notifyChromeProgress.
            callback.onPageStarted(this, this.pageState.getUrl(), null);
        }
        notifyTitleChanged();
        notifyChromeProgress();
    }

    public void notifyChromeProgress() {
        ChromeClient client = this.chromeClientListener;
        if (client != null) {
            client.onProgressChanged(this, this.pageState.getProgress());
        }
    }

    public void applyBackground() {
        setBackgroundColor(ThemeManager.getInstance().getWebBackgroundColor());
        // Night mode also makes the whole view slightly translucent, on top of the overlay drawn
        // in onDraw.
        setAlpha(ThemeManager.getInstance().loadNightMode() ? 0.9f : 1.0f);
    }

    public void notifyTitleChanged() {
        ChromeClient client = this.chromeClientListener;
        if (client != null) {
            client.onReceivedTitle(this, this.pageState.getTitle());
        }
    }

    public void release() {
        // Detaches from the parent before destroying. destroy also marks the view paused and drops
        // tasks still queued for resume.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    protected void runWhenResumed(TaskQueue.Task task, final boolean addedTracker) {
        // A call from another thread re-posts itself to the main thread, so resumed and the queue
        // are only read and changed there. A paused view queues the task, onResume runs the queue,
        // and destroy clears it.
        if (!ThreadPools.isMainThread()) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    runWhenResumed(task, addedTracker);
                }
            });
        } else if (this.resumed) {
            task.run();
        } else {
            getResumeTaskHelper().enqueue(task, addedTracker);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // Clearing lastUrl lets onProgressChanged treat the next progress 100 as a new page, even
        // when the URL is the same as before.
        this.lastUrl = "";
        this.loadErrorFlag = false;
        this.pageState.setUrl(url);
        this.pageState.setProgress(10);
        this.sendPageEvent(8);
        this.notifyNavigationChanged();
        // Reads the engine's getUrl, which can differ from the url argument. Pinch handling stays
        // off until a later page start clears the flag.
        this.ignoreZoomToast = !TextUtils.isEmpty(this.getUrl()) && this.getUrl().contains("maps") && this.getUrl().contains("google");
        Logger.info("CustomWebView", "onPageStarted->" + url + " isIgnoreZoomToast: " + this.ignoreZoomToast);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap bitmap) {
        Logger.info("CustomWebView", "onIconLoaded");
        ChromeClient client = this.chromeClientListener;
        if (client != null) {
            client.onReceivedIcon(view, bitmap);
        }
    }

    @Override
    public void onPageLoading(WebView view, String url, Bitmap bitmap) {
    }

    @Override
    public boolean canGoBack() {
        // When the engine reports no back entry, the first history entry is compared with the
        // current URL, and going back still counts as possible if they differ. notHomepage forces
        // true in every case.
        boolean result = super.canGoBack();
        Logger.info("CustomWebView", "canGoBack()->" + result);
        if (!result) {
            WebBackForwardList history = this.copyBackForwardList();
            if (history != null && history.getSize() > 0) {
                WebHistoryItem currentItem = history.getItemAtIndex(0);
                if (currentItem != null) {
                    result = !this.getUrl().equals(currentItem.getUrl());
                }
                Logger.info("CustomWebView", "canGoBack--getCurrentIndex->" + history.getCurrentIndex());
            }
        }
        return result || this.notHomepage;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // An error ends the load in the same way as onPageFinished: progress 100 is reported and
        // loadQueue is opened, so a failed page does not hold back queued loads.
        this.loadErrorFlag = true;
        this.pageState.setProgress(100);
        this.notifyChromeProgress();
        this.loadQueue.markReady();
        WebViewCallback callback = this.webViewClientListener;
        if (callback != null) {
            callback.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void destroy() {
        // Drops tasks queued by runWhenResumed before the engine is destroyed, and leaves resumed
        // false.
        this.resumed = false;
        if (this.resumeTaskHelper != null) {
            this.resumeTaskHelper.clear();
        }
        super.destroy();
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        Logger.info("CustomWebView", "onProgressChanged->" + progress + " url->" + this.getUrl());
        this.pageState.setProgress(progress);
        // Example: a load of A reports 10, then 60, then 100. The first callback posts the event
        // and sets the flag. At 100, lastUrl ("") differs from A, so lastUrl becomes A and the
        // flag resets for the next load.
        if (!this.progressFlag) {
            this.sendPageEvent(8);
            this.progressFlag = true;
        }
        this.notifyChromeProgress();
        if (this.pageState.getProgress() == 100 && !this.lastUrl.equals(this.getUrl())) {
            this.lastUrl = this.getUrl();
            this.progressFlag = false;
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        ChromeClient client = this.chromeClientListener;
        // With no chrome listener, false is returned.
        return client != null ? client.onShowFileChooser(filePathCallback, fileChooserParams) : false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The bookkeeping matches onReceivedError. The listener receives the engine's url
        // argument, not pageState's.
        this.pageState.setProgress(100);
        this.notifyChromeProgress();
        this.loadQueue.markReady();
        WebViewCallback callback = this.webViewClientListener;
        if (callback != null) {
            callback.onPageFinished(view, url);
        }
        Logger.info("CustomWebView", "onPageFinished->" + url);
    }

    public CustomWebChromeClient getCustomChromeClient() {
        return this.chromeClient;
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return this.webViewClient;
    }

    @Override
    public int getProgress() {
        return this.pageState.getProgress();
    }

    public TaskQueue getResumeTaskHelper() {
        // Created lazily. destroy and onResume check for null, so they do nothing if no task was
        // ever queued.
        if (this.resumeTaskHelper == null) {
            this.resumeTaskHelper = new TaskQueue();
        }
        return this.resumeTaskHelper;
    }

    public Bitmap getThumbnail() {
        // Turns the cache on, copies the cached bitmap with createBitmap, then turns the cache off
        // and destroys it. The cache therefore stays off afterwards, although setupDrawing turned
        // it on. Returns null when there is no cached bitmap or it has been recycled.
        setDrawingCacheEnabled(true);
        Bitmap bitmap = this.getDrawingCache();
        Bitmap result = (bitmap != null && !bitmap.isRecycled()) ? Bitmap.createBitmap(bitmap) : null;
        setDrawingCacheEnabled(false);
        destroyDrawingCache();
        return result;
    }

    @Override
    public String getTitle() {
        return this.pageState.getTitle();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void goBack() {
        Logger.info("CustomWebView", "goBack()");
        // stopLoading first syncs pageState with the current history entry. After going back,
        // pageState is rebuilt from the back-forward list and the listeners are told.
        this.stopLoading();
        super.goBack();
        this.pageState.syncFromHistory(this.copyBackForwardList());
        this.notifyNavigationChanged();
    }

    @Override
    public void goForward() {
        Logger.info("CustomWebView", "goForward()");
        this.stopLoading();
        super.goForward();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        final String url = this.getUrl();
        Logger.info("CustomWebView", "onTitleLoaded->" + title + " url->" + url);
        // Items are pushed only outside traceless mode, and never for the home page.
        if (!this.isTracelessMode() && !"file:///android_asset/home/home_page.html".equals(url)) {
            this.pageState.pushHistory(UserHistoryItem.create(title, url));
        }
        this.pageState.setTitle(title);
        this.notifyTitleChanged();
        // Once a title arrives outside traceless mode, the newest history item is popped and saved
        // to BrowserDatabase on a background thread, but only after the view is resumed. A null
        // item is skipped at that point.
        if (!TextUtils.isEmpty(this.pageState.getTitle()) && !isTracelessMode()) {
            final UserHistoryItem item = this.pageState.popHistory();
            this.runWhenResumed(new TaskQueue.Task("InsertUserHistory") {
                @Override
                public void run() {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (item == null) {
                                return;
                            }
                            BrowserDatabase.getInstance().saveUserHistory(item);
                        }
                    });
                }
            }, true);
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public WebView onCreateWindowView(WebView view) {
        WebView newView = null;
        // The listener is asked only when new windows are enabled in the preferences. When no view
        // comes back, multiple-window support is switched off in WebSettings.
        if (this.chromeClientListener != null && this.settingsPrefs.isWindowEnabled()) {
            newView = this.chromeClientListener.onCreateWindowView(view);
        }
        Logger.info("CustomWebView", "createNewWindow->" + (newView == null ? "Failed" : "Succeed"));
        if (newView == null) {
            this.getSettings().setSupportMultipleWindows(false);
        }
        return newView;
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void onPageUrlChanged(WebView view, String url) {
        // Stores the new URL in pageState under the view's current URL before forwarding to the
        // listener.
        this.pageState.putExtra(view.getUrl(), url);
        ChromeClient client = this.chromeClientListener;
        if (client != null) {
            client.onPageUrlChanged(view, url);
        }
    }

    @Override
    public void onLoadProgress(int progress) {
        WebViewCallback callback = this.webViewClientListener;
        if (callback != null) {
            callback.onLoadProgress(progress);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Before loadQueue is ready, the call is handed to it along with this view and every
        // argument. Once ready, the engine loads and pageState restarts at progress 10.
        if (this.loadQueue.isReady()) {
            super.loadData(data, mimeType, encoding);
            pageState.setUrl(data);
            pageState.setProgress(10);
            notifyNavigationChanged();
        } else {
            loadQueue.loadData(this, data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (this.loadQueue.isReady()) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // The historyUrl argument, not baseUrl, becomes the page URL recorded in pageState.
            pageState.setUrl(historyUrl);
            pageState.setProgress(10);
            notifyNavigationChanged();
        } else {
            loadQueue.loadDataWithBaseUrl(this, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Unlike the other load methods, this one also skips the gate when notHomepage is set. It
        // calls stopLoading first, so pageState is synced with the current history entry before it
        // is overwritten.
        if (this.loadQueue.isReady() || this.notHomepage) {
            stopLoading();
            super.loadUrl(url);
            pageState.setUrl(url);
            pageState.setProgress(10);
            notifyNavigationChanged();
        } else {
            loadQueue.loadUrl(this, url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHeaders) {
        if (this.loadQueue.isReady()) {
            super.loadUrl(url, additionalHeaders);
            pageState.setUrl(url);
            pageState.setProgress(10);
            notifyNavigationChanged();
        } else {
            loadQueue.loadUrlWithHeaders(this, url, additionalHeaders);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In night mode, darken the page with a translucent black overlay.
        if (ThemeManager.getInstance().loadNightMode()) {
            // Example: at 100 percent the alpha is 255 and the colour is 0x99000000. At 50 percent
            // the alpha is 127, and 0x99 * 127 / 255 gives 76, so the colour is 0x4C000000.
            int alpha = this.nightMaskPercent * 255 / 100;
            int color = (0x99 * alpha / 255) << 24;
            canvas.drawColor(color);
        }
    }

    @Override
    public void onPause() {
        // resumed is cleared before the engine pauses. onResume sets it only after super.onResume
        // and then runs the queued tasks.
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (this.resumeTaskHelper != null) {
            this.resumeTaskHelper.runAll();
        }
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(this, newX, newY, oldX, oldY, this.shouldDispatchScroll);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.ignoreZoomToast) {
            handlePinchZoom(event);
        }
        // getAction is not masked here, so pointer-down and pointer-up events of a second finger
        // match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                // 2 is the vertical-axis flag of the nested scrolling API.
                this.startNestedScroll(2);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a last Y of 500 and a current Y of 480 give a deltaY of 20, meaning the
                // finger moved up. The parent is offered that scroll first.
                int nowTouchY = (int) event.getRawY();
                int deltaY = lastTouchY - nowTouchY;
                if (dispatchNestedPreScroll(0, deltaY, this.scrollOffsetConsumed, this.scrollOffset)) {
                    // When the parent consumed part of the scroll, the event is shifted by the
                    // consumed vertical amount before the WebView handles it.
                    event.offsetLocation(0.0f, this.scrollOffsetConsumed[1]);
                }
                lastTouchY = nowTouchY;
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_UP:
                this.performClick();
                stopNestedScroll();
                break;
        }
        // The first event is posted when the config flag is on, the page has scrolled at least one
        // view height and the stored visibility is 8. The second is posted when the page is back
        // at the top and the stored visibility is 0. Either way, setFlipTopVisibility must record
        // the new state, or the same event repeats on every touch.
        if (ConfigManager.getInstance().getBoolean("prisario_flip_top_on_off", AppConfig.getInstance().getConfig().flipTop)
                && this.getScrollY() >= this.getHeight() && this.flipTopVisibility == 8) {
            this.sendPageEvent(0);
        } else if (this.getScrollY() == 0 && this.flipTopVisibility == 0) {
            this.sendPageEvent(8);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (backgroundAudio) {
            // With background audio on, the view stays activated and enabled, and the engine is
            // told the window is visible even when it is not.
            visibility = View.VISIBLE;
        }
        this.setActivated(visibility == View.VISIBLE);
        this.setEnabled(visibility == View.VISIBLE);
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        // Restored history counts as a loaded page, so the gate opens. pageState is then rebuilt
        // from the restored list.
        this.loadQueue.markReady();
        WebBackForwardList result = super.restoreState(inState);
        this.pageState.syncFromHistory(result);
        return result;
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return super.saveState(outState);
    }

    public void setBackgroundAudioPlayback(boolean enabled) {
        this.backgroundAudio = enabled;
    }

    public void setCreateByWebSet(boolean setCreatedByWeb) {
        this.createdByWeb = setCreatedByWeb;
    }

    public void setFlipTopVisibility(int visibility) {
        this.flipTopVisibility = visibility;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    public void setNotHomepage(boolean notHomepage) {
        this.notHomepage = notHomepage;
    }

    public void setOnLeftRightSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    public void setOnScrollChangeListenerExtra(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Takes over the traceless mode currently set for the browser. */
    public void updateTracelessMode() {
        setTracelessMode(AppSettings.getInstance().isTracelessMode());
    }

    /** Whether any audio is playing (the page's media is the app's only player here). */
    public boolean isPlayingMedia() {
        android.media.AudioManager audioManager = (android.media.AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    public void setTracelessMode(boolean tracelessMode) {
        this.settingsPrefs.setIncognito(tracelessMode);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setWebChromeClientInterface(ChromeClient listener) {
        this.chromeClientListener = listener;
    }

    public void setWebViewClientInterface(WebViewCallback listener) {
        this.webViewClientListener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setupPreferences(CookieHelper settings) {
        // True on the first call, when every setting is written. Later calls write only the fields
        // that differ between the previous settingsPrefs and the new settings.
        boolean isTemporary = this.settingsPrefs == null;
        WebSettings webSettings = getSettings();
        // The forceJavaScript config turns JavaScript on whatever the preferences say.
        if (AppConfig.getInstance().getConfig().forceJavaScript) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        } else if (isTemporary || this.settingsPrefs.isJsEnabled() != settings.isJsEnabled()) {
            webSettings.setJavaScriptEnabled(settings.isJsEnabled());
            webSettings.setJavaScriptCanOpenWindowsAutomatically(settings.isJsEnabled());
        }
        // The bridge is added again on every call under the same name, and replaces the previous
        // instance.
        addJavascriptInterface(new JsBridge(), "JSWebViewInterface");
        if (isTemporary || this.settingsPrefs.getTextSize() != settings.getTextSize()) {
            webSettings.setTextZoom(settings.getTextSize());
        }
        if (!isTemporary) {
            this.settingsPrefs.isWebFlash();
            settings.isWebFlash();
        }
        // Global incognito turns off saving of passwords and form data, whatever the preference
        // says.
        if (AppSettings.getInstance().isIncognitoMode()) {
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
        } else if (isTemporary || this.settingsPrefs.isSavePassword() != settings.isSavePassword()) {
            webSettings.setSavePassword(settings.isSavePassword());
            webSettings.setSaveFormData(settings.isSavePassword());
        }
        if (isTemporary || this.settingsPrefs.isWindowEnabled() != settings.isWindowEnabled()) {
            webSettings.setSupportMultipleWindows(settings.isWindowEnabled());
        }
        if (isTemporary || this.settingsPrefs.isCacheEnabled() != settings.isCacheEnabled()) {
            webSettings.setBlockNetworkImage(false);
        }
        if (isTemporary || this.settingsPrefs.getLoadImageMode() != settings.getLoadImageMode()) {
            int loadMode = settings.getLoadImageMode();
            // Mode 0 always loads images. Mode 1 loads them only when getNetworkType returns a
            // value other than 0. Any other mode turns automatic image loading off.
            webSettings.setLoadsImagesAutomatically(loadMode == 0 || (loadMode == 1 && FileOpener.getNetworkType(this.context) != 0));
        }
        if (isTemporary || this.settingsPrefs.getWebViewAgent() != settings.getWebViewAgent()) {
            // Agent 1 sets a fixed desktop user agent and agent 0 sets an empty string, which
            // makes WebView use its default. Any other value leaves the string as it is. In each
            // case the client-hint metadata is then brought in line with the string.
            switch (settings.getWebViewAgent()) {
                case 1:
                    webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Safari/537.36");
                    break;
                case 0:
                    webSettings.setUserAgentString("");
                    break;
            }
            applyUserAgentMetadata();
        }
        if (isTemporary || this.settingsPrefs.isSupportZoom() != settings.isSupportZoom()) {
            webSettings.setSupportZoom(settings.isSupportZoom());
        }
        if (FeatureChecks.isSupported("ALGORITHMIC_DARKENING")) {
            // Algorithmic darkening is on only when the app is in night mode and web dark mode is
            // enabled. The call is made only where the feature check passes.
            DarkModeUtils.setAlgorithmicDarkening(webSettings, ThemeManager.getInstance().loadNightMode() && ConfigManager.getInstance().isWebDarkModeEnabled());
        }
        nightMaskPercent = ConfigManager.getInstance().getNightMaskPercent();
        // Assigned last, so every comparison above is made against the previous preferences.
        this.settingsPrefs = settings;
    }

    @Override
    public ActionMode startActionMode(android.view.ActionMode.Callback callback) {
        // The framework callback is wrapped so that search clicks can be intercepted. It is cast
        // to Callback2, and the last wrapper built is kept for UiHandler to replay.
        actionModeCallback = new ActionModeCallbackWrapper((ActionMode.Callback2) callback);
        this.activeActionMode = super.startActionMode(actionModeCallback);
        return this.activeActionMode;
    }

    @Override
    public ActionMode startActionMode(android.view.ActionMode.Callback callback, int type) {
        actionModeCallback = new ActionModeCallbackWrapper((ActionMode.Callback2) callback);
        this.activeActionMode = super.startActionMode(actionModeCallback, type);
        return this.activeActionMode;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopLoading() {
        // Example: if pageState holds B but the current history entry is A, pageState switches to
        // A and the title listener is notified before the engine stops.
        WebBackForwardList backForwardList = this.copyBackForwardList();
        WebHistoryItem currentItem = null;
        if (backForwardList != null) {
            currentItem = backForwardList.getCurrentItem();
        }
        if (currentItem != null) {
            String url = currentItem.getUrl();
            if (!TextUtils.isEmpty(url) && !url.equals(this.pageState.getUrl())) {
                this.pageState.setUrl(url);
                this.notifyTitleChanged();
            }
        }
        super.stopLoading();
    }

    @Override
    public void stopNestedScroll() {
        this.nestedScrollHelper.stopNestedScroll();
    }

    public void finishActionMode() {
        if (this.activeActionMode != null) {
            this.activeActionMode.finish();
        }
    }

    public void injectViewport() {
        // Only agent type 1 injects a 1200-pixel-wide viewport meta tag into the first head
        // element. The cache, including disk files, is cleared for every type.
        int type = ConfigManager.getInstance().getInt("prisario_web_view_agent", AppConfig.getInstance().getConfig().webViewAgent);
        if (type == 1) {
            String script = "var meta = document.createElement('meta');" +
                    "meta.name = 'viewport';" +
                    "meta.content = 'width=1200, initial-scale=0.1, minimum-scale=0.1, maximum-scale=1.0, user-scalable=yes';" +
                    "document.getElementsByTagName('head')[0].appendChild(meta);";
            this.evaluateScript(script);
        }
        this.clearCache(true);
    }

    public void startBridge() {
        // The animator is created lazily and shared by startBridge and stopBridge.
        if (this.fullscreenHelper == null) {
            this.fullscreenHelper = new ZoomTouchAnimator(this);
        }
        this.fullscreenHelper.zoomIn();
    }

    public void stopBridge() {
        if (this.fullscreenHelper == null) {
            this.fullscreenHelper = new ZoomTouchAnimator(this);
        }
        this.fullscreenHelper.zoomOut();
    }

    public interface OnSlideListener {
    }

    public interface LeftRightSlideListener extends OnSlideListener {
    }

    public interface ScrollChangeListener extends OnScrollListener {
    }

    public interface OnScrollListener {
        void onScroll(WebView view, int scrollX, int scrollY, int oldX, int oldY, boolean canScroll);
    }

    /**
     * A weak reference lets the view be collected while messages are still pending. A message for
     * a collected view is dropped.
     */
    public static class UiHandler extends Handler {
        private final WeakReference<CustomWebView> viewRef;

        UiHandler(CustomWebView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            CustomWebView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (message.what) {
                case 0:
                    // Replays the held search click through the wrapper. Because
                    // selectedTextInvalid is now true, the wrapper clears it and passes the click
                    // to the original callback.
                    view.actionModeCallback.onActionItemClicked(view.activeActionMode, view.pendingMenuItem);
                    break;
            }
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void show(String func, final String param) {
            Logger.debug("WebLog", "SelectedText = " + param);
            if (TextUtils.isEmpty(param)) {
                return;
            }
            try {
                if ("GetContentImage".equals(func)) {
                    // Example: "a.png$b.png" is split on the literal dollar sign into two entries,
                    // each added as an image file.
                    for (String item : param.split("\\$")) {
                        webViewClient.addDownloadFile(
                                webViewClient.getSniffedFiles(),
                                item,
                                "image/*"
                        );
                    }
                } else if ("PrisaRio_WebView_Content".equals(func)) {
                    if ("PrisaRio_WebView_Content_Invalid".equals(param)) {
                        EventBus.getDefault().post(new ActionEvent(1200));
                    }
                } else if ("PrisaRio_Web_Support_Zoom".equals(func)) {
                    checkUserScalable(param);
                } else if ("PrisaRio_Ad_Block_Url".equals(func)) {
                    ActionEvent event = new ActionEvent(1203);
                    event.setValue(param);
                    EventBus.getDefault().post(event);
                } else if ("Get_Selected_Text".equals(func)) {
                    if ("PrisaRio_Get_Selected_Text_Invalid".equals(param)) {
                        selectedTextInvalid = true;
                        // Removing any pending message first means only one replay is queued.
                        uiHandler.removeMessages(0);
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        ActionEvent event = new ActionEvent();
                        event.setValueAndIndex(param, 1201);
                        EventBus.getDefault().post(event);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @TargetApi(23)
    private class ActionModeCallbackWrapper extends ActionMode.Callback2 {
        private ActionMode.Callback2 delegate;

        ActionModeCallbackWrapper(ActionMode.Callback2 wrapped) {
            this.delegate = wrapped;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                // A title matches if it contains SEARCH, either of two fixed CJK labels or the
                // localized search_go string, compared in upper case.
                String title = item.getTitle().toString().toUpperCase();
                String search = context.getString(android.R.string.search_go).toUpperCase();
                if (title.contains("SEARCH") || title.contains("搜索") || title.contains("搜尋") || title.contains(search)) {
                    // On the first click the item is stored and selectedTextScript runs, and the
                    // click counts as handled. If the text is later reported invalid, the replay
                    // arrives with the flag set and falls through to the delegate.
                    if (!selectedTextInvalid) {
                        pendingMenuItem = item;
                        evaluateJavascript(selectedTextScript, null);
                        return true;
                    }
                    selectedTextInvalid = false;
                }
            }
            return delegate.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return this.delegate.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            this.delegate.onDestroyActionMode(mode);
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            this.delegate.onGetContentRect(mode, view, outRect);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return this.delegate.onPrepareActionMode(mode, menu);
        }
    }

    private void checkUserScalable(String value) {
        // Pattern.matches needs a full match, hence the leading and trailing .*. For example,
        // "width=device-width, user-scalable = no" matches, but "user-scalable=yes" does not.
        // Because . does not match line breaks, multi-line input does not match.
        String regex = ".*(user-scalable)\\s*(=)\\s*(no).*";
        if (Pattern.matches(regex, value)) {
            ToastUtils.show(AppContext.getInstance().getContext(), ToastTexts.pageZoomDisabled);
        }
    }

    // A two-finger pinch either runs the zoom script or tells the user that zooming is off.
    private void handlePinchZoom(MotionEvent event) {
        // A touch over an image is ignored, so the pinch state is not updated.
        if (getHitTestResult().getType() == HitTestResult.IMAGE_TYPE) {
            return;
        }
        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        int actionType = action & MotionEvent.ACTION_MASK;
        // A pointer count of 2 on a pointer-down event means the second finger has just landed.
        if (actionType == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
            int x = (int) event.getX(0) - (int) event.getX(1);
            int y = (int) event.getY(0) - (int) event.getY(1);
            this.pinchDistance = Math.sqrt((double) x * x + (double) y * y);
        } else if (actionType == MotionEvent.ACTION_POINTER_UP && pointerCount == 2) {
            int x = (int) event.getX(0) - (int) event.getX(1);
            int y = (int) event.getY(0) - (int) event.getY(1);
            double endDistance = Math.sqrt((double) x * x + (double) y * y);
            // Example: a start distance of 100 and an end of 150 differ by 50, which is at least
            // 36. The zoom script runs, or a toast appears if zoom is off in the config. A change
            // of 20 does nothing.
            if (Math.abs(endDistance - this.pinchDistance) >= 36.0D) {
                if (ConfigManager.getInstance().getBoolean("prisario_web_support_zoom", AppConfig.getInstance().getConfig().supportZoom)) {
                    this.evaluateScript(zoomToggleScript);
                } else {
                    ToastUtils.show(AppContext.getInstance().getContext(), ToastTexts.zoomDisabled);
                }
            }
        }
    }

    private void sendPageEvent(int action) {
        // The action value is stored with index 1202, and the event is posted on the default
        // EventBus.
        ActionEvent event = new ActionEvent();
        event.setValueAndIndex(action, 1202);
        EventBus.getDefault().post(event);
    }
}
