package com.prisario.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MoreHomePageItemsActivity;
import com.prisario.browser.activity.TabManagerActivity;
import com.prisario.browser.activity.WelcomeActivity;
import com.prisario.browser.activity.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.browser.storage.BrowserDatabase;
import app.browser.ui.HomePageConfig;
import app.browser.ui.WebViewManager;
import app.storage2.ConfigManager;
import browser.webview.AppSettings;
import util.AppContext;

/** The browser's main screen and how it is reached: browse, shortcuts, incognito, home page, tab manager. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMainScreenTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.startedApp();
        AppSettings.getInstance().setSecretMode(false);
    }

    private static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String startedClass(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A link from another app loads; a bottom-bar tap keeps the page, the bar shows progress, Back goes back, the toolbar's Forward and Back too. */
    @Test
    public void backGoesBackInTab() throws Exception {
        HttpServer server = BrowserLaunch.pageServer();
        try {
            String first = "http://127.0.0.1:" + server.getAddress().getPort() + "/first.html";
            String second = "http://127.0.0.1:" + server.getAddress().getPort() + "/second.html";
            BrowserLaunch.freshProcess();
            MainActivity main = BrowserLaunch.mainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(first))).get();
            CustomWebView tab = WebViewManager.getInstance().getActiveView();
            assertEquals(first, tab.getUrl());
            // A link on the page: the engine loads it in the same tab, keeps both in the tab's
            // history (Robolectric's WebView keeps none of its own) and reports progress.
            shadowOf(tab).pushEntryToHistory(first);
            tab.loadUrl(second);
            shadowOf(tab).pushEntryToHistory(second);
            shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 40);
            assertFalse(main.progressBar.isIndeterminate());
            assertEquals(40, main.progressBar.getProgress());

            BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
            assertFalse(shadowOf(tab).wasDestroyCalled());
            assertSame(tab, WebViewManager.getInstance().getActiveView());
            assertNotNull(tab.getParent());

            main.onBackPressed();
            assertEquals(1, shadowOf(tab).getGoBackInvocations());
            assertEquals(first, tab.getOriginalUrl());
            // The toolbar's Forward and Back cells (the words beside the arrows) step the tab forward and back.
            ViewGroup toolbar = main.findViewById(R.id.main_toolbar_layout);
            BrowserLaunch.tap(toolbar.getChildAt(1));
            assertEquals(1, shadowOf(tab).getGoForwardInvocations());
            BrowserLaunch.tap(toolbar.getChildAt(0));
            assertEquals(2, shadowOf(tab).getGoBackInvocations());
        } finally {
            server.stop(0);
        }
    }

    /** The "bookmarks" launcher shortcut goes through the splash to the main screen, which opens the bookmarks. */
    @Test
    public void bookmarkShortcutOpensBookmarks() {
        AppContext.getInstance().setInitialized(false);
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .setAction("com.prisario.music.ACTION_BOOKMARK").putExtra("HideEnterAd", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shortcut).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("com.prisario.music.ACTION_BOOKMARK", toMain.getAction());
        assertTrue(AppContext.getInstance().isInitialized());

        MainActivity main = startMain(toMain).get();
        assertEquals(BookmarkActivity.class.getName(), startedClass(main));
    }

    /** The "incognito tab" shortcut goes through the splash to a new private tab in front; its pages leave no history. */
    @Test
    public void secretTabShortcutBrowsesWithoutHistory() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> main = BrowserLaunch.mainScreen(new Intent(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class).setAction("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        assertEquals(2, WebViewManager.getInstance().getWebViewCount());
        CustomWebView tab = WebViewManager.getInstance().getActiveView();
        assertTrue(tab.isTracelessMode());
        assertTrue(AppSettings.getInstance().isTracelessMode());

        String page = "http://127.0.0.1:1/secret.html";
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Secret");
        // The history is written off the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, tab.getUrl());
        assertTrue(app.storage2.BrowserDatabase.getInstance().getUserHistory().isEmpty());
    }

    /** The bottom bar's home button (the bar stands under pages in private mode) brings the home page back. */
    @Test
    public void homeButtonLeavesPage() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/page.html"))).get();
        assertFalse(WebViewManager.getInstance().isHomePageShowing());

        BrowserLaunch.tap(main.findViewById(R.id.home));
        assertTrue(WebViewManager.getInstance().isHomePageShowing());
    }

    /** A page's star is off; tapped, its dialog (filled in from the page, Save inside its window) saves the page and the star turns on. */
    @Test
    public void starSavesPageAsBookmark() throws Exception {
        BrowserLaunch.freshProcess();
        String page = "http://127.0.0.1:1/saved.html";
        ActivityController<MainActivity> main = BrowserLaunch.mainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        View star = main.get().findViewById(R.id.home_favorite_button);
        assertFalse(star.isSelected());

        BrowserLaunch.tap(star);
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(app.dialogs.BookmarkDialogHelper.class.getSimpleName());
        for (int i = 0; i < 100 && dialog.getDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A finger on Save: the touch goes to the dialog's window at the button's centre.
        BrowserLaunch.tapInWindow(dialog.getDialog().getWindow().getDecorView(), dialog.getDialog().findViewById(R.id.add_bookmark_next));
        // The row is written off the main thread; the star follows 250 ms after.
        for (int i = 0; i < 100 && !star.isSelected(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(star.isSelected());
        assertEquals(1, app.storage2.BrowserDatabase.getInstance().getBookmarksByUrl(page).size());
        main.destroy();
    }

    /** The menu's private-mode item shows a private tab and the mode stays on once the tab count is refreshed. */
    @Test
    public void menuPrivateModeStaysOn() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        BrowserLaunch.tap(menu.getView().findViewById(R.id.main_text_privateMode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(AppSettings.getInstance().isPrivateMode());
        assertTrue(WebViewManager.getInstance().getActiveView().isTracelessMode());
    }

    /** The main menu as the bottom bar's menu button opens it, laid out in its window. */
    private static View openMenu(MainActivity main) throws Exception {
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        ShellTestSupport.layout(menu.getDialog().getWindow().getDecorView());
        return menu.getView();
    }

    /**
     * On a page: every item of the menu shows, sized, with its label; "No images" turns no-image mode on and the
     * menu shows the item selected when it opens again.
     */
    @Test
    public void menuItemsShowAndNoImagesSelected() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/page.html"))).get();
        View menu = openMenu(main);
        int[] items = {R.id.main_text_privateMode, R.id.main_img_night, R.id.main_text_history, R.id.main_img_download,
                R.id.main_text_saved, R.id.main_text_theme, R.id.main_text_desktop, R.id.main_text_loadpic, R.id.main_text_download,
                R.id.main_text_offline, R.id.main_text_fullscreen, R.id.main_text_save_pic, R.id.main_text_save_web,
                R.id.main_text_share, R.id.main_text_setting, R.id.main_text_clearData, R.id.main_img_download2};
        for (int id : items) {
            View item = menu.findViewById(id);
            assertTrue(item.isShown() && item.getWidth() > 0 && item.getHeight() > 0);
            ArrayList<TextView> labels = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) item).getChildCount(); i++) {
                if (((ViewGroup) item).getChildAt(i) instanceof TextView) {
                    labels.add((TextView) ((ViewGroup) item).getChildAt(i));
                }
            }
            assertTrue(labels.get(0).getText().length() > 0 && labels.get(0).getHeight() > 0);
        }
        assertFalse(menu.findViewById(R.id.main_text_loadpic).isSelected());

        BrowserLaunch.tap(menu.findViewById(R.id.main_text_loadpic));
        assertFalse(ConfigManager.getInstance().isImageLoad());
        assertTrue(openMenu(main).findViewById(R.id.main_text_loadpic).isSelected());
    }

    /**
     * From the launcher the home grid lists the stored sites and a "more" tile; "more" lists the suggested
     * sites of the bundled config and adds a site typed without a scheme, which then opens from the grid.
     */
    @Test
    public void homeGridAddsAndOpensSite() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        RecyclerView grid = main.findViewById(R.id.home_item_recycler_view);
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        int stored = BrowserDatabase.getInstance().getHomePageCount();
        assertEquals(stored + 1, grid.getAdapter().getItemCount());
        ShellTestSupport.layout(grid);

        BrowserLaunch.tap(grid.getChildAt(grid.getChildCount() - 1));
        Intent toMore = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreHomePageItemsActivity.class.getName(), toMore.getComponent().getClassName());
        MoreHomePageItemsActivity more = Robolectric.buildActivity(MoreHomePageItemsActivity.class, toMore).setup().get();
        RecyclerView suggested = more.findViewById(R.id.recycler_view);
        ShellTestSupport.waitFor(() -> suggested.getAdapter().getItemCount() > 0);
        assertEquals(HomePageConfig.getInstance().getItems().size(), suggested.getAdapter().getItemCount());
        assertTrue(HomePageConfig.getInstance().getItems().size() > 4);

        BrowserLaunch.tap(more.findViewById(R.id.btn_add_site));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_site_title)).setText("Mine");
        ((EditText) dialog.findViewById(R.id.add_site_url)).setText("127.0.0.1:1/mine.html");
        dialog.findViewById(R.id.dialog_builder_positive).performClick();
        ShellTestSupport.waitFor(more::isFinishing);
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == stored + 2);
        ShellTestSupport.layout(grid);

        BrowserLaunch.tap(grid.getChildAt(stored));
        assertEquals("http://127.0.0.1:1/mine.html", WebViewManager.getInstance().getActiveView().getUrl());
    }

    /** The search header of the home page opens the search screen. */
    @Test
    public void homeSearchHeaderOpensSearch() {
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        main.findViewById(R.id.search_engine_row).performClick();
        assertEquals(SearchActivity.class.getName(), startedClass(main));
    }

    /** The tab-count button opens the tab manager; closing a tab there releases it from the browser. */
    @Test
    public void tabManagerClosesTab() {
        ActivityController<MainActivity> main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WebViewManager.getInstance().createTab(false);
        shadowOf(Looper.getMainLooper()).idle();
        int open = WebViewManager.getInstance().getWebViewCount();
        assertTrue(open >= 2);
        // The tab list shows a snapshot of the home page header, which needs a laid-out header (as after showing it).
        View header = main.get().findViewById(R.id.header_area);
        header.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 1080, 400);

        main.get().findViewById(R.id.show_window_main).performClick();
        Intent toTabs = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TabManagerActivity.class.getName(), toTabs.getComponent().getClassName());

        TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, toTabs).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tabs.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(open, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.tab_picture_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(open - 1, WebViewManager.getInstance().getWebViewCount());
        assertEquals(open - 1, list.getAdapter().getItemCount());

        // The bottom bar shows back, close all, the new-tab button with the count, layout and more, each with its word;
        // close all asks first, then closes the list.
        ShellTestSupport.layout(tabs.getWindow().getDecorView());
        for (int id : new int[]{R.id.iv_back, R.id.iv_close, R.id.iv_tab_mode, R.id.iv_menu}) {
            ImageView button = tabs.findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getDrawable() != null);
            TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
            assertTrue(word.isShown() && word.getText().length() > 0);
        }
        assertTrue(tabs.findViewById(R.id.tv_tab_count).isShown());
        tabs.findViewById(R.id.iv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        assertTrue(tabs.isFinishing());
    }

    /** With a tab added, the tab manager's "Layout" button switches the grid to the list, stored for next time. */
    @Test
    public void tabManagerLayoutSwitchesToList() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> main = BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        WebViewManager.getInstance().createTab(false);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserLaunch.tap(main.get().findViewById(R.id.show_window_main));
        ActivityController<TabManagerActivity> tabs = Robolectric.buildActivity(TabManagerActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tabs.get().findViewById(R.id.recyclerview);
        assertTrue(list.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager);

        BrowserLaunch.tap(tabs.get().findViewById(R.id.iv_tab_mode));
        assertEquals(0, app.browser.util.AppPreferences.getInstance().getInt("key_tab_view_as", 2));
        assertFalse(list.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager);
        assertTrue(list.isShown() && !tabs.get().findViewById(R.id.deck_view).isShown());
        assertEquals(WebViewManager.getInstance().getWebViewCount(), list.getAdapter().getItemCount());
        tabs.destroy();
        main.destroy();
    }

    /** The tab manager's more menu: its first row, "Night mode on", turns the private (night) mode on. */
    @Test
    public void tabManagerNightModeOnRowTurnsItOn() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> main = BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        AppSettings.getInstance().setIncognitoMode(false);
        BrowserLaunch.tap(main.get().findViewById(R.id.show_window_main));
        ActivityController<TabManagerActivity> tabs = Robolectric.buildActivity(TabManagerActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        BrowserLaunch.tap(tabs.get().findViewById(R.id.iv_menu));
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content_layout);
        assertEquals(tabs.get().getString(R.string.night_mode_on), ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
        rows.getChildAt(0).performClick();
        assertTrue(AppSettings.getInstance().isIncognitoMode());
        tabs.destroy();
        main.destroy();
    }
}
