package browser.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page load events. onLoadProgress carries only the progress value, without a WebView.
 * The web view, the tab manager and the menu controller name some events differently; each pair
 * below is one event, and every implementation overrides one name of a pair.
 */
public interface WebViewCallback {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    default void onPageFinished(WebView view, String url, Bitmap favicon) {
    }

    default void onPageFinished(WebView view, String url) {
        onPageFinished(view, url, null);
    }

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    default void shouldOverrideUrl(WebView view, String url) {
    }

    /** Same event as onProgressChanged(int). */
    default void onLoadProgress(int newProgress) {
        onProgressChanged(newProgress);
    }

    default void onProgressChanged(int newProgress) {
        onLoadProgress(newProgress);
    }

    /** Same event as onPageUpdated. */
    default void onPageLoading(WebView view, String url, Bitmap favicon) {
        onPageUpdated(view, url, favicon);
    }

    default void onPageUpdated(WebView view, String url, Bitmap favicon) {
    }

    default void onDownloadCountChanged(int count) {
    }
}
