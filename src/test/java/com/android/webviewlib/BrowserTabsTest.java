package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;

import app.browser.ui.WebViewManager;
import app.download3.ImageDownloader;
import browser.webview.FlipViewIds;

import app.storage2.ConfigManager;
import util.AppContext;

/** The tab stack of the browser (TabManager) and the long-press menus of links and images. */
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

    /** "open in background" adds a tab behind the page being read; the visible tab stays. */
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

    /** A long press on a page: the engine answers the tab's href request with the node's address, as Robolectric has no engine. */
    @SuppressWarnings("unchecked")
    private static ListView longPress(CustomWebView tab, int type, String url) throws Exception {
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        tab.performLongClick();
        Field tabsField = WebViewManager.class.getDeclaredField("webViewRef");
        tabsField.setAccessible(true);
        TabManager tabs = ((WeakReference<TabManager>) tabsField.get(WebViewManager.getInstance())).get();
        Field handlerField = TabManager.class.getDeclaredField("longClickHandler");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(tabs);
        Message answer = handler.obtainMessage(type, tab.getHitTestResult());
        answer.getData().putString("url", url);
        handler.dispatchMessage(answer);
        shadowOf(Looper.getMainLooper()).idle();
        return findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void choose(ListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * From the launcher: "Open in background" on a link adds one tab behind the page; "Open link" shows the link in a
     * new tab; "Open image" shows the image once the new tab's home page is up, with the home panel hidden.
     */
    @Test
    public void contextMenuOpensLinksAndImages() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        CustomWebView reading = WebViewManager.getInstance().getActiveView();
        String link = "http://127.0.0.1:1/b.html";
        int before = WebViewManager.getInstance().getWebViewCount();

        choose(longPress(reading, WebView.HitTestResult.SRC_ANCHOR_TYPE, link), 1);
        assertEquals(before + 1, WebViewManager.getInstance().getWebViewCount());
        assertSame(reading, WebViewManager.getInstance().getActiveView());

        choose(longPress(reading, WebView.HitTestResult.SRC_ANCHOR_TYPE, link), 0);
        assertEquals(before + 2, WebViewManager.getInstance().getWebViewCount());
        CustomWebView opened = WebViewManager.getInstance().getActiveView();
        homePageFinished(opened);
        assertEquals(link, opened.getUrl());

        String image = "http://127.0.0.1:1/cat.png";
        choose(longPress(opened, WebView.HitTestResult.IMAGE_TYPE, image), 0);
        CustomWebView imageTab = WebViewManager.getInstance().getActiveView();
        homePageFinished(imageTab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(image, imageTab.getUrl());
        assertEquals(View.GONE, main.findViewById(R.id.homeContainer).getVisibility());
    }

    /** From the launcher: "save image" on a page's image offers to download it under the image's own name. */
    @Test
    public void savedImageKeepsItsName() throws Exception {
        BrowserLaunch.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        CustomWebView page = WebViewManager.getInstance().getActiveView();

        choose(longPress(page, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/img/cat.png"), 1);
        TextView name = ShadowDialog.getLatestDialog().findViewById(FlipViewIds.fileName);
        assertEquals("cat.png", name.getText().toString());
    }

    /** "save image" on an image whose address has a capital extension and a query offers it under its own name too. */
    @Test
    public void savedImageWithCapitalExtensionKeepsItsName() throws Exception {
        BrowserLaunch.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        CustomWebView page = WebViewManager.getInstance().getActiveView();

        choose(longPress(page, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/img/cat.JPG?w=600"), 1);
        TextView name = ShadowDialog.getLatestDialog().findViewById(FlipViewIds.fileName);
        assertEquals("cat.JPG", name.getText().toString());
    }

    /** An inline (data:) image fetched for sharing is whole in its file when the download reports success. */
    @Test
    public void inlineImageIsWrittenBeforeSuccessIsReported() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ShareTmpImage.jpg");
        long[] seen = {-1};
        new ImageDownloader("data:image/png;base64,iVBORw0KGgo=", file.getPath(), result -> seen[0] = file.length()).run();
        assertEquals(8, seen[0]);
    }

    /** Open tabs are saved and come back in a new tab manager (next start of the browser). */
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
