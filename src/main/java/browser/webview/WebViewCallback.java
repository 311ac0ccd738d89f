package browser.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page load events. onLoadProgress carries only the progress value, without a WebView.
 */
public interface WebViewCallback {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url, Bitmap favicon);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void shouldOverrideUrl(WebView view, String url);

    void onLoadProgress(int newProgress);
}
