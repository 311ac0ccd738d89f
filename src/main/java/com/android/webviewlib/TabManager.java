/*
 * Keeps a stack of CustomWebView tabs for one activity and shows only the top one in a weakly held
 * container, which is hidden while the built-in home page is the current URL. New tabs are either
 * pushed on top (newTab, createAndAttachTab) or placed with addInBackground (newTabAndSelect).
 * Switching, closing and back navigation detach the old view, which removes and pauses it, and
 * attach the new one, which wires its callbacks and resumes it. Attached tabs report page events
 * to this manager, which updates visibility and then forwards them to the supplied
 * WebViewCallback. After most changes refreshState runs refreshTask at once and again 300 ms
 * later, pushing back/forward availability to the TabListener. Tab URLs, modes and WebView state
 * go into a Bundle through saveTabState and come back through restoreTabState, while TabStateStore
 * restores tabs at construction and saves them in persistTabs.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import app.storage2.BrowserDatabase;
import app.storage2.ConfigManager;
import app.fileutils.UrlNormalizer;
import app.util.BackgroundExecutor;
import app.util.TabStack;
import util.Logger;
import util.MainThreadExecutor;
import util.ToastUtils;

import browser.webview.AppSettings;
import browser.webview.ChromeClient;
import browser.webview.CookieHelper;
import browser.webview.HistoryListener;
import browser.webview.InsertResult;
import browser.webview.UrlBuilder;
import browser.webview.WebViewCallback;
import app.config.AppConfig;

/**
 * Manages browser tabs for a single activity.
 * Responsible for creating, switching, saving, restoring,
 * and releasing tab resources.
 * 
 * Current tab is determined by the top element in the tab stack.
 */
public class TabManager implements WebViewCallback, View.OnLongClickListener, CustomWebView.LeftRightSlideListener {

    /**
     * Used to construct every CustomWebView and as the context for every toast.
     */
    public Activity activity;
    /**
     * Held weakly so this manager does not keep the container alive; every use checks get() for
     * null and skips the view work when it is gone.
     */
    private final WeakReference<ViewGroup> containerRef;

    private final ChromeClient chromeClient;
    /**
     * May be null; each forwarding call checks it first.
     */
    private final WebViewCallback webViewCallback;
    /**
     * Called from updateHomeVisibility without a null check, so it must be non-null.
     */
    private final HistoryListener urlListener;
    private final CustomWebView.ScrollChangeListener scrollListener;

    // Stack of open tabs; top element is the tab currently visible
    private final TabStack<CustomWebView> tabStack;

    // Most recently created or selected normal and traceless (private) tabs
    public CustomWebView normalWebView;
    /**
     * Both this and normalWebView are set by newTab, newTabAndSelect, createAndAttachTab and
     * selectTab, according to the mode at that moment; clearAll sets both to null.
     */
    public CustomWebView tracelessWebView;
    // Index at which the last background tab was inserted
    private int selectedIndex = -1;

    // Persists tab state between app restarts
    private final TabStateStore stateStore;

    // Counts of normal [0] and traceless [1] tabs
    private final int[] traceCounts;

    // Updates home page visibility and navigation state; rerun shortly after each change
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // With no tabs the home URL is used, so the container ends up hidden.
            String currentUrl = (tabStack.isEmpty()) ? HOME_PAGE_URL : tabStack.peek().getUrl();
            updateHomeVisibility(currentUrl);

