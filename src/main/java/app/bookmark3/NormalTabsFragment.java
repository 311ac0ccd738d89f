/*
 * Shows the normal, non-traceless tab page of the tab switcher and mirrors the incognito page. The
 * base TabDeckFragment draws the tabs, and this class fills its model from WebViewManager with the
 * web views whose traceless mode is off, selects the current one and scrolls to it. Finishing and
 * tab count updates go to the parent BrowserTabsFragment, and onTabChanging stores the incognito
 * setting as false.
 */
package app.bookmark3;

import com.prisario.browser.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.prisario.stackview.views.DeckChildView;
import com.prisario.stackview.views.DeckView;

import app.browser.ui.WebViewManager;
import app.tabs.TabDeckFragment;

import util.MainThreadExecutor;

import browser.webview.AppSettings;

public class NormalTabsFragment extends TabDeckFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_normal_tabs;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initViews(rootView, inflater, savedInstanceState);
         loadThumbnails();
    }

    @Override
    public void finishBrowser(boolean z) {
        // Finishing is left to the parent, which also clears its dialogs and pending messages.
        BrowserTabsFragment browserTabsFragment = (BrowserTabsFragment) getParentFragment();
        if (browserTabsFragment != null) {
            browserTabsFragment.finishBrowser(z);
        }
    }

    @Override
    public int getItemLayoutRes(int viewMode) {
        // Mode 0 uses the horizontal card and every other mode uses the holo card.
        if (viewMode == 0) {
            return R.layout.stackview_card_horizontal;
        }
        return R.layout.stackview_card_holo;
    }

    @Override
    public void scrollToCurrentTab() {
        // Mode 1 scrolls the deck 100 ms later on the main thread, modes 0 and 2 scroll the list
        // at once, and any other value does nothing.
        int i = this.viewMode;
        if (i != 0) {
            if (i == 1) {
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deckView.scrollToChild(indexOfCurrentTab());
                    }
                }, 100L);
                return;
            } else if (i != 2) {
                return;
            }
        }
        recyclerView.scrollToPosition(indexOfCurrentTab());
    }

    @Override
    public void onTabChanging() {
        AppSettings.getInstance().setIncognitoMode(false);
    }

    @Override
    public void onTabsEmpty() {
        // Rebuilds both lists from scratch with each web view whose traceless mode is off, in
        // WebViewManager's order.
        this.tabModel.getRecentTabs().clear();
        this.tabModel.getTabs().clear();
        for (int i = 0; i < WebViewManager.getInstance().getWebViewCount(); i++) {
            CustomWebView customWebView = WebViewManager.getInstance().getWebViewAt(i);
            if (!customWebView.isTracelessMode()) {
                this.tabModel.getRecentTabs().add(customWebView);
                this.tabModel.getTabs().add(customWebView);
            }

        }
    }

    @Override
    public void onTabsChanged() {
        // Keeps the parent's tab count in step with this page's tabs.
        BrowserTabsFragment browserTabsFragment = (BrowserTabsFragment) getParentFragment();
        if (browserTabsFragment != null) {
            browserTabsFragment.updateTabCountText();
        }
    }

    public void showCurrentNormalTab() {
        TabManager tabManager = this.tabManager;
        if (tabManager != null) {
            // Falls back to the last tab in the list, when the list has any.
            if (tabManager.normalWebView == null && this.tabModel.getTabs().size() > 0) {
                tabManager.normalWebView = this.tabModel.getTabs().get(this.tabModel.getTabs().size() - 1);
            }
            CustomWebView customWebView = tabManager.normalWebView;
            if (customWebView != null) {
                tabManager.selectTab(customWebView);
                // The deck's child view for the chosen web view is bound to the current tab.
                DeckChildView<CustomWebView> deckChildView = this.deckView.getTaskViewMap().get(this.tabManager.normalWebView);
                bindTaskView(this.tabManager.getCurrentTab(), deckChildView);
            }
        }

    }

    public void refreshNormalTabs() {
        DeckView<CustomWebView> deckView = this.deckView;
        if (deckView != null) {
            // batchUpdating stays on while the lists grow, and the deck is told of the change once
            // at the end.
            this.deckView.batchUpdating = true;
            for (int i = 0; i < WebViewManager.getInstance().getWebViewCount(); i++) {
                CustomWebView CustomWebView = WebViewManager.getInstance().getWebViewAt(i);
                if (!CustomWebView.isTracelessMode()) {
                    this.tabModel.getRecentTabs().add(CustomWebView);
                    this.tabModel.getTabs().add(CustomWebView);
                }

            }
            this.deckView.notifyDataSetChanged();
            this.deckView.batchUpdating = false;
        }
    }
}
