/*
 * Single shared entry point that passes browser actions from the UI to one TabManager, held only
 * weakly, and to that manager's current CustomWebView tab. Nearly every method first looks up the
 * TabManager and, if none is bound or it has been collected, does nothing or returns a neutral
 * value: false, 0, "" or null. isBlankPage and isHomePageShowing return true instead. The
 * TabManager must be bound with setWebView before the listener setters and actions have any
 * effect. Many later methods are alternate names that route to the same TabManager calls as
 * earlier ones. It also caches the text size, read from ConfigManager and capped by AppConfig.
 */
package app.browser.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import app.storage2.ConfigManager;
import app.config.AppConfig;
import browser.webview.AppSettings;

import com.android.webviewlib.LongClickHandler;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;

import java.lang.ref.WeakReference;

/**
 * 浏览器视图管理器
 */
public class WebViewManager {
    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully constructed object to other threads.
     */
    private static volatile WebViewManager instance;
    /**
     * Weak so this process-wide singleton does not keep the home callback alive after its owner is
     * gone; getCallback may therefore return null at any time.
     */
    private WeakReference<HomeSource> callbackRef;
    /**
     * Weak for the same reason: the singleton outlives screens, so each call re-reads it and must
     * tolerate null once the TabManager is collected.
     */
    private WeakReference<TabManager> webViewRef;
    /**
     * 0 doubles as "not loaded yet"; getTextSize fills it on first use.
     */
    private int textSize = 0;

