/*
 * Tracks the title, URL and load progress of one page, plus optional string extras and a queue of
 * history items. The home page is handled specially. Setting its URL clears the title and marks
 * loading complete, and later title and progress updates for it are ignored. The extras map and
 * the history queue are created on first use.
 */
package browser.webview;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import util.Logger;

public class WebPageState {
    private int progress;
    private String title = "";
    private String url = "";
    private Map<String, String> extras;
    private ArrayDeque<UserHistoryItem> history;

    private boolean isHomePage() {
        return "file:///android_asset/home/home_page.html".equals(this.url);
    }

    public void pushHistory(UserHistoryItem item) {
        if (this.history == null) {
            this.history = new ArrayDeque();
        }
        this.history.addLast(item);
    }

    /**
     * A read before any put creates the empty map and returns null.
     */
    public String getExtra(String key) {
        if (this.extras == null) {
            this.extras = new HashMap();
            return null;
        }
        return this.extras.get(key);
    }

    public int getProgress() {
        return this.progress;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Items are added at the tail and taken from the head, so the oldest pushed item comes out
     * first.
     */
    public UserHistoryItem popHistory() {
        if (this.history == null || this.history.isEmpty()) {
            return null;
        }
        return this.history.removeFirst();
    }

    public void putExtra(String key, String value) {
        if (this.extras == null) {
            this.extras = new HashMap();
        }
        this.extras.put(key, value);
    }

    public void setProgress(int progress) {
        // Checks the current URL, so setUrl has to run before progress updates for the home page
        // to be recognised.
        if (!isHomePage()) {
            this.progress = progress;
        }
    }

    public void setTitle(String title) {
        Logger.log("WebViewParams", "setTitle:" + title);
        // A null title, the home page, or a title equal to the home page URL all leave the title
        // empty.
        if (title == null || isHomePage() || "file:///android_asset/home/home_page.html".equals(title)) {
            this.title = "";
        } else {
            this.title = title;
        }
    }

    public void syncFromHistory(WebBackForwardList backForwardList) {
        WebHistoryItem item = backForwardList != null ? backForwardList.getCurrentItem() : null;
        if (item != null) {
            setUrl(item.getUrl());
            // An entry restored from the back-forward list always counts as fully loaded, even
            // when setUrl did not set it.
            this.progress = 100;
        }
    }

    public void setUrl(String url) {
        Logger.log("WebViewParams", "setUrl:" + url);
        this.url = url;
        if (url == null || isHomePage()) {
            this.progress = 100;
            this.title = "";
            return;
        }
        // Until a real title arrives, the URL serves as the title.
        this.title = url;
    }
}
