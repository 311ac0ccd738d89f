/*
 * Queues page loads until a web view is ready, then runs them in the order they were requested.
 * The first loadUrl on an idle loader starts the home page and moves to the initializing state.
 * markReady switches to ready and replays the queue, and after that loads run at once. If
 * markReady is never called, queued loads never run.
 */
package browser.webview;

import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeferredWebLoader {
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_READY = 2;

    private int state = STATE_IDLE;
    /**
     * Null when nothing waits. enqueue creates it lazily and flush clears it.
     */
    private List<Runnable> pending;

    private void enqueue(Runnable action) {
        // Runs at once only when ready and nothing is queued, so a new load never overtakes
        // earlier ones.
        if (state == STATE_READY && pending == null) {
            action.run();
            return;
        }
        if (pending == null) {
            pending = new ArrayList<>();
        }
        pending.add(action);
    }

    private void flush() {
        if (pending != null) {
            while (!pending.isEmpty()) {
                // Taking from the front keeps request order. pending stays non-null during the
                // loop, so an action enqueued mid-flush joins this list and runs in the same pass.
                pending.remove(0).run();
            }
            pending = null;
        }
    }

    public boolean isReady() {
        return state == STATE_READY;
    }

    public void loadData(final WebView view, final String data, final String mime, final String encoding) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                view.loadData(data, mime, encoding);
            }
        });
    }

    public void loadDataWithBaseUrl(final WebView view, final String baseUrl, final String data, final String mime, final String encoding, final String historyUrl) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                view.loadDataWithBaseURL(baseUrl, data, mime, encoding, historyUrl);
            }
        });
    }

    public void loadUrlWithHeaders(final WebView view, final String url, final Map<String, String> headers) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url, headers);
            }
        });
    }

    public void loadUrl(final CustomWebView view, final String url) {
        // Only the first call from idle loads the home page. A request for the home page itself
        // then ends here because it is already loading, and any other URL is queued behind it.
        if (state == STATE_IDLE) {
            state = STATE_INITIALIZING;
            view.loadHomePage();
            if ("file:///android_asset/home/home_page.html".equals(url)) {
                return;
            }
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    /**
     * Further calls do nothing once the loader is ready.
     */
    public void markReady() {
        if (state != STATE_READY) {
            state = STATE_READY;
            flush();
        }
    }
}
