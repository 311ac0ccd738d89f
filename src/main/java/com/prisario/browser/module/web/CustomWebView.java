/*
 * Configures a WebView on construction, keeps its own page state (url, title, progress), and
 * relays events from its chrome and view clients to a tab listener and a page listener. Each of
 * the four overridden load methods checks the LoadQueue first and queues the request while canLoad
 * is false. onPageFinished, onReceivedError and restoreState call markLoaded to release the queue.
 * Non-empty titles are recorded to history through DataExecutor unless private browsing is on. A
 * night-mode controller darkens drawing in onDraw, and from progress 90 onward it is applied to or
 * removed from the page.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisario.browser.activity.ActivityMain;
import theme.ThemeManager;
import com.prisario.browser.util.BrowserSettings;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CustomWebView extends WebView implements BrowserCallback,
		PageLoadCallback {
	private CustomWebChromeClient chromeClient;
	NightModeController overlayHelper;
	/**
	 * Each task is bound to this view. The schedule methods remove any pending copy before
	 * posting, so at most one of each waits on the queue.
	 */
	private Runnable reloadTask = new ReloadTask(this);
	private Runnable scrollTask = new ScrollTask(this);
	private Runnable refreshTask = new RefreshTask(this);

	private BrowserCallback tabListener;
	private PageLoadCallback pageListener;
	/**
	 * Holds the last WebConfig that was applied. applySettings compares against it so that only
	 * changed options are written, and null means nothing has been applied yet.
	 */
	public WebConfig browserSettings;
	private ActionMode actionMode;
	private boolean fullscreen = false;
	private boolean ready;
	private final LoadQueue loadQueue = new LoadQueue();
	private final PageState pageState = new PageState();

	public CustomWebView(Context context) {
		this(context, null);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		this.setAnimationCacheEnabled(false);
		this.setDrawingCacheEnabled(true);
		com.lb.library.ViewUtil.setBackground(getRootView(), null);
		setWillNotCacheDrawing(false);
		setAlwaysDrawnWithCacheEnabled(true);
		setScrollbarFadingEnabled(true);
		setSaveEnabled(true);
		// browserSettings is still null at this point, so applySettings takes its first-time path
		// and writes every option once.
		this.applySettings(WebConfig.from(BrowserSettings.getInstance().getWebPreferences()));

		WebSettings webSettings = this.getSettings();
		int sdkVersion = Build.VERSION.SDK_INT;
		String appCacheDir;
		Context viewContext = getContext();
		File filesDir = viewContext.getFilesDir();
		// When getFilesDir is null the fallback directory is created and used as appCacheDir for
		// the cache, database and geolocation paths below.
		if (filesDir != null) {
			appCacheDir = filesDir.getAbsolutePath();
		} else {
			// When getFilesDir returns null, the path is built from the package name and created
			// if it is absent.
			String filesDirStr = "/data/data/" + viewContext.getPackageName()
					+ "/files";
			File file = new File(filesDirStr);
			if(!file.exists()){
				file.mkdirs();
			}
			appCacheDir = filesDirStr;
		}

		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setLightTouchEnabled(true);
		}
		// 如果是>=5.0
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// 允许加载http和https混合的页面
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(appCacheDir + "/cache");
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(appCacheDir + "/databases");
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 3.0
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
			webSettings.setAllowContentAccess(true);
		}

		// 渲染优先级只设置一次
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2 && !WebConfig.isRenderPriorityApplied()) {
			WebConfig.setRenderPriorityApplied();
			try {
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LocationManager lm = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		List<String> providers = lm.getAllProviders();
		// Geolocation is enabled only when the GPS provider is listed. Its database path is
		// appCacheDir itself, not a subdirectory.
		boolean gpsSupported = (providers != null && providers
				.contains(LocationManager.GPS_PROVIDER));

		if (gpsSupported) {
			webSettings.setGeolocationEnabled(true);
			webSettings.setGeolocationDatabasePath(appCacheDir);
		} else {
			webSettings.setGeolocationEnabled(false);
		}

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		CustomWebViewClient client;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		Activity activity = (Activity) getContext();
		overlayHelper = new NightModeControllerImpl();
		overlayHelper.setNightMode(ThemeManager.getInstance().isNightMode());
		setBackgroundColor(ThemeManager.getInstance().getWebBackgroundColor());
		chromeClient = new CustomWebChromeClient(activity, this);
		client = new CustomWebViewClient(activity, this);
		setWebChromeClient(chromeClient);
		setWebViewClient(client);
		setDownloadListener(new BrowserDownloadListener(activity));
	}

	@Override
	public final void onTitleLoaded(String title) {
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "onTitleLoaded->" + title + " url->"
					+ getUrl());
		// The title is read back from pageState after setting it, and the history record uses that
		// stored value. Nothing is recorded when that value is empty.
		this.pageState.setTitle(title);
		this.notifyTitle();
		String validTitle = this.pageState.getTitle();
		if (TextUtils.isEmpty(validTitle)) {
			return;
		}
		if (!this.browserSettings.isPrivateBrowsing()) {
			// The url is captured now, so the background HistoryRecordTask does not see a later
			// navigation.
			final String url = getUrl();
			com.prisario.browser.data.DataExecutor.execute(new HistoryRecordTask(this, validTitle, url));

		}
	}

	private void notifyTitle() {
		if (this.tabListener != null) {
			this.tabListener.onTitleLoaded(this.pageState.getTitle());
		}
	}

	@Override
	public final void onProgressChanged(int newProgress) {
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView",
					"onProgressChanged->" + newProgress + " url->" + getUrl());
		this.pageState.setProgress(newProgress);
		this.notifyProgress();
		// Once progress reaches 90, every further progress callback reapplies or removes the
		// night-mode styling, according to the controller's current mode.
		if (newProgress >= 90) {
			if (overlayHelper.isNightMode()) {
				getUrl();
				overlayHelper.applyNightMode(this);
			} else {
				getUrl();
				overlayHelper.removeNightMode(this);
			}
		}
	}

	private void notifyProgress() {
		if (this.tabListener != null) {
			this.tabListener.onProgressChanged(this.pageState.getProgress());
		}
	}

	@Override
	public final WebView createNewWindow(Activity activity) {
		// Returns null when there is no tab listener or multiple windows are turned off in
		// browserSettings. In that case the WebSettings multi-window support is also switched off.
		WebView webview = this.tabListener != null
				&& this.browserSettings.isMultipleWindowsSupported() ? this.tabListener
				.createNewWindow(activity) : null;
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "createNewWindow->"
					+ (webview == null ? "Failed" : "Succeed"));
		if (webview == null) {
			getSettings().setSupportMultipleWindows(false);
		}
		return webview;
	}

	public final void finishActionMode() {
		if (this.actionMode != null) {
			this.actionMode.finish();
		}
	}

	@Override
	public final void onIconLoaded(Bitmap icon) {
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "onIconLoaded");
		if (this.tabListener != null) {
			this.tabListener.onIconLoaded(icon);
		}
	}

	@Override
	public final void onUrlLoaded(String url) {
		this.pageState.setLoadedUrl(url);

		// HistoryManager.update is given the view's current url and the newly loaded one. A
		// positive result makes the hosting ActivityMain clear its history, so the context must be
		// that activity.
		if (com.prisario.browser.data.HistoryManager.getInstance().update(getUrl(), url) > 0) {
			((ActivityMain) getContext()).clearHistory();
		}
	}

	@Override
	public final void onPageStarted(String url) {
		this.pageState.setUrl(url);
		notifyPageChanged();
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "onPageStarted->" + url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// A failed load is handled like a finished one: progress goes to 100 and the load queue is
		// released before the page listener hears about the error.
		this.pageState.setFinishedUrl(failingUrl);
		this.pageState.setProgress(100);
		notifyProgress();
		this.loadQueue.markLoaded();
		if (this.pageListener != null) {
			this.pageListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		this.pageState.setFinishedUrl(url);
		this.pageState.setProgress(100);
		notifyProgress();
		this.loadQueue.markLoaded();
		if (this.pageListener != null) {
			this.pageListener.onPageFinished(view, url);
		}
		// Night mode is re-read from ThemeManager after each finished page, so a theme change made
		// during loading takes effect.
		overlayHelper.setNightMode(ThemeManager.getInstance().isNightMode());
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "onPageFinished->" + url);
	}

	public final void setTabListener(BrowserCallback listener) {
		this.tabListener = listener;
	}

	public final void setPageListener(PageLoadCallback listener) {
		this.pageListener = listener;
	}

	public final void applySettings(WebConfig settings) {
		boolean firstTime = this.browserSettings == null;
		int sdkVersion = Build.VERSION.SDK_INT;
		WebSettings webSettings = getSettings();
		// Each block below runs on the first call, or when that option differs from the previously
		// applied config.
		if (firstTime || this.browserSettings.isJavaScriptEnabled() != settings.isJavaScriptEnabled()) {
			webSettings.setJavaScriptEnabled(settings.isJavaScriptEnabled());
			webSettings.setJavaScriptCanOpenWindowsAutomatically(settings
					.isJavaScriptEnabled());
		}
		if (firstTime || this.browserSettings.getFontSize() != settings.getFontSize()) {
			boolean textSet = false;
			// Before Ice Cream Sandwich, setTextSize is tried first. setTextZoom is used on newer
			// versions, or when setTextSize threw.
			if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					webSettings.setTextSize(settings.getTextSize());
					textSet = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (!textSet) {
				webSettings.setTextZoom(settings.getTextZoom());
			}
		}
		if (firstTime || this.browserSettings.isPluginsEnabled() != settings.isPluginsEnabled()) {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webSettings.setPluginState(settings.isPluginsEnabled() ? WebSettings.PluginState.ON_DEMAND : WebSettings.PluginState.OFF);
			}

		}
		if (firstTime || this.browserSettings.isSaveFormData() != settings.isSaveFormData()) {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webSettings.setSavePassword(settings.isSaveFormData());
			}
			webSettings.setSaveFormData(settings.isSaveFormData());
		}
		if (firstTime || this.browserSettings.isMultipleWindowsSupported() != settings.isMultipleWindowsSupported()) {
			webSettings.setSupportMultipleWindows(settings.isMultipleWindowsSupported());
		}
		if (firstTime || this.browserSettings.isBlockNetworkImage() != settings.isBlockNetworkImage()) {
			webSettings.setBlockNetworkImage(false);
		}
		if (firstTime || this.browserSettings.isLoadImages() != settings.isLoadImages()) {
			webSettings.setLoadsImagesAutomatically(settings.isLoadImages());
		}
		// The user agent changes only when the new one is non-null and differs from the stored
		// one. A null new agent leaves the current string in place.
		if ((firstTime || this.browserSettings.getUserAgent() == null || !this.browserSettings
				.getUserAgent().equals(settings.getUserAgent())) && settings.getUserAgent() != null) {
			webSettings.setUserAgentString(settings.getUserAgent());
		}
		// Assigned last, so every comparison above uses the previous config.
		this.browserSettings = settings;
	}

	public final void setNightMode(boolean enabled) {
		overlayHelper.setNightMode(enabled);
		removeCallbacks(scrollTask);
		// The controller's mode changes at once, and scrollTask is posted to run later on the UI
		// thread.
		post(scrollTask);
	}

	public final void loadHomePage() {
		// Calls the superclass directly, so this load skips the LoadQueue check and does not
		// update pageState.
		super.loadUrl("file:///android_asset/home/home_page.html");
	}

	public final void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public final void scheduleRefresh() {
		removeCallbacks(refreshTask);
		post(refreshTask);
	}

	public final void scheduleReload() {
		removeCallbacks(reloadTask);
		post(reloadTask);
	}

	/**
	 * Listeners hear about the change in this order: page listener onPageStarted, then the title,
	 * then the progress.
	 */
	public final void notifyPageChanged() {
		if (this.pageListener != null) {
			this.pageListener.onPageStarted(this.pageState.getUrl());
		}
		notifyTitle();
		notifyProgress();
	}

	/**
	 * The view is detached from its parent before destroy is called.
	 */
	public final void destroyView() {
		if (this.getParent() != null) {
			ViewGroup parentView = (ViewGroup) this.getParent();
			parentView.removeView(this);
		}
		removeAllViews();
		destroy();
	}

	public final Bitmap captureBitmap() {
		buildDrawingCache();
		// Relies on the drawing cache that the constructor enabled.
		return getDrawingCache();
	}

	@Override
	public int getProgress() {
		return pageState.getProgress();
	}

	@Override
	public String getTitle() {
		return pageState.getTitle();
	}

	@Override
	public String getUrl() {
		// The WebView's own url wins when it is non-empty and differs from the tracked one;
		// otherwise the tracked url is returned. For example, after a redirect super.getUrl()
		// reports the new address while pageState still holds the requested one.
		if (!TextUtils.isEmpty(super.getUrl())
				&& !super.getUrl().equals(this.pageState.getUrl())) {
			return super.getUrl();
		}
		return this.pageState.getUrl();
	}

	@Override
	public void goBack() {
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "goBack()");
		stopLoading();
		super.goBack();
		// pageState is synced from a copy of the back/forward list, so title, url and progress
		// match the entry just navigated to.
		pageState.updateFromHistory(copyBackForwardList());
		notifyPageChanged();
	}

	@Override
	public void goForward() {
		stopLoading();
		super.goForward();
		pageState.updateFromHistory(copyBackForwardList());
		notifyPageChanged();
	}

	public final boolean isHomePage() {
		return "file:///android_asset/home/home_page.html".equals(getUrl());
	}

	public final boolean isReady() {
		return ready;
	}

	public final void markReady() {
		this.ready = true;
	}

	public final boolean isFullscreen() {
		return this.fullscreen;
	}

	public final CustomWebChromeClient getChromeClient() {
		return chromeClient;
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		if (this.loadQueue.canLoad()) {
			super.loadData(data, mimeType, encoding);
			// The tracked url becomes the data string itself, because this call has no url.
			pageState.setUrl(data);
			notifyPageChanged();
		} else {
			loadQueue.queueLoadData(this, data, mimeType, encoding);
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		if (loadQueue.canLoad()) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
					historyUrl);
			// historyUrl is recorded as the page's url, not baseUrl.
			pageState.setUrl(historyUrl);
			notifyPageChanged();
		} else {
			loadQueue.queueLoadDataWithBaseURL(this, baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	@Override
	public void loadUrl(String url) {
		if (this.loadQueue.canLoad()) {
			// Of the four load methods, only this one stops the current load before starting.
			stopLoading();
			super.loadUrl(url);
			pageState.setUrl(url);
			notifyPageChanged();
		} else {
			loadQueue.queueLoadUrl(this, url);
		}
	}

	@Override
	public void loadUrl(String url, Map map) {
		if (this.loadQueue.canLoad()) {
			super.loadUrl(url, map);
			pageState.setUrl(url);
			notifyPageChanged();
		} else {
			loadQueue.queueLoadUrlWithHeaders(this, url, map);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.overlayHelper.isNightMode()) {
			// Paints a translucent black layer over the rendered page to darken it.
			canvas.drawColor(0x99000000);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// A visibility of 0 is View.VISIBLE, so the view is active and enabled only while its
		// window is visible.
		setActivated(visibility == 0);
		setEnabled(visibility == 0);
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public WebBackForwardList restoreState(Bundle state) {
		// The queue is released before restoring, so loads made after the restore are not held
		// back.
		this.loadQueue.markLoaded();
		WebBackForwardList backForwardList = super.restoreState(state);
		pageState.updateFromHistory(backForwardList);
		return backForwardList;
	}

	@Override
	public WebBackForwardList saveState(Bundle outState) {
		return super.saveState(outState);
	}

	@Override
	public boolean canGoBack() {
		boolean canGoBack = super.canGoBack();
		if (com.lb.library.Logger.DEBUG)
			Log.e("CustomWebView", "canGoBack()->" + canGoBack);
		// When WebView reports no back entry, the first history entry is compared with the current
		// url. If history starts at A and the view now shows B, it reports true.
		if (!canGoBack) {
			WebBackForwardList backForwardList = copyBackForwardList();
			if (backForwardList != null && backForwardList.getSize() > 0) {
				WebHistoryItem firstItem = backForwardList.getItemAtIndex(0);
				if (firstItem != null) {
					canGoBack = !getUrl().equals(firstItem.getUrl());
				}
				if (com.lb.library.Logger.DEBUG)
					Log.e("CustomWebView", "canGoBack--getCurrentIndex->"
							+ backForwardList.getCurrentIndex());
			}
		}
		return canGoBack;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// The mode is kept so that finishActionMode can close it later.
		this.actionMode = super.startActionMode(callback);
		return actionMode;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		this.actionMode = super.startActionMode(callback, type);
		return actionMode;
	}

}