            if (listener != null) {
                // Reports the same checks that goBack and goForward depend on.
                listener.onTabSwitched(hasNavigableHistory(), canGoForward());
            }
        }
    };

    // Check if a WebView is blank (home page or null)
    public boolean isBlankPage() {
        CustomWebView currentWeb = getCurrentTab();
        // Also true for an empty stack, so the actions guarded by this check do nothing when there
        // are no tabs.
        return (currentWeb == null || isHomePage(currentWeb.getUrl()));
    }

    // Whether the url is the built-in home page
    private boolean isHomePage(String url) {
        // Exact string comparison; the home URL with an added query or fragment does not count as
        // home.
        return HOME_PAGE_URL.equals(url);
    }

    // Hide the current tab and open a new home tab
    private void switchToTop(boolean isTraceless, boolean removeOld) {
        // The warning is checked before the new tab exists, so it fires when a 13th tab is about
        // to be opened.
        warnIfNearLimit();
        if (!tabStack.isEmpty()) {
            CustomWebView current = tabStack.peek();
            // With removeOld the old view leaves the container and is paused; otherwise it stays
            // in the container beneath the new view with only its callbacks cleared. In both cases
            // the old tab stays in the stack.
            if (removeOld) {
                detachTab(current);
            } else {
                detachView(current, false);
            }
        }
        addHomeTab(isTraceless);
    }

    /**
     * onTabSwitched receives hasNavigableHistory and canGoForward of the top tab;
     * onTabCountChanged receives the size of the whole stack, counting both modes.
     */
    public interface TabListener {
        void onTabSwitched(boolean canBack, boolean canForward);
        void onTabCountChanged(int count);
    }

    // Callback for tab state changes
    private TabListener listener;

    // Constructor initializes tabs and restores state if needed
    public TabManager(Activity activity, ViewGroup container, ChromeClient chromeClient,
                      WebViewCallback webViewCallback, HistoryListener urlListener,
                      CustomWebView.ScrollChangeListener scrollListener, Bundle savedInstanceState) {
        this.activity = activity;
        this.containerRef = new WeakReference<>(container);
        this.chromeClient = chromeClient;
        this.webViewCallback = webViewCallback;
        this.urlListener = urlListener;
        this.tabStack = new TabStack<>();
        this.scrollListener = scrollListener;
        // The handler gets this manager now; its menu listener arrives later through
        // setHandlerCallback.
        this.longClickHandler = new LongClickHandler(this);
        this.traceCounts = new int[2];

        // Cookie acceptance is applied before any tab is created, from the stored preference or
        // else the app default.
        CookieHelper.setAcceptCookies(activity,
                ConfigManager.getInstance().getBoolean("prisario_cookies_enable", AppConfig.getInstance().getDefaults().cookiesEnable));
        // State persistence
        stateStore = new TabStateStore(activity.getApplicationContext());
        // Tab restoration
        if (savedInstanceState == null) {
            // Without a saved bundle a home tab is pushed and attached first, so
            // stateStore.restore runs with one tab already present.
            resetToHome(false);
            stateStore.restore(this);
        } else {
            // fallbackHome is true here, so a bundle holding no tabs still yields a home tab and
            // the manager never starts empty.
            restoreTabState(savedInstanceState, true);
        }
        // Clear old state
        stateStore.clearTraceState();
        stateStore.clearTracelessState();
    }

    public void resetToHome(boolean resettingTab) {
        // The flag reaches the new tab only through setNotHomepage in addHomeTab; the old top is
        // removed from the container but kept in the stack.
        switchToTop(resettingTab, true);
    }

    public void resetWithMode(boolean isTraceless, boolean clearContainer) {
        // Same steps as switchToTop, except the new tab goes through newTabAndSelect and is placed
        // with addInBackground rather than pushed.
        warnIfNearLimit();
        if (!tabStack.isEmpty()) {
            CustomWebView current = tabStack.peek();
            if (clearContainer) {
                detachTab(current);
            } else {
                detachView(current, false);
            }
        }
        addTabForMode(isTraceless);
    }

    // Get current active tab (top of stack)
    public CustomWebView getCurrentTab() {
        return tabStack.isEmpty() ? null : tabStack.peek();
    }

    public CustomWebView getTab(int index) {
        // index is a stack position, numbered the same way as getSelectedIndex and closeTab.
        return tabStack.get(index);
    }

    private static final String HOME_PAGE_URL = "file:///android_asset/home/home_page.html";

    // Get active tab or null; if force, always return null
    private CustomWebView getCurrentWebOrNull(boolean force) {
        // closeTabView passes its tracelessMode flag here, so a traceless close never counts as
        // closing the shown tab.
        if (force || tabStack.size() == 0)
            return null;
        return tabStack.peek();
    }

    // Update container visibility based on home page status
    private void updateHomeVisibility(String url) {
        ViewGroup container = containerRef.get();
        if (container != null) {
            // INVISIBLE rather than GONE keeps the container's layout space while the home page is
            // shown.
            container.setVisibility(isHomePage(url) ? View.INVISIBLE : View.VISIBLE);
        }
        // The URL listener is told even when the container is gone.
        urlListener.onUrlChanged(url);
    }

    public int getTabCount() {
        return tabStack.size();
    }

    public int countTabsByMode(boolean count) {
        // true counts traceless tabs, false counts normal ones. Example: 5 tabs of which 2 are
        // traceless give 2 for true and 3 for false.
        int traceCount = 0;
        for (int i = 0; i < getTabCount(); i++) {
            if (getTab(i).isTracelessMode()) {
                traceCount++;
            }
        }
        return count ? traceCount : (getTabCount() - traceCount);
    }

    public void goBack() {
        if (tabStack.isEmpty()) return;
        if (tabStack.peek().canGoBack()) {
            CustomWebView tab = tabStack.peek();
            WebBackForwardList list = tab.copyBackForwardList();
            // For a tab with isCreatedByWeb set, history positions 0 and 1 close the top tab
            // instead of navigating; from position 2 on it goes back normally. Example: current
            // index 1 calls closeTab(getSelectedIndex()).
            if (tab.isCreatedByWeb()) {
                if (list.getCurrentIndex() != 0 && list.getCurrentIndex() != 1) {
                    tab.goBack();
                } else {
                    closeTab(getSelectedIndex());
                }
            } else {
                tab.goBack();
            }
        } else if (tabStack.peek().isNotHomepage()) {
            CustomWebView current = tabStack.pop();
            detachTab(current);
            attachTab(getCurrentTab());
            // Released only after it has left the container.
            current.release();
            notifyTabCount();
        }
        refreshState();
    }

    public void goForward() {
        if (tabStack.isEmpty()) return;
        tabStack.peek().goForward();
        refreshState();
    }

    public void injectScript(String js) {
        // No empty-stack guard, unlike goBack and goForward; at least one tab must exist.
        tabStack.peek().evaluateScript(js);
    }

    // Apply the current traceless mode to the visible tab
    public void updateCurrentTabMode() {
        CustomWebView current = getCurrentTab();
        if (current != null) {
            // The tab updates its own mode first; which field it is stored in then depends on the
            // global setting, not on the tab.
            current.updateTracelessMode();
            if (AppSettings.getInstance().isTracelessMode())
                tracelessWebView = current;
            else
                normalWebView = current;
        }
        notifyTabCount();
    }

    public void updateAllTabs() {
        // Every tab schedules its preferences; only the top one is recorded into normalWebView or
        // tracelessWebView, chosen by the global mode.
        for (CustomWebView webView : tabStack) {
            if (webView != null) {
                webView.scheduleBrowserPrefs();
                if (webView.equals(getCurrentTab())) {
                    if (AppSettings.getInstance().isTracelessMode()) {
                        tracelessWebView = webView;
                        continue;
                    }
                    normalWebView = webView;
                }
            }
        }
    }

    // Free memory held by all tabs except the current one
    public void freeBackgroundMemory() {
        if (tabStack.size() > 1) {
            for (int i = 0; i < tabStack.size(); i++) {
                // getTop is the stack index of the visible tab; with a single tab the outer check
                // skips the loop.
                if (i != tabStack.getTop())
                    tabStack.get(i).freeMemory();
            }
        }
    }

    public void openHomePage() {
        loadUrlInNewOrCurrent(HOME_PAGE_URL, false);
    }

    public void loadUrlInNewOrCurrent(String url, boolean forceNewTab) {
        // A new tab is also made when the stack is empty, so peek below always returns a tab.
        if (forceNewTab || tabStack.isEmpty()) {
            // The new tab takes the browser's current mode (resetToHome's flag is the private mode).
            resetToHome(AppSettings.getInstance().isTracelessMode());
            loadUrlInTab(tabStack.peek(), url);
            refreshState();
        } else {
            loadUrlInTab(tabStack.peek(), url);
        }
    }

    public void loadUrlWithMode(String url, boolean forceNewTab, boolean isTraceless) {
        if (url == null)
            return;
        if (!forceNewTab && !tabStack.isEmpty()) {
            // The mode is set before loading so loadUrlInTab's history check sees it; with
            // isTraceless true the visit is not recorded.
            tabStack.peek().setTracelessMode(isTraceless);
            loadUrlInTab(tabStack.peek(), url);
            return;
        }
        // New-tab path: the old top leaves the container, a home tab is pushed and attached with
        // its not-home flag false, then the mode is applied before the load.
        switchToTop(false, true);
        CustomWebView web = tabStack.peek();
        tabStack.peek().setTracelessMode(isTraceless);
        loadUrlInTab(web, url);
        refreshState();
    }

    /**
     * Core method to load a URL into a tab
     * - Records the visit unless in traceless mode
     * - Loads the normalized URL, or reloads if it is already shown
     */
    private void loadUrlInTab(CustomWebView web, String url) {
        if (url == null) return;
        // The per-page download and sniffed-file lists are emptied before every load, reloads
        // included.
        web.getCustomWebViewClient().getDownloadList().clear();
        web.getCustomWebViewClient().getSniffedFiles().clear();

        // The visit is recorded only when neither the global private setting nor the tab's own mode is private.
        if (!AppSettings.getInstance().isTracelessMode() && !web.isTracelessMode()) {
            // Recorded on a background thread using the URL as built by UrlBuilder; the page load
            // does not wait for it.
            BackgroundExecutor.execute(() -> BrowserDatabase.getInstance().recordVisit(UrlBuilder.getInstance().build(url)));
        }

        String load = UrlNormalizer.normalize(url);
        // If the normalized form equals the tab's current URL, the page is reloaded rather than
        // loaded again.
        if (!load.equals(web.getUrl())) {
            web.loadUrl(load);
        } else {
            web.reload();
        }
        refreshState();
    }

    /** Opens the url in a new tab: behind the current one when background, else shown at once. */
    public void openInNewTab(String url, boolean background) {
        if (background && !tabStack.isEmpty()) {
            // The new tab copies the current tab's mode and is not attached, so the visible tab
            // stays the same; selectedIndex keeps its position for loadUrlInSelected.
            loadUrlInTab(newTabAndSelect(false, tabStack.peek().isTracelessMode()), url);
            notifyTabCount();
        } else {
            loadUrlInNewOrCurrent(url, true);
        }
    }

    public void loadUrlInSelected(String url, boolean currentTab) {
        if (url == null)
            return;
        // When currentTab is true, or there are no tabs, a new home tab is opened and the url goes
        // there; otherwise selectedIndex picks the tab, and while it is still -1 the top tab is
        // used.
        if (currentTab || tabStack.isEmpty()) {
            // Opens a new tab and loads there
            resetToHome(AppSettings.getInstance().isTracelessMode());
            loadUrlInTab(tabStack.peek(), url);
            refreshState();
            // Load in the tab last inserted in the background
        } else
            loadUrlInTab(selectedIndex < 0 ? tabStack.peek() : tabStack.elementAt(selectedIndex), url);
    }

    public void stopCurrent() {
        // Skipped on the home page and on an empty stack, without a refresh.
        if (isBlankPage())
            return;
        if (!tabStack.isEmpty())
            tabStack.peek().stopLoading();
        refreshState();
    }

    public void reloadCurrent() {
        // Same guard as stopCurrent: nothing is reloaded on the home page.
        if (isBlankPage())
            return;
        if (!tabStack.isEmpty())
            tabStack.peek().reload();
        refreshState();
    }

    // Close all tabs of the current mode
    public void resetWithPrivacy() {
        removeTabsByMode(AppSettings.getInstance().isTracelessMode(), true);
    }

    public void removeTabsByMode(boolean isPrivate, boolean clearUrl) {
        if (tabStack.isEmpty())
            return;
        Iterator<CustomWebView> iterator = tabStack.iterator();
        while (iterator.hasNext()) {
            CustomWebView tab = iterator.next();
            // Removes exactly the tabs whose mode equals isPrivate; each is released and dropped
            // through the iterator while walking.
            if ((isPrivate && tab.isTracelessMode()) || (!isPrivate && !tab.isTracelessMode())) {
                tab.release();
                iterator.remove();
            }
        }
        // A fresh home tab and a toast follow only when the closed mode is the browser's current
        // mode; otherwise the remaining top tab is attached, or nothing if none remain.
        if (clearUrl && AppSettings.getInstance().isTracelessMode() == isPrivate) {
            resetToHome(false);
            ToastUtils.showToast(activity, InsertResult.TABS_CLOSED);
        } else {
            attachTab(getCurrentTab());
        }
        notifyTabCount();
        refreshState();
    }

    // Open a new home tab and show it
    private void addHomeTab(boolean isTraceless) {
        // newTab gets no mode argument, so the tab keeps the mode CustomWebView starts with; the
        // flag only feeds setNotHomepage.
        CustomWebView webView = newTab(true);
        webView.setNotHomepage(isTraceless);
        notifyTabCount();
        attachTab(webView);
    }

    private void addTabForMode(boolean isTraceless) {
        // The tab is placed with addInBackground, and the view attached afterwards is whatever
        // peek returns, not newWeb itself.
        CustomWebView newWeb = newTabAndSelect(true);
        newWeb.setNotHomepage(isTraceless);
        notifyTabCount();
        attachTab(tabStack.peek());
    }

    // Creates a new tab; optionally sets traceless mode
    private CustomWebView newTab(boolean loadHome, Boolean... setTracelessMode) {
        warnIfNearLimit();
        CustomWebView web = new CustomWebView(activity);
        // Only the first varargs value is used; with none, the mode is left as constructed.
        if (setTracelessMode.length != 0)
            web.setTracelessMode(setTracelessMode[0]);
        // Scroll and slide listeners are set once at creation, unlike the client callbacks, which
        // attachTab sets and detachView clears.
        web.setOnScrollChangeListenerExtra(scrollListener);
        web.setOnLeftRightSlideListener(this);
        if (loadHome)
            web.loadUrl(HOME_PAGE_URL);
        // The field is chosen from the mode at this point, so a later setTracelessMode call does
        // not move the tab to the other field.
        if (web.isTracelessMode())
            tracelessWebView = web;
        else
            normalWebView = web;
        // Pushed before checkTabLimit so the limit check counts the new tab; the tab is not
        // attached here.
        tabStack.push(web);
        checkTabLimit();
        return web;
    }

    private CustomWebView newTabAndSelect(boolean loadHome, Boolean... setTracelessMode) {
        warnIfNearLimit();
        CustomWebView web = new CustomWebView(activity);
        if (setTracelessMode.length != 0)
            web.setTracelessMode(setTracelessMode[0]);
        web.setOnScrollChangeListenerExtra(scrollListener);
        web.setOnLeftRightSlideListener(this);
        if (loadHome)
            web.loadUrl(HOME_PAGE_URL);
        if (web.isTracelessMode())
            tracelessWebView = web;
        else
            normalWebView = web;
        // addInBackground returns the insertion index, kept for loadUrlInSelected; the visible tab
        // does not change.
        selectedIndex = tabStack.addInBackground(web);
        checkTabLimit();
        return web;
    }

    // Show the tab in the container if not already attached
    private void attachTab(CustomWebView webView) {
        ViewGroup container = containerRef.get();
        if (container == null || webView == null) return;

        // A parent means the view is already shown, so callbacks and resume are not repeated; only
        // applyBackground runs again.
        if (webView.getParent() == null) {
            webView.setWebChromeClientInterface(chromeClient);
            webView.setWebViewClientInterface(this);
            webView.setOnLongClickListener(this);
            webView.onResume();
            webView.resumeTimers();
            // Index -1 appends at the end of the child list, so the newest attached view is drawn
            // above the others.
            container.addView(webView, -1);
        }
        webView.applyBackground();
    }

    // Remove the tab from the container and pause it
    private void detachTab(CustomWebView webView) {
        detachView(webView, true);
    }

    // Unhook the tab's callbacks; optionally remove it from the container and pause it
    private void detachView(CustomWebView webView, boolean remove) {
        // webView must be non-null, since there is no guard as in attachTab. When the container is
        // gone or the view has no parent, nothing changes, callbacks included.
        ViewGroup container = containerRef.get();
        if (container != null && webView.getParent() != null) {
            if (remove) {
                container.removeView(webView);
                // WebView.pauseTimers acts on all WebViews in the process; attachTab's
                // resumeTimers starts them again.
                webView.pauseTimers();
                webView.onPause();
            }
            webView.setWebChromeClientInterface(null);
            webView.setWebViewClientInterface(null);
            webView.setOnLongClickListener(null);
        }
    }

    // Warn when the tab count reaches 12
    private void warnIfNearLimit() {
        // Uses == rather than >=, so exactly 12 existing tabs trigger it and larger counts do not.
        if (tabStack.size() == 12) {
            ToastUtils.showToast(activity, InsertResult.TAB_COUNT_WARNING);
        }
    }

    private void checkTabLimit() {
        // The limit depends on the VM's maximum heap: below 400,000,000 bytes a long toast appears
        // when the count reaches exactly 12, otherwise at exactly 20. No tab is refused. Example:
        // with a smaller heap, pushing the 12th tab shows the toast once.
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory < 400 * 1000000) {
            if (tabStack.size() == 12) {
                ToastUtils.showLongToast(activity, InsertResult.TAB_LIMIT_REACHED);
            }
        } else {
            if (tabStack.size() == 20) {
                ToastUtils.showLongToast(activity, InsertResult.TAB_LIMIT_REACHED);
            }
        }
    }

    /**
     * Events arrive only from tabs whose client interface attachTab set and detachView has not yet
     * cleared.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        // Visibility and refresh happen before the outer callback sees the event.
        updateHomeVisibility(url);
        refreshState();
        if (webViewCallback != null)
            webViewCallback.onPageStarted(view, url, icon);
    }

    // Release all tabs
    public void releaseAllTabs() {
        // Views are released without being removed from the container and without notifying the
        // listener.
        while (!tabStack.isEmpty()) {
            CustomWebView webView = tabStack.pop();
            if (webView != null)
                webView.release();
        }
    }

    public void closeTab(int storeIndex) {
        // storeIndex is a stack position; out-of-range values are ignored.
        if (tabStack.isEmpty() || storeIndex < 0 || storeIndex >= tabStack.size())
            return;
        // Compared before the removal, which shifts the positions.
        boolean currentTab = storeIndex == tabStack.getTop();
        CustomWebView currentWeb = tabStack.remove(storeIndex);
        // Closing a background tab leaves the screen untouched; closing the shown one detaches it
        // and attaches the new top. Example: 3 tabs with top at 2, closeTab(2) shows the tab peek
        // now returns.
        if (currentTab) {
            detachTab(currentWeb);
            if (!tabStack.isEmpty()) {
                attachTab(getCurrentTab());
                updateHomeVisibility(tabStack.peek().getUrl());
            }
        }
        currentWeb.release();
        // Closing the last tab opens a new home tab, so the stack does not stay empty here.
        if (tabStack.isEmpty())
            resetToHome(false);
        notifyTabCount();
        refreshState();
    }

    public void closeTabView(CustomWebView customWebView, boolean tracelessMode) {
        if (tabStack.isEmpty() || customWebView == null)
            return;
        // With tracelessMode true, activeWeb is null, so no view swap happens below; instead a new
        // home tab is pushed and attached after the release.
        CustomWebView activeWeb = getCurrentWebOrNull(tracelessMode);
        boolean currentTab = customWebView.equals(activeWeb);
        int targetStackIndex = tabStack.indexOf(customWebView);

        // If no direct match, find based on mode
        if (targetStackIndex < 0 || targetStackIndex >= tabStack.size()) {
            boolean modePrivate = AppSettings.getInstance().isTracelessMode();
            for (int i = 0; i < tabStack.size(); i++) {
                if (tabStack.get(i).isTracelessMode() == modePrivate) {
                    targetStackIndex = i;
                    break;
                }
            }
        }

        if (targetStackIndex == -1)
            return;

        tabStack.remove(targetStackIndex);
        // activeWeb is reassigned to the new top after the removal.
        if (currentTab && (activeWeb = getCurrentWebOrNull(false)) != null) {
            detachTab(customWebView);
            attachTab(activeWeb);
            updateHomeVisibility(activeWeb.getUrl());
        }

        customWebView.release();
        if (tracelessMode) {
            CustomWebView newTab = newTab(true);
            newTab.setNotHomepage(false);
            notifyTabCount();
            attachTab(newTab);
        }

        notifyTabCount();
        refreshState();
    }

    public void selectTab(CustomWebView in) {
        if (tabStack.isEmpty() || in == null) return;

        // The current tab is detached only after the index checks, so an early return below
        // leaves it attached.
        int selectedIndex = tabStack.indexOf(in);

        // Same fallback as in closeTabView: the first tab of the browser's current mode.
        if (selectedIndex < 0 || selectedIndex >= tabStack.size()) {
            boolean modePrivate = AppSettings.getInstance().isTracelessMode();
            for (int i = 0; i < tabStack.size(); i++) {
                if (tabStack.get(i).isTracelessMode() == modePrivate) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        if (selectedIndex == -1)
            return;

        detachTab(tabStack.peek());
        // setTop makes that position the top, so peek returns the chosen tab.
        tabStack.setTop(selectedIndex);
        CustomWebView newCurrent = tabStack.peek();
        attachTab(newCurrent);
        refreshState();
        // The field is picked by the argument's mode but given the new top, which differs from in
        // when the fallback matched.
        if (in.isTracelessMode())
            tracelessWebView = newCurrent;
        else normalWebView = newCurrent;
    }

    // Checks if user can go back from the current tab
    public boolean hasNavigableHistory() {
        if (tabStack == null || tabStack.isEmpty()) return false;
        CustomWebView current = tabStack.peek();
        // Mirrors goBack: true when goBack would navigate or drop the tab, and for any page other
        // than home.
        return !isBlankPage() || current.canGoBack() || current.isNotHomepage();
    }

    public void restoreTabs(List<String> urls, int currentIndex, boolean setTracelessMode) {
        if (urls == null || urls.isEmpty())
            return;
        CustomWebView targetWeb = null;
        for (int i = 0; i < urls.size(); i++) {
            CustomWebView web;
            // The first url reuses the current top tab instead of creating one; each later url
            // gets a pushed tab from createAndAttachTab, which detaches the previous top.
            if (i == 0 && !tabStack.isEmpty()) {
                web = tabStack.peek();
                web.setTracelessMode(setTracelessMode);
                loadUrlInTab(web, urls.get(i));
            } else {
                web = createAndAttachTab(false, setTracelessMode);
                loadUrlInTab(web, urls.get(i));
                refreshState();
            }
            // If currentIndex matches no position, targetWeb stays null and selectTab returns at
            // once without attaching any tab.
            if (i == currentIndex) {
                targetWeb = web;
            }
        }
        // selectTab is the step that puts the chosen view into the container; createAndAttachTab
        // only pushes.
        selectTab(targetWeb);
    }

    /**
     * Unlike newTab, the home page loads when loadHome is false, and setNotHomepage receives
     * loadHome after the push.
     */
    private CustomWebView createAndAttachTab(boolean loadHome, boolean isTraceless) {
        warnIfNearLimit();
        // The previous top is removed from the container and paused first.
        if (!tabStack.isEmpty())
            detachTab(tabStack.peek());
        CustomWebView web = new CustomWebView(activity);
        web.setTracelessMode(isTraceless);
        web.setOnScrollChangeListenerExtra(scrollListener);
        web.setOnLeftRightSlideListener(this);
        if (!loadHome)
            web.loadUrl(HOME_PAGE_URL);
        if (web.isTracelessMode())
            tracelessWebView = web;
        else
            normalWebView = web;
        tabStack.push(web);
        checkTabLimit();
        web.setNotHomepage(loadHome);
        return web;
    }

    // Updates listener and refresh task
    private void notifyTabCount() {
        // Read once into a local so the check and the call use the same listener.
        TabListener tabListener = listener;
        if (tabListener != null)
            tabListener.onTabCountChanged(tabStack.size());
    }

    private void refreshState() {
        // Runs now, then cancels any pending run and posts one 300 ms later, so a burst of calls
        // ends in a single delayed run. Example: calls at 0 and 100 ms run the task immediately
        // twice and once more at 400 ms.
        refreshTask.run();
        MainThreadExecutor.getInstance().remove(refreshTask);
        MainThreadExecutor.getInstance().postDelayed(refreshTask, 300);
    }

    // Can go forward within the current tab
    public boolean canGoForward() {
        if (tabStack == null || tabStack.isEmpty()) return false;
        CustomWebView current = tabStack.peek();
        return current.canGoForward();
    }

    @Override
    public void onPageUpdated(WebView view, String url, Bitmap favicon) {
        updateHomeVisibility(url);
        refreshState();
        if (webViewCallback != null)
            webViewCallback.onPageUpdated(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // No visibility update here; onPageStarted and onPageUpdated handle that.
        refreshState();
        if (webViewCallback != null)
            webViewCallback.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        refreshState();
        if (webViewCallback != null) {
            webViewCallback.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is only forwarded; no refresh.
        if (webViewCallback != null)
            webViewCallback.onProgressChanged(progress);
    }

    // Set listener for tab events
    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    private final LongClickHandler longClickHandler;

    // Save all open tabs and their current loaded URL
    public void saveTabState(Bundle bundle) {
        // Tabs are written by stack position from 0 to size-1, and restoreTabState reads the same
        // keys with the same indices.
        bundle.putInt("key_stack_size", tabStack.size());
        for (int i = 0; i < tabStack.size(); i++) {
            CustomWebView tab = tabStack.get(i);
            boolean isPrivate = tab.isTracelessMode();
            bundle.putBoolean("key_tab_traceless_mode" + i, isPrivate);
            // getUrl may be null; restoreTabState then treats the url as absent.
            bundle.putString("key_tab_url" + i, tab.getUrl());
            // Every tab writes its state into its own bundle under an indexed key; the URL saved
            // per tab is reloaded as well.
            Bundle tabBundle = new Bundle();
            tab.saveState(tabBundle);
            bundle.putBundle("key_tab_state" + i, tabBundle);
        }
    }

    // Restore tabs saved by saveTabState
    public void restoreTabState(Bundle bundle, boolean fallbackHome) {
        // A missing key reads as 0, meaning no tabs.
        int size = bundle.getInt("key_stack_size", 0);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                boolean private2 = bundle.getBoolean("key_tab_traceless_mode" + i, false);
                String url = bundle.getString("key_tab_url" + i, null);

                // The mode is set after newTab, so the field assignment inside newTab used the
                // starting mode.
                CustomWebView tab = newTab(false);
                tab.setTracelessMode(private2);
                Bundle tabBundle = bundle.getBundle("key_tab_state" + i);
                // Saved WebView state comes first; the home page loads only when it left no URL
                // and no back history, and a saved url is loaded afterwards, replacing either.
                if (tabBundle != null)
                    tab.restoreState(tabBundle);

                // If can't go back and no URL, load home page
                if (!tab.canGoBack() && tab.getUrl() == null)
                    tab.loadUrl(HOME_PAGE_URL);
                // Restore previous URL if it exists
                if (url != null)
                    tab.loadUrl(url);

                // Only the last tab, the stack top, is shown.
                if (i == size - 1)
                    attachTab(tab);
            }
        } else if (fallbackHome) {
            resetToHome(false);
        }
        // The size is zeroed so restoring the same bundle again creates no tabs.
        bundle.putInt("key_stack_size", 0);
    }

    // Resume the current tab and clear stored tab state
    public void onResume() {
        // Only the top tab is resumed; the others stay paused.
        if (!tabStack.isEmpty())
            tabStack.peek().onResume();
        stateStore.clearTraceState();
        stateStore.clearTracelessState();
        refreshState();
    }

    // Save open tabs so they can be restored on next start
    public void persistTabs() {
        stateStore.save(this);
    }

    public void updateAudioPlayback(boolean setCurrentPlaying) {
        if (!tabStack.isEmpty()) {
            // Only the visible tab may keep audio in the background, and only when the setting
            // allows it; every other tab has it turned off.
            boolean keep = ConfigManager.getInstance().isBackgroundPlayEnabled();
            CustomWebView visible = tabStack.peek();
            for (CustomWebView tab : tabStack) {
                if (tab == null)
                    continue;
                if (tab == visible)
                    tab.setBackgroundAudioPlayback(keep);
                else
                    tab.setBackgroundAudioPlayback(false);
            }
            // With background play off, a visible tab that is playing media is paused when
            // setCurrentPlaying is true.
            if (!keep && setCurrentPlaying && visible.isPlayingMedia())
                visible.onPause();
        }
    }

    public void pauseAll() {
        // Pause all web views (for lifecycle pause)
        for (CustomWebView web : tabStack) {
            // Unlike detachTab, timers are not paused here.
            if (web != null)
                web.onPause();
        }
    }

    public void pauseBackgroundAudio() {
        // Passes true, so a playing visible tab is paused when background play is off.
        updateAudioPlayback(true);
        refreshState();
    }

    public void setHandlerCallback(LongClickHandler.MenuListener callback) {
        longClickHandler.setMenuListener(callback);
    }

    // Handle long click on WebView
    @Override
    public boolean onLongClick(View v) {
        // This listener is set only by attachTab on CustomWebView instances, so v is one of those.
        CustomWebView web = (CustomWebView) v;
        WebView.HitTestResult result = web.getHitTestResult();
        // Without an extra the long click is not consumed, and default handling continues.
        if (result.getExtra() == null)
            return false;
        if (Logger.DEBUG) {
            Logger.log("AlexLog", "WebView.HitTestResult.getType = " + result.getType());
            Logger.log("AlexLog", "WebView.HitTestResult.getExtra = " + result.getExtra());
        }
        // The message carries the hit type and the result; requestFocusNodeHref fills its data
        // bundle with the link details and sends it to longClickHandler.
        Message hrefMsg = longClickHandler.obtainMessage();
        hrefMsg.what = result.getType();
        hrefMsg.obj = result;
        hrefMsg.setTarget(longClickHandler);
        web.requestFocusNodeHref(hrefMsg);
        return true;
    }

    // Clear form data, cache and web storage of all tabs
    public void clearAllData() {
        for (CustomWebView webView : tabStack) {
            if (webView != null) {
                webView.clearFormData();
                // Passing true also removes the cache files on disk.
                webView.clearCache(true);
            }
        }
        // Web storage is cleared once for all origins, not per tab.
        WebStorage.getInstance().deleteAllData();
    }

    // Close all tabs and open a new home tab
    public void clearAll() {
        if (tabStack.isEmpty()) return;
        normalWebView = null;
        tracelessWebView = null;
        Iterator<CustomWebView> iterator = tabStack.iterator();
        while (iterator.hasNext()) {
            CustomWebView webView = iterator.next();
            webView.release();
            iterator.remove();
        }
        resetToHome(false);
        // Counted after resetToHome pushed its home tab, so that tab is included.
        countTabModes();
        // Add a normal tab if none is left and not in private mode
        if (!AppSettings.getInstance().isTracelessMode() && traceCounts[0] == 0) {
            // Example: in normal mode, if the home tab counts as traceless, traceCounts[0] is 0
            // and a second tab is pushed; it is not attached.
            newTab(true, false);
        }
        notifyTabCount();
        refreshState();
    }

    public void countTabModes() {
        // resets the internal traceless tabs count array
        traceCounts[0] = 0;
        traceCounts[1] = 0;
        // For an empty stack both counts stay zero.
        if (tabStack == null || tabStack.size() == 0)
            return;

        for (CustomWebView webView : tabStack) {
            if (webView.isTracelessMode()) {
                traceCounts[1]++;
            } else {
                traceCounts[0]++;
            }
        }
    }

    // Open and show a new empty tab requested by the page
    public CustomWebView cloneTab() {
        // Captured before newTab, because the push changes the top.
        CustomWebView current = getCurrentTab();
        // Nothing is loaded into it; the caller receives the tab.
        CustomWebView newWeb = newTab(false);
        newWeb.setCreateByWebSet(true);
        detachTab(current);
        attachTab(newWeb);
        notifyTabCount();
        refreshState();
        return newWeb;
    }

    public boolean zoomIn() {
        // Returns false on the home page or with no tabs, without zooming.
        if (isBlankPage())
            return false;
        tabStack.peek().zoomIn();
        return true;
    }

    // Zoom controls to current tab
    public boolean zoomOut() {
        if (isBlankPage())
            return false;
        tabStack.peek().zoomOut();
        return true;
    }

    public int getSelectedIndex() {
        // Returns the top's stack position, not the selectedIndex field.
        if (tabStack.isEmpty())
            return -1;
        return tabStack.getTop();
    }
}