    public static WebViewManager getInstance() {
        // The first check avoids locking on every call; the second, inside the lock, stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                }
            }
        }
        return instance;
    }


    public void loadUrlInSelected(String url, boolean flag) {
        // Lookup repeated in most methods: a missing reference (setWebView never called) and a
        // collected one are both treated as "no tabs", so the call is silently skipped.
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.loadUrlInSelected(url, flag);
        }
    }

    public void pauseBackgroundAudio() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.pauseBackgroundAudio();
        }
    }

    public void goBack() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.goBack();
        }
    }

    public void goForward() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.goForward();
        }
    }


    public void pauseAll() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.pauseAll();
        }
    }

    public void updateAllTabs() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.updateAllTabs();
        }
    }

    /**
     * Pauses only background audio, not all tabs as pauseAll does.
     */
    public void onPause() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.pauseBackgroundAudio();
        }
    }

    /**
     * Releases the tabs but keeps the weak binding, so later calls still reach the same TabManager
     * while it remains reachable.
     */
    public void onDestroy() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.releaseAllTabs();
        }
    }


    /**
     * Acts only on the current tab, via getActiveView; other tabs are untouched.
     */
    public void findNext(boolean forward) {
        CustomWebView activeView = getActiveView();
        if (activeView != null) {
            activeView.findNext(forward);
        }
    }


    public void scrollTo(int x, int y) {
        View activeView = getActiveView();
        if (activeView != null) {
            activeView.scrollTo(x, y);
        }
    }


    /**
     * Replaces any earlier callback; passing null makes getCallback return null.
     */
    public void setCallback(HomeSource callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * If no TabManager is bound yet the listener is dropped rather than kept for later, so call
     * this after setWebView.
     */
    public void setTabListener(TabManager.TabListener listener) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.setListener(listener);
        }
    }

    /**
     * Same ordering rule as setTabListener: it needs a bound TabManager or the listener is lost.
     */
    public void setMenuListener(LongClickHandler.MenuListener listener) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.setHandlerCallback(listener);
        }
    }


    public void openUrl(String url, boolean forceNewTab) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.loadUrlInNewOrCurrent(url, forceNewTab);
        }
    }


    public void openUrlInTab(String url, boolean forceNewTab, boolean isIncognito) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.loadUrlWithMode(url, forceNewTab, isIncognito);
        }
    }


    public void freeBackgroundMemory() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.freeBackgroundMemory();
        }
    }

    public void stopCurrent() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.stopCurrent();
        }
    }


    /**
     * Loads straight into the current tab's view, unlike loadUrl(url, newTab), which lets the
     * TabManager choose the tab.
     */
    public void loadUrl(String url) {
        CustomWebView activeView = getActiveView();
        if (activeView != null) {
            activeView.loadUrl(url);
        }
    }

    public void reloadCurrent() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.reloadCurrent();
        }
    }

    /**
     * Maps to TabManager.resetWithPrivacy.
     */
    public void closeCurrentModeTabs() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.resetWithPrivacy();
        }
    }

    public void openHomePage() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.openHomePage();
        }
    }


    public void persistTabs() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.persistTabs();
        }
    }

    /**
     * Same TabManager query as canGoBack; false when unbound.
     */
    public boolean hasNavigableHistory() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null && webView.hasNavigableHistory();
    }

    /**
     * Unlike the other boolean queries, this returns true when no TabManager is bound, so callers
     * treat a missing view as blank.
     */
    public boolean isBlankPage() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView == null || webView.isBlankPage();
    }

    /**
     * Same as canGoForward.
     */
    public boolean canGoForwardInTab() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null && webView.canGoForward();
    }

    public void resetWithMode(boolean isIncognito, boolean clearContainer) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.resetWithMode(isIncognito, clearContainer);
        }
    }

    public void finishActionMode() {
        CustomWebView activeView = getActiveView();
        if (activeView != null) {
            activeView.finishActionMode();
        }
    }


    public void updateAudioPlayback(boolean enabled) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.updateAudioPlayback(enabled);
        }
    }

    public void clearAllData() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.clearAllData();
        }
    }

    public void closeAllTabs() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.clearAll();
        }
    }


    public void resetToHome(boolean resettingTab) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.resetToHome(resettingTab);
        }
    }

    public void saveState(Bundle outState) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.saveTabState(outState);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.restoreTabState(savedInstanceState, false);
        }
    }

    public void onResume() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Returns "" rather than null when there is no tab, so callers can use the result without a
     * null check; getTitle does the same.
     */
    public String getUrl() {
        CustomWebView activeView = getActiveView();
        return activeView != null ? activeView.getUrl() : "";
    }

    public String getTitle() {
        CustomWebView activeView = getActiveView();
        return activeView != null ? activeView.getTitle() : "";
    }


    /**
     * Unlike the string getters, this yields null when there is no tab.
     */
    public Bitmap getThumbnail() {
        CustomWebView activeView = getActiveView();
        return activeView != null ? activeView.getThumbnail() : null;
    }


    public boolean canGoBack() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null && webView.hasNavigableHistory();
    }

    public boolean canGoForward() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null && webView.canGoForward();
    }

    /**
     * 0 when unbound; getTabCount gives the same result.
     */
    public int getWebViewCount() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null ? webView.getTabCount() : 0;
    }

    public int countTabsByMode(boolean isIncognito) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null ? webView.countTabsByMode(isIncognito) : 0;
    }

    /**
     * Bounds checks on position, if any, are left to TabManager.getTab; unbound gives null.
     */
    public CustomWebView getWebViewAt(int position) {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null ? webView.getTab(position) : null;
    }

    /**
     * Only a weak reference is stored, so the caller must keep the TabManager strongly reachable
     * or later calls quietly stop working.
     */
    public void setWebView(TabManager webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * Same lookup and result as getActiveView.
     */
    public CustomWebView getCurrentWebView() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null ? webView.getCurrentTab() : null;
    }

    public TabManager getBoundWebView() {
        // Unlike the other methods, this dereferences webViewRef without a null check, so
        // setWebView must have been called first; it can still return null once the TabManager is
        // collected.
        return webViewRef.get();
    }

    public CustomWebView getActiveView() {
        TabManager webView = webViewRef != null ? webViewRef.get() : null;
        return webView != null ? webView.getCurrentTab() : null;
    }

    public HomeSource getCallback() {
        return callbackRef == null ? null : callbackRef.get();
    }


    // Read once from the stored preference, capped at the configured maximum, then cached.
    public int getTextSize() {
        // Example: with no stored value and a default of 18 under a max of 24, the first call
        // caches 18; a stored 30 would be capped to 24. If the result is 0, the sentinel stays 0
        // and the preference is read again on the next call.
        if (textSize == 0) {
            textSize = ConfigManager.getInstance().getInt("prisario_text_size_change",
                    AppConfig.getInstance().getConfig().defaultTextSize);
            textSize = Math.min(AppConfig.getInstance().getConfig().maxTextSize, textSize);
        }
        return textSize;
    }

    /**
     * 0 when there is no current tab, the same value as an unscrolled page.
     */
    public int getScrollY() {
        View activeView = getActiveView();
        return activeView != null ? activeView.getScrollY() : 0;
    }



    // The names MainActivity uses.

    private TabManager tabs() {
        // Same null-tolerant lookup as the inline pattern above, shared by the later alias
        // methods.
        return webViewRef != null ? webViewRef.get() : null;
    }

    /** A new home tab in the current (normal or private) mode, shown in front of the current one. */
    public void createTab(boolean keepCurrentAttached) {
        // Delegates to resetToHome(false), the same call resetToHome(false) makes above.
        TabManager webView = tabs();
        if (webView != null) {
            webView.resetToHome(false);
        }
    }

    /**
     * Lets the TabManager pick between a new and the current tab; identical to openUrl.
     */
    public void loadUrl(String url, boolean newTab) {
        TabManager webView = tabs();
        if (webView != null) {
            webView.loadUrlInNewOrCurrent(url, newTab);
        }
    }

    public int getTabCount() {
        TabManager webView = tabs();
        return webView != null ? webView.getTabCount() : 0;
    }

    /**
     * Alias of getUrl, so it also gives "" when there is no tab.
     */
    public String getCurrentUrl() {
        return getUrl();
    }

    /**
     * Same rule as isBlankPage: an unbound manager counts as showing the home page.
     */
    public boolean isHomePageShowing() {
        TabManager webView = tabs();
        return webView == null || webView.isBlankPage();
    }

    public void goHome() {
        TabManager webView = tabs();
        if (webView != null) {
            webView.openHomePage();
        }
    }

    public void stopLoading() {
        TabManager webView = tabs();
        if (webView != null) {
            webView.stopCurrent();
        }
    }

    public void reload() {
        TabManager webView = tabs();
        if (webView != null) {
            webView.reloadCurrent();
        }
    }

    public void saveTabs() {
        TabManager webView = tabs();
        if (webView != null) {
            webView.persistTabs();
        }
    }

    public void onThemeChanged() {
        TabManager webView = tabs();
        if (webView != null) {
            webView.updateAllTabs();
        }
    }

    /**
     * Alias chain: onLowMemory, then freeBackgroundMemory, then TabManager.freeBackgroundMemory.
     */
    public void onLowMemory() {
        freeBackgroundMemory();
    }

    /**
     * Goes through saveState; nothing is written to the bundle when no TabManager is bound.
     */
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
    }

    /**
     * Goes through restoreState, which always passes false as the second argument to
     * restoreTabState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    /** Scrolls the page one screen down; false when there is no page or it is at the bottom. */
    public boolean scrollPageDown() {
        CustomWebView activeView = getActiveView();
        // Evaluation order matters: the home-page check runs before pageDown, so the home page is
        // never scrolled and reports false.
        return activeView != null && !activeView.isHomePage() && activeView.pageDown(false);
    }

    public boolean scrollPageUp() {
        // Mirror of scrollPageDown: false with no tab, on the home page, or when pageUp does not
        // move.
        CustomWebView activeView = getActiveView();
        return activeView != null && !activeView.isHomePage() && activeView.pageUp(false);
    }
}
