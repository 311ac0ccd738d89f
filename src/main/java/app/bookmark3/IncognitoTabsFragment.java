/*
 * Shows the incognito page of the tab switcher. The base TabDeckFragment draws the tabs, and this
 * class fills its model with the web views whose traceless mode is on, selects the current one and
 * scrolls to it. A five-second countdown label ticks once a second and restarts whenever the base
 * resetIfEmpty returns true; BrowserTabsFragment stops it in finishBrowser. Finishing and tab
 * count updates are passed up to the parent BrowserTabsFragment.
 */
package app.bookmark3;

import com.prisario.browser.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.prisario.stackview.views.DeckChildView;
import com.prisario.stackview.views.DeckView;

import app.browser.ui.WebViewManager;
import app.browser.util.CountdownTimer;
import app.tabs.TabDeckFragment;

import util.MainThreadExecutor;

import browser.webview.AppSettings;

public class IncognitoTabsFragment extends TabDeckFragment {

    private CountdownTimer countdownTimer;
    private TextView countText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_incgnito_tabs;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initViews(rootView, inflater, savedInstanceState);
         loadThumbnails();
         countText = rootView.findViewById(R.id.count_text);
         prepareCountdown();
         // Runs 5000 ms with a tick every 1000 ms. Each tick shows the remaining seconds rounded,
         // so 3990 ms gives 3.99, which is shown as 4.
         this.countdownTimer = new CountdownTimer(5000, 1000) {
             @Override
             public void onFinish() {
             }

             @Override
             @SuppressLint({"StringFormatInvalid"})
             public void onTick(long millisUntilFinished) {
                 // A tick can arrive after the page is detached, and getString needs an attached
                 // context, so such ticks are dropped.
                 if (getContext() == null || IncognitoTabsFragment.this.countText == null) {
                     return;
                 }
                 IncognitoTabsFragment.this.countText.setText(String.format(getString(R.string.incognito_countdown_title), Integer.valueOf(Math.round(millisUntilFinished / 1000.0f))));
             }
         };
    }

    @Override
    public boolean resetIfEmpty() {
        prepareCountdown();
        // When the base returns true, the timer is cancelled and started again, so the count
        // restarts from 5 seconds.
        if (super.resetIfEmpty()) {
            CountdownTimer countdownTimer = this.countdownTimer;
            if (countdownTimer != null) {
                countdownTimer.cancel();
                this.countdownTimer.start();
            }
        }
        return super.resetIfEmpty();
    }

    @Override
    public void finishBrowser(boolean z) {
        // Finishing is done once, by the parent, which also stops this page's countdown.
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
        AppSettings.getInstance().setIncognitoMode(true);
    }

    @Override
    public void onTabsEmpty() {
        // Rebuilds both lists from scratch with every traceless web view, in WebViewManager's
        // order.
        this.tabModel.getRecentTabs().clear();
        this.tabModel.getTabs().clear();
        for (int i = 0; i < WebViewManager.getInstance().getWebViewCount(); i++) {
            CustomWebView customWebView = WebViewManager.getInstance().getWebViewAt(i);
            if (customWebView.isTracelessMode()) {
                this.tabModel.getRecentTabs().add(customWebView);
                this.tabModel.getTabs().add(customWebView);
            }
        }
    }

    @Override
    public void onTabsChanged() {
        BrowserTabsFragment browserTabsFragment = (BrowserTabsFragment) getParentFragment();
        if (browserTabsFragment != null) {
            browserTabsFragment.updateTabCountText();
        }
    }

    public void cancelCountdown() {
        CountdownTimer countdownTimer = this.countdownTimer;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void prepareCountdown() {
    }

    public void showCurrentPrivateTab() {
        TabManager tabManager = this.tabManager;
        if (tabManager != null) {
            // When no private tab has been chosen, the last tab in the list becomes the current
            // one.
            if (tabManager.tracelessWebView == null) {
                tabManager.tracelessWebView = this.tabModel.getTabs().get(this.tabModel.getTabs().size() - 1);
            }
            CustomWebView customWebView = tabManager.tracelessWebView;
            if (customWebView != null) {
                tabManager.selectTab(customWebView);
                // The deck's child view for the chosen web view is bound to the current tab.
                DeckChildView<CustomWebView> deckChildView = this.deckView.getTaskViewMap().get(this.tabManager.tracelessWebView);
                bindTaskView(this.tabManager.getCurrentTab(), deckChildView);
            }
        }
    }

    public void refreshPrivateTabs() {
        DeckView<CustomWebView> deckView = this.deckView;
        if (deckView != null) {
            // batchUpdating stays on while the lists grow, and the deck is told of the change once
            // at the end.
            deckView.batchUpdating = true;
            for (int i = 0; i < WebViewManager.getInstance().getWebViewCount(); i++) {
                CustomWebView customWebView = WebViewManager.getInstance().getWebViewAt(i);
                if (customWebView.isTracelessMode()) {
                    this.tabModel.getRecentTabs().add(customWebView);
                    this.tabModel.getTabs().add(customWebView);
                }

            }
            this.deckView.notifyDataSetChanged();
            this.deckView.batchUpdating = false;
        }

    }
}
