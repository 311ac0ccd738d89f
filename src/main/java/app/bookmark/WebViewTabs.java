/*
 * Tracks open web view tabs in two lists, all tabs and recent tabs, and removes a view from both
 * in one call.
 */
package app.bookmark;

import com.android.webviewlib.CustomWebView;

import java.util.ArrayList;

public class WebViewTabs {
    private final ArrayList<CustomWebView> tabs = new ArrayList<>();
    private final ArrayList<CustomWebView> recentTabs = new ArrayList<>();

    public ArrayList<CustomWebView> getTabs() {
        return tabs;
    }

    public ArrayList<CustomWebView> getRecentTabs() {
        return recentTabs;
    }

    public boolean removeTab(CustomWebView customWebView) {
        boolean removedFromTabs;
        boolean removedFromRecent = false;
        if (this.tabs.remove(customWebView)) {
            removedFromTabs = true;
        } else {
            removedFromTabs = false;
        }
        if (this.recentTabs.remove(customWebView)) {
            removedFromRecent = true;
        }
        // Both removals have already run; the result is true when the view was in either list, and
        // only its first occurrence in each is removed.
        return removedFromTabs | removedFromRecent;
    }
}
