/*
 * Receives visited URLs through accept; onUrlChanged forwards to it by default.
 */
package browser.webview;

public interface HistoryListener {
    void accept(String url);

    default void onUrlChanged(String url) {
        accept(url);
    }
}
