/*
 * Handles web view and Chrome-client events for the main activity. It drives the progress bar, the
 * stop/refresh toggle and the find bar, launches a system picker for file inputs, and records page
 * images for home-page shortcuts. It also tints the bars with a colour sampled from the page. That
 * colour is the top-left pixel of the web view's thumbnail, cached per URL in thumbnailColors.
 * Page start, progress of 80 and up, page finish, same-URL overrides and refreshTheme all route
 * into applyThemeColor, while clearThumbnails empties the cache and posts an event on the
 * EventBus.
 */
package app.browser.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.entity.HomePageItem;

import app.data2.ActionEvent;
import app.storage2.ConfigManager;
import app.browser.storage.BrowserDatabase;

import browser.webview.ChromeClient;
import browser.webview.WebViewCallback;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import util.ListUtils;
import util.MainThreadExecutor;
import util.StringUtils;

import java.util.HashMap;
import java.util.List;
import android.view.View;

public class MenuController implements ChromeClient, WebViewCallback {

    private final MainActivity activity;
    /**
     * Colour cache keyed by page URL. It holds only values kept by applyThemeColor, so a missing
     * entry means no accepted sample yet.
     */
    private final HashMap<String, Integer> thumbnailColors = new HashMap<>();

    public MenuController(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadProgress(int progress) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.hideFindBar();
        activity.setProgressValue(8);
        // Not forced, so for an uncached page whose sample is one of the excluded values the bars
        // are tinted but nothing is cached.
        applyThemeColor(view, false);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    @Override
    public void onPageFinished(WebView view, String url, Bitmap favicon) {
        // With no cached colour, sampling is retried 200 ms later by replaying a progress of 100,
        // which also hides the progress bar and shows refresh.
        if (thumbnailColors.get(view.getUrl()) == null) {
            MainThreadExecutor.getInstance().postDelayed(() -> retryColorSample(view), 200L);
        } else {
            applyThemeColor(view, false);
        }
    }

    private void retryColorSample(WebView view) {
        onProgressChanged(view, 0x64);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        // The bar hides only at exactly 100.
        activity.progressBar.setVisibility(progress == 0x64 ? View.GONE : View.VISIBLE);
        if (!activity.isHomePageShowing()) {
            // Progress below 10 passes mode 4; from 10 upward it passes 0.
            activity.setNavigationMode(progress >= 10 ? 0 : 4);
            // From 90 on, refresh replaces stop. The home page skips these toolbar changes.
            if (progress >= 90) {
                activity.stopButton.setVisibility(View.GONE);
                activity.refreshButton.setVisibility(View.VISIBLE);
            } else {
                activity.stopButton.setVisibility(View.VISIBLE);
                activity.refreshButton.setVisibility(View.GONE);
            }
        }
        // Sampling starts before loading completes; a progress of 85 samples the colour, while 79
        // does not.
        if (progress >= 80) {
            applyThemeColor(view, false);
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // The callback is stored before any launch so the result for request 201 can reach it; it
        // is cleared again and false is returned if neither picker can start.
        activity.setFileChooserCallback(callback);
        String[] acceptTypes = params.getAcceptTypes();
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            // Only the first accept type is used; a missing or empty one falls back to matching
            // any type.
            if (acceptTypes == null || acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])) {
                intent.setType("*/*");
            } else {
                intent.setType(acceptTypes[0]);
            }
            activity.startActivityForResult(intent, 201);
        } catch (Exception e) {
            // If the GET_CONTENT intent cannot start, an ACTION_PICK intent with the same type is
            // tried.
            try {
                Intent intent = new Intent("android.intent.action.PICK");
                if (acceptTypes == null || acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])) {
                    intent.setType("*/*");
                } else {
                    intent.setType(acceptTypes[0]);
                }
                activity.startActivityForResult(intent, 201);
            } catch (Exception e2) {
                activity.setFileChooserCallback(null);
                return false;
            }
        }
        return true;
    }

    @Override
    public void shouldOverrideUrl(WebView view, String url) {
        // Forces a re-tint only when the requested URL equals the one the view already shows.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(view.getUrl()) && url.equals(view.getUrl())) {
            applyThemeColor(view, true);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The received title is passed to setCurrentUrl unchanged.
        activity.setCurrentUrl(title);
    }

    @Override
    public WebView onCreateWindowView(WebView view) {
        return WebViewManager.getInstance().getCurrentWebView();
    }

    @Override
    public void onPageUrlChanged(WebView view, String url) {
        // Skips the database update when a shortcut for this page already has an image that is
        // either the new url or contains the app's package name.
        List<HomePageItem> shortcuts = activity.getHomePageTabs();
        if (!ListUtils.isEmpty(shortcuts)) {
            for (HomePageItem item : shortcuts) {
                if (StringUtils.isSameUrl(view.getUrl(), item.getUrl())
                        && item.getImageUrl() != null
                        && (item.getImageUrl().contains(activity.getPackageName())
                        || item.getImageUrl().equals(url))) {
                    return;
                }
            }
        }
        // Shortcuts are reloaded only when the update reports at least one changed row.
        if (BrowserDatabase.getInstance().updateHomePageImage(view.getUrl(), url) > 0) {
            activity.refreshTabs();
        }
    }

    /** Re-tints the bars for the current page after a theme change. */
    public void refreshTheme() {
        applyThemeColor(WebViewManager.getInstance().getCurrentWebView(), true);
    }

    public void clearThumbnails() {
        thumbnailColors.clear();
        ActionEvent event = new ActionEvent();
        event.setValueAndIndex(0, 110);
        EventBus.getDefault().post(event);
    }

    public void applyThemeColor(WebView view, boolean force) {
        // Does nothing unless page-coloured bars are enabled and the view is a CustomWebView. Home
        // pages are never tinted, and night mode always passes one fixed colour.
        if (ConfigManager.getInstance().isToolbarColorFromPage() && view instanceof CustomWebView) {
            CustomWebView webView = (CustomWebView) view;
            if (webView.isHomePage()) {
                return;
            }
            if (ThemeManager.getInstance().loadNightMode()) {
                activity.applyPageColor(false, 0xff000000);
                return;
            }
            Integer cachedColor = thumbnailColors.get(webView.getUrl());
            int color;
            if (cachedColor != null) {
                color = cachedColor;
            } else {
                // The thumbnail is sampled once at pixel (0,0) and recycled straight after, so the
                // bitmap is not usable beyond this block.
                Bitmap thumbnail = webView.getThumbnail();
                if (thumbnail == null) {
                    return;
                }
                color = thumbnail.getPixel(0, 0);
                thumbnail.recycle();
                // Unless forced, a sample equal to one of these listed values is applied but not
                // cached, so the next call samples again; when forced, it is cached like any other
                // colour.
                if (!force && (color == -10066330 || color == -15592942 || color == 0 || color == -1 || color == 0xff000000)) {
                    activity.applyPageColor(false, color);
                    return;
                } else {
                    thumbnailColors.put(webView.getUrl(), color);
                }
            }
            activity.applyPageColor(false, color);
        }
    }
}
