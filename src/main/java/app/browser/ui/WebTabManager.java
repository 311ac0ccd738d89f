/*
 * Holds an initially empty list of CustomWebView tabs and the given tab-deck fragment. The home
 * and blank page titles are read from string resources and lowercased once, at construction.
 */
package app.browser.ui;

import android.content.Context;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.R;

import java.util.ArrayList;

import app.tabs.TabDeckFragment;

public class WebTabManager {

    private final ArrayList<CustomWebView> webViews;
    private final TabDeckFragment tabStore;
    private String homePageTitle = "";
    private String blankPageTitle = "";

    public WebTabManager(TabDeckFragment tabStore, Context context) {
        this.tabStore = tabStore;
        this.webViews = new ArrayList<>();
        this.homePageTitle = context.getString(R.string.home_page).toLowerCase();
        this.blankPageTitle = context.getString(R.string.blank_page).toLowerCase();
    }
}
