/*
 * Declares the callbacks for favicon, progress, title and URL updates, file chooser requests and
 * creating a web view for a new window. The interface has no behaviour of its own.
 */
package browser.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface ChromeClient {
    void onReceivedIcon(WebView view, Bitmap favicon);

    void onProgressChanged(WebView view, int newProgress);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onReceivedTitle(WebView view, String title);

    WebView onCreateWindowView(WebView view);

    void onPageUrlChanged(WebView view, String url);
}
