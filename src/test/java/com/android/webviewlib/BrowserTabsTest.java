package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage2.ConfigManager;
import util.AppContext;

/** B02/B20: the tab stack of the browser (TabManager) and the long-press "open in background". */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabsTest {

    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private TabManager newTabs() {
        return new TabManager(activity, container, null, null, url -> { }, null, null);
    }

    /** What the WebView reports when a new tab's home page is up: the queued link then loads. */
    private static void homePageFinished(CustomWebView tab) {
        tab.onPageFinished(tab, "file:///android_asset/home/home_page.html");
    }

    /** B20: "open in background" adds a tab behind the page being read; the visible tab stays. */
    @Test
    public void linkOpensInBackgroundTab() {
        TabManager tabs = newTabs();
        tabs.loadUrlInNewOrCurrent("http://127.0.0.1:1/a.html", false);
        CustomWebView reading = tabs.getCurrentTab();
        int before = tabs.getTabCount();

        Bundle data = new Bundle();
        data.putString("url", "http://127.0.0.1:1/b.html");
        new LongClickHandler(tabs).openLinkInBackground(data, null, tabs, true);

        assertEquals(before + 1, tabs.getTabCount());
        assertSame(reading, tabs.getCurrentTab());
    }

    /** B02: open tabs are saved and come back in a new tab manager (next start of the browser). */
    @Test
    public void tabsAreRestoredOnNextStart() {
        ConfigManager.getInstance().putBoolean("prisario_restore_trace_web", true);
        TabManager tabs = newTabs();
        tabs.loadUrlInNewOrCurrent("http://127.0.0.1:1/a.html", false);
        homePageFinished(tabs.getCurrentTab());
        tabs.loadUrlInNewOrCurrent("http://127.0.0.1:1/b.html", true);
        homePageFinished(tabs.getCurrentTab());
        int open = tabs.getTabCount();
        tabs.persistTabs();

        container.removeAllViews();
        TabManager restored = newTabs();
        assertEquals(open, restored.getTabCount());
    }
}
