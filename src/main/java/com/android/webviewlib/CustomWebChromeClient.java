/*
 * Forwards page events (progress, icon, title, new windows and the file chooser) to a ChromeClient
 * callback. It answers geolocation prompts using per-site modes stored in BrowserDatabase. HTML5
 * fullscreen video goes to a VideoFullscreenHelper that is created on each show and released on
 * hide. The URL recorded in onProgressChanged decides whether that fullscreen layout lets touches
 * pass straight through, and media completion closes the custom view.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import util.Logger;

import app.util.BackgroundExecutor;
import app.storage2.BrowserDatabase;
import app.fileutils.AppUtils;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;

import browser.webview.ChromeClient;
import browser.webview.InsertResult;

public class CustomWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener {
	
	private final Activity activity;
	private final ChromeClient clientCallback;
	private String currentUrl;
	private int progress;
	private VideoFullscreenHelper fullscreenHelper;

	/**
	 * The callback may be null; every place that forwards to it checks for null first.
	 */
	CustomWebChromeClient( Activity activity, ChromeClient callback) {
		this.activity = activity;
		clientCallback = callback;
	}

	public VideoFullscreenHelper getFullscreenHelper() {
		return fullscreenHelper;
	}

	@Override public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	@Override public View getVideoLoadingProgressView() {
		if (Logger.enabled) {
			Log.e("CustomChromeClient", "getVideoLoadingProgressView");
		}
		return new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
	}

	@Override public void onCompletion(MediaPlayer mediaPlayer) {
		onHideCustomView();
	}

	@Override public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		// A new window is opened only for a user gesture. The callback supplies the WebView, which
		// is placed in the transport before the message is sent; otherwise handling falls back to
		// super.
		if (userGesture && clientCallback != null && resultMsg != null) {
			WebView.WebViewTransport obj = (WebView.WebViewTransport) resultMsg.obj;
			if (obj != null) {
				WebView webView = clientCallback.onCreateWindowView(view);
				if (webView != null) {
					obj.setWebView(webView);
					resultMsg.sendToTarget();
					return true;
				}
			}
		}
		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	@Override public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// The quota is raised to cover what is already used plus the estimate: 5 MB used and 2 MB
		// estimated gives 7 MB.
		quotaUpdater.updateQuota(totalUsedQuota + estimatedSize);
	}

	@Override public void onGeolocationPermissionsHidePrompt() {
		// This closes every open common dialog, not only a location prompt.
		CommonBaseDialog.dismissAll();
	}

	@Override public void onGeolocationPermissionsShowPrompt(final String url, final GeolocationPermissions.Callback callback) {
		if (callback != null) {
			final int mode = BrowserDatabase.getInstance().getRequestMode(url);
			Logger.log("SampleLog", "GeolocationPermissions url = " + url + " mode = " + mode);
			// Mode -1 denies, 0 asks the user and 1 allows; any other mode invokes no callback.
			// Each answer passes retain=true.
			if (mode == -1) {
				callback.invoke(url, false, true);
			} else if (mode == 0) {
				DialogHelper.DialogBuilder builder = AppUtils.buildActionSheet(activity);
				builder.title = "\"" + AppUtils.getBaseUrl(url) + "\" " + activity.getString(InsertResult.LOCATION_PROMPT);
				builder.positiveText = activity.getString(InsertResult.ALLOW);
				builder.negativeText = activity.getString(InsertResult.DENY);
				builder.positiveListener = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface p1, int p2) {
						p1.dismiss();
						callback.invoke(url, true, true);
						// The choice is stored so the next request from this URL skips the dialog.
						BrowserDatabase.getInstance().saveRequestLocation(url, 1);
					}
				};
				builder.negativeListener = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface p1, int p2) {
						p1.dismiss();
						callback.invoke(url, false, true);
						BrowserDatabase.getInstance().saveRequestLocation(url, -1);
					}
				};
				DialogHelper.show(activity, builder);
			} else if (mode == 1) {
				callback.invoke(url, true, true);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override public void onHideCustomView() {
		if (Logger.enabled) {
			Log.e("CustomChromeClient", "onHideCustomView");
		}
		if (fullscreenHelper != null) {
			fullscreenHelper.exitFullscreen();
			fullscreenHelper = null;
		}
	}

	@Override public void onProgressChanged(WebView view, int newProgress) {
		currentUrl = view.getUrl();
		// The reported progress never goes below 10, so 3 is reported as 10.
		progress = Math.max(newProgress, 10);
		if (clientCallback != null) {
			clientCallback.onProgressChanged(view, progress);
		}
		if (Logger.enabled) {
			Log.e("CustomWebViewClient", "onProgressChanged:" + progress);
		}
	}

	@Override public void onReceivedIcon(WebView view, Bitmap icon) {
		if (clientCallback != null) {
			clientCallback.onReceivedIcon(view, icon);
		}
	}

	@Override public void onReceivedTitle(WebView view, String title) {
		try {
			String url = view.getUrl();
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
				int length = url.length();
				int i = title.length();
				if (!url.substring(0, (Math.min(length, 32) - 1)).contains(title.substring(0, Math.min(i, 32) - 1)) && clientCallback != null) {
					clientCallback.onReceivedTitle(view, title);
				}
			}
		} catch (Exception e) {
			// Any exception here is logged and the title is dropped.
			Logger.error(e.getMessage());
		}
	}

	@Override public void onReceivedTouchIconUrl(WebView view, final String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
		if (clientCallback != null) {
			clientCallback.onPageUrlChanged(view, url);
		}
		// The page URL is read on the calling thread before the background task runs. The task
		// then points the history and bookmark entries for that page at the touch icon URL.
		final String originalUrl = view.getUrl();
		BackgroundExecutor.runInBackground(new Runnable() {
				@Override public void run() {
					BrowserDatabase.getInstance().updateHistoryImage(originalUrl, url);
					BrowserDatabase.getInstance().updateBookmarkImage(originalUrl, url);
				}
		});
	}

	@Override public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
		// This overload passes 0 as the requested orientation.
		onShowCustomView(view, 0, customViewCallback);
	}

	@SuppressWarnings("deprecation")
	@Override public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
		if (Logger.enabled) {
			Log.e("CustomChromeClient", "onShowCustomView:" + view.getClass().getName());
			Log.e("CustomChromeClient", "onShowCustomView requestedOrientation:" + requestedOrientation);
		}
		// The previous helper exits before it is replaced, so only one fullscreen view is shown at
		// a time.
		if (fullscreenHelper != null) {
			fullscreenHelper.exitFullscreen();
		}
		fullscreenHelper = new VideoFullscreenHelper(activity);
		// With a null URL or a youtube.com page, intercept is enabled, and the layout passes
		// touches through without brightness or volume gestures.
		boolean enableAllEvent = currentUrl == null || currentUrl.toLowerCase().contains(".youtube.com");
		fullscreenHelper.setInterceptEnabled(enableAllEvent);
		fullscreenHelper.enterFullscreen(view, requestedOrientation, customViewCallback);
	}

	@Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// A callback that returns true takes over the chooser; otherwise the default handling
		// applies.
		if (clientCallback != null && clientCallback.onShowFileChooser(filePathCallback, fileChooserParams)) {
			return true;
		}
		return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}

}
