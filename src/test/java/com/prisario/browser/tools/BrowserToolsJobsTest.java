/*
 * Robolectric tests of the browser's tools: offline page saving, search suggestions and history,
 * voice search, image download, menu page tools, night mode and language. setUp gives each test
 * fresh state. It nulls every static self-typed field of the listed singleton classes, turns
 * secret mode off and starts a loopback HttpServer. That server answers /suggest paths with a JSON
 * suggestion list and any other path with "PNGDATA " followed by the path. Shared helpers tap past
 * the click debounce, poll the main looper, lay views out at 1080×1920 and fake a finished page
 * load, since Robolectric has no web engine. The ArchivingWebView shadow turns saveWebArchive into
 * a plain fetch of the page's address.
 */
package com.prisario.browser.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.DownloadFile;
import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.DownloadOfflinePageActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.OfflineWebActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.SelectDownloadActivity;
import com.prisario.browser.activity.SettingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapter3.PageListAdapter;
import app.bookmark3.DownloadOfflineFragment;
import app.browser.storage.BrowserDatabase;
import app.browser.ui.WebViewManager;
import app.browser.util.AppPreferences;
import app.download2.DownloadQuery;
import app.storage2.ConfigManager;
import browser.webview.AppSettings;
import download.DownloadDatabase;
import download.DownloadItem;
import theme.ThemeManager;
import util.AppContext;

/** Browser tools: save a page for offline reading, search with suggestions and history, voice search, page images, menu page tools, night toggle and schedule, language. */
@RunWith(RobolectricTestRunner.class)
public class BrowserToolsJobsTest {

    /**
     * Each class named here is loaded with Class.forName in setUp; a name that does not resolve
     * throws ClassNotFoundException and fails every test. The two BrowserDatabase entries are
     * distinct classes in different packages.
     */
    private static final String[] SINGLETONS = {
            "app.storage2.BrowserDatabase", "app.browser.storage.BrowserDatabase", "app.browser.util.AppPreferences",
            "app.storage2.ConfigManager", "browser.webview.AppSettings", "app.bookmark4.BookmarkManager",
            "storage.StoragePolicy", "filesystem.StorageManager2", "download.DownloadDatabase",
            "download.DownloadController", "app.download2.DownloadManager"};

    /**
     * Created and started in setUp and stopped in tearDown, so each test gets its own server and
     * port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        // Only static fields whose declared type is exactly the class itself are nulled. A field
        // typed as a superclass or an interface is left alone, so state a previous test kept in
        // such a field survives.
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    // The field is static, so the receiver argument is null.
                    field.set(null, null);
                }
            }
        }
        // Every test starts with secret mode switched off.
        AppSettings.getInstance().setSecretMode(false);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context "/" is the prefix of every path, so this one handler answers all requests.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // For example, "/suggest?q=ca" has the path "/suggest" and gets
            // ["ca",["cats","cars"]], the query followed by two suggestions; "/img/b.png" gets
            // "PNGDATA /img/b.png".
            byte[] body = (path.startsWith("/suggest") ? "[\"ca\",[\"cats\",\"cars\"]]" : "PNGDATA " + path)
                    .getBytes(StandardCharsets.UTF_8);
            // The UTF-8 byte length is sent as Content-Length, matching the bytes written below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Taps as a user: the app drops taps closer than 500 ms to the last one. */
    private static void tap(View view) throws Exception {
        // The debounce time is a static long field, read and reset by reflection. Setting it to 0
        // makes the current time look far from the last tap.
        Field last = Class.forName("util.ClickUtils").getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
        // Runs the work the click posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s. It returns quietly when time runs out, so every
        // caller asserts the condition itself afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs tasks posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // Exact 1080×1920 specs give lists a size, so their rows are bound as child views; the
        // tests read those rows through getChildCount and getChildAt.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static ActivityController<MainActivity> startMain(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // start-up posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric has no web engine: report the home page of the tab as loaded, as the engine would.
        CustomWebView tab = WebViewManager.getInstance().getActiveView();
        // Calls the tab's own WebViewClient with the tab's current URL, so the app's page-finished
        // logic runs.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String currentUrl() {
        return WebViewManager.getInstance().getActiveView().getUrl();
    }

    private static List<String> searchHistory() {
        // Reads from app.browser.storage.BrowserDatabase; the visited-page history at 733 comes
        // from the other class, app.storage2.BrowserDatabase.
        return BrowserDatabase.getInstance().getSearchHistoryUrls();
    }

    /** Typing shows the server's suggestions; tapping one searches it with the chosen engine and keeps it in the history. */
    @Test
    public void suggestionTapSearchesWithChosenEngine() throws Exception {
        // %s marks where the typed text goes; the server answers any /suggest path with the same
        // two suggestions.
        ConfigManager.getInstance().putString("prisario_suggest_url", local("/suggest?q=%s"));
        ConfigManager.getInstance().putInt("prisario_search_engine", 2);
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        tap(main.findViewById(R.id.search_engine_row));
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();

        ((EditText) search.findViewById(R.id.search_input)).setText("ca");
        RecyclerView list = search.findViewById(R.id.suggestion_list);
        // Waits until both served suggestions are in the adapter.
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        layout(list);
        View cats = null;
        // Rows without an R.id.title view are skipped; if several rows are titled "cats", the last
        // one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && "cats".contentEquals(title.getText())) {
                cats = list.getChildAt(i);
            }
        }
        assertNotNull(cats);
        tap(cats);
        // The history is written asynchronously, so the test waits until an entry appears before
        // checking the URL and history.
        waitFor(() -> !searchHistory().isEmpty());

        assertEquals("https://www.bing.com/search?q=cats", currentUrl());
        assertEquals(Arrays.asList("cats"), searchHistory());
        assertTrue(search.isFinishing());
    }

    /**
     * Lays the list out first so its rows exist as children, then returns the first row whose
     * title matches, or null.
     */
    private static View rowWithTitle(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && text.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * After a search the search screen reopens with it in the history, where it can be deleted; typed text lists
     * the matching visited page.
     */
    @Test
    public void searchScreenReopensWithHistoryAndMatchesVisitedPage() throws Exception {
        BrowserLaunch.freshProcess();
        ConfigManager.getInstance().putString("prisario_suggest_url", local("/suggest?q=%s"));
        ActivityController<MainActivity> controller = BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.search_engine_row));
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) first.findViewById(R.id.search_input)).setText("cats");
        // Submits the typed "cats" as a search, which puts it in the search history.
        tap(first.findViewById(R.id.search_icon));
        waitFor(() -> !searchHistory().isEmpty());

        String page = local("/recipes.html");
        // An ACTION_VIEW intent delivered to the running activity opens the local page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        CustomWebView tab = WebViewManager.getInstance().getActiveView();
        // Reports the title "Recipes" through the tab's WebChromeClient, as the engine would; the
        // visit then reaches the user history, which the next line waits for.
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Recipes");
        waitFor(() -> !app.storage2.BrowserDatabase.getInstance().getUserHistory().isEmpty());

        tap(main.findViewById(R.id.search_engine_row));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup labels = search.findViewById(R.id.label_view);
        waitFor(() -> labels.getChildCount() > 0);
        // The single label is the earlier "cats" search.
        assertEquals(1, labels.getChildCount());
        // A long press puts the labels into edit mode; the label's delete mark removes the search.
        labels.getChildAt(0).findViewById(R.id.content).performLongClick();
        // With edit mode on, the label's image acts as the delete mark.
        tap(labels.getChildAt(0).findViewById(R.id.label_image));
        waitFor(() -> searchHistory().isEmpty());
        assertTrue(searchHistory().isEmpty());

        ((EditText) search.findViewById(R.id.search_input)).setText("reci");
        RecyclerView list = search.findViewById(R.id.suggestion_list);
        waitFor(() -> rowWithTitle(list, "Recipes") != null);
        tap(rowWithTitle(list, "Recipes"));
        assertEquals(page, currentUrl());
        assertTrue(search.isFinishing());
    }

    /** The widget's mic action opens the search screen, which asks for speech; the first match is searched. */
    @Test
    public void voiceResultIsSearched() throws Exception {
        // The assertion at 773 ties engine index 3 to DuckDuckGo.
        ConfigManager.getInstance().putInt("prisario_search_engine", 3);
        ActivityController<MainActivity> main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The widget's action reaches the running activity through newIntent, as a widget tap
        // would.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent toSearch = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        ShadowActivity.IntentForResult speech = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Two candidates are offered. Only the first, "weather today", is searched, with its space
        // encoded as "+" in the URL.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("weather today", "whether today")));
        shadowOf(search).receiveResult(speech.intent, Activity.RESULT_OK, heard);
        waitFor(() -> !searchHistory().isEmpty());

        assertEquals("https://duckduckgo.com/?q=weather+today", currentUrl());
        assertEquals(Arrays.asList("weather today"), searchHistory());
    }

    /** Of the page's images only the picked one is downloaded, through the Download button shown under the grid. */
    @Test
    public void pickedImageIsDownloaded() throws Exception {
        // Grants WRITE_EXTERNAL_STORAGE to the application through Robolectric's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<DownloadFile> images = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            // The ids run 1 and 2, from images.size() + 1.
            DownloadFile file = new DownloadFile(images.size() + 1);
            file.setUrl(local("/img/" + name));
            file.setFileName(name);
            file.setMediaType("image/png");
            images.add(file);
        }
        SelectDownloadActivity select = Robolectric.buildActivity(SelectDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectDownloadActivity.class)
                        .putParcelableArrayListExtra("key_download_image_list", images)).setup().get();
        RecyclerView grid = select.findViewById(R.id.forecastList);
        layout(select.getWindow().getDecorView());
        // One cell for each of the two images, once the screen is laid out.
        assertEquals(2, grid.getChildCount());
        // Picks only the second cell, b.png.
        tap(grid.getChildAt(1));
        View download = select.findViewById(R.id.downloadButton);
        assertTrue(download.isShown() && download.getHeight() > 0);
        tap(download);
        assertTrue(select.isFinishing());

        // The download runs off the main thread, so this loop really sleeps: up to 100 rounds of
        // 100 ms, about 10 s.
        List<DownloadItem> done = DownloadQuery.listFinishedByDate(true);
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            done = DownloadQuery.listFinishedByDate(true);
        }
        assertEquals(1, done.size());
        // Only b.png was fetched, so the single finished row holds its URL.
        assertEquals(local("/img/b.png"), done.get(0).url);
    }

    /**
     * Opens the menu afresh on every call and returns the item with the given id from the dialog
     * tagged "BrowserMenuDialog".
     */
    private static View menuItem(MainActivity main, int id) throws Exception {
        tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        assertNotNull(menu);
        return menu.getView().findViewById(id);
    }

    /**
     * From the launcher: on a page the menu shares its address, translates it, switches the open tab to desktop and
     * no-image modes (with the toast of the new mode), and turns full screen on and off again.
     */
    @Test
    public void menuPageTools() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        String page = local("/page.html");
        WebViewManager.getInstance().loadUrl(page);
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView tab = WebViewManager.getInstance().getActiveView();

        tap(menuItem(main, R.id.main_text_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose EXTRA_TEXT is the page address.
        assertEquals(page, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        tap(menuItem(main, R.id.main_text_desktop));
        // Desktop mode stores agent 1 and puts a user agent containing "Windows" on the open tab.
        assertEquals(1, ConfigManager.getInstance().getInt("prisario_web_view_agent", 0));
        assertTrue(tab.getSettings().getUserAgentString().contains("Windows"));
        tap(menuItem(main, R.id.main_text_loadpic));
        // The load-images item switches image loading off, both in the config and in the tab's
        // settings.
        assertFalse(ConfigManager.getInstance().isImageLoad());
        assertFalse(tab.getSettings().getLoadsImagesAutomatically());
        assertEquals(main.getString(R.string.text_load_image_lite), ShadowToast.getTextOfLatestToast());

        tap(menuItem(main, R.id.main_text_fullscreen));
        // A bit test: a nonzero result means FLAG_FULLSCREEN is set; the second tap must clear the
        // bit again.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        tap(menuItem(main, R.id.main_text_fullscreen));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tap(menuItem(main, R.id.main_text_offline));
        assertTrue(currentUrl(), currentUrl().startsWith("https://translate.google.com/translate?u=" + Uri.encode(page) + "&langpair=auto|"));
    }

    /** Robolectric has no web engine: a saved web archive holds the page fetched from its address. */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        /**
         * Replaces the web engine's method inside Robolectric; the saved file holds exactly the
         * bytes the server returns for the tab's URL.
         */
        @Implementation
        protected void saveWebArchive(String filename) {
            try (InputStream in = new URL(getUrl()).openStream()) {
                // Files.copy without options throws if the target already exists; like any failure
                // here, that becomes an AssertionError, which fails the test.
                Files.copy(in, new File(filename).toPath());
            } catch (Exception e) {
                // Wrapping in AssertionError turns a failed fetch or write into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** "save web" in the menu saves the open page, and the saved-pages list shows it. */
    @Test
    @Config(shadows = ArchivingWebView.class)
    public void savedPageIsListed() throws Exception {
        ActivityController<MainActivity> controller = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = controller.get();
        WebViewManager.getInstance().loadUrl(local("/page.html"));
        shadowOf(Looper.getMainLooper()).idle();

        // Saves the open page through the ArchivingWebView shadow declared on this test.
        tap(menuItem(main, R.id.main_text_save_web));

        DownloadOfflinePageActivity saved = Robolectric.buildActivity(DownloadOfflinePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadOfflinePageActivity.class).putExtra("page_index", 1)).setup().get();
        androidx.viewpager.widget.ViewPager pager = saved.findViewById(R.id.view_pager);
        layout(saved.getWindow().getDecorView());
        RecyclerView list = pager.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, pager.getCurrentItem());
        File page = ((app.adapter3.PageListAdapter) list.getAdapter()).getFiles().get(0);
        assertEquals("127.0.0.1:" + server.getAddress().getPort() + ".mht", page.getName());
        // The archive holds the server's answer for "/page.html".
        assertEquals("PNGDATA /page.html", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }

    /** Stores a finished download of the local server's file name, with no type. */
    private void storeFinishedDownload(String name) {
        DownloadItem item = new DownloadItem();
        item.url = local("/" + name);
        // The tag is the URL with "_1" appended.
        item.tag = item.url + "_1";
        item.fileName = name;
        item.filePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
        // FINISH status with fraction 1f marks the download as complete; mediaType is never set,
        // which is the case the next test needs.
        item.status = DownloadItem.FINISH;
        item.fraction = 1f;
        // replace writes the row into the download database.
        DownloadDatabase.getInstance().replace(item);
    }

    /** The downloads page lists a finished download whose type was never stored. */
    @Test
    public void downloadsPageListsFinishedDownloadWithoutType() throws Exception {
        storeFinishedDownload("a.pdf");

        DownloadOfflinePageActivity saved = Robolectric.buildActivity(DownloadOfflinePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadOfflinePageActivity.class)).setup().get();
        DownloadOfflineFragment downloads = null;
        // The last DownloadOfflineFragment found is kept; it is copied into the final local below
        // so the lambda can read it.
        for (Fragment fragment : saved.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadOfflineFragment) {
                downloads = (DownloadOfflineFragment) fragment;
            }
        }
        DownloadOfflineFragment page = downloads;
        waitFor(() -> page.getAdapterItemCount() > 0);
        assertTrue(page.getAdapterItemCount() > 0);
    }

    /** After the screen is recreated (a rotation), "Select" in the more menu puts the shown downloads page in edit mode. */
    @Test
    public void selectFromMoreMenuAfterRecreate() throws Exception {
        storeFinishedDownload("b.pdf");
        ActivityController<DownloadOfflinePageActivity> controller = Robolectric.buildActivity(DownloadOfflinePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadOfflinePageActivity.class)).setup();
        // recreate destroys and rebuilds the activity, as a rotation does; the fragment is looked
        // up again afterwards.
        controller.recreate();
        DownloadOfflinePageActivity saved = controller.get();
        layout(saved.getWindow().getDecorView());
        DownloadOfflineFragment shown = null;
        for (Fragment fragment : saved.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadOfflineFragment) {
                shown = (DownloadOfflineFragment) fragment;
            }
        }
        DownloadOfflineFragment page = shown;
        waitFor(() -> page.getAdapterItemCount() > 0);
        androidx.viewpager.widget.ViewPager pager = saved.findViewById(R.id.view_pager);
        // Moves to page 1 and back to 0 without animation, so the downloads page is the one shown
        // when the more menu opens.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.imgMore).getVisibility());
        tap(saved.findViewById(R.id.imgMore));
        // Popups are added through the WindowManager; the last view in its list is the newest one,
        // the more menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(saved.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ArrayList<View> rows = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches rows whose text contains the "Select" string, ignoring
        // case.
        windows.get(windows.size() - 1).findViewsWithText(rows, saved.getString(R.string.prisario_select), View.FIND_VIEWS_WITH_TEXT);
        tap(rows.get(0));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.tvCancel).getVisibility());
    }

    /** From the launcher: a saved page's row menu "Copy address" puts the saved page's address on the clipboard. */
    @Test
    @Config(shadows = ArchivingWebView.class)
    public void savedPageRowMenuCopiesAddress() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        WebViewManager.getInstance().loadUrl(local("/page.html"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(menuItem(main, R.id.main_text_save_web));
        // After the page is saved, the menu's saved-pages item opens the list screen, read below
        // from the next started intent.
        tap(menuItem(main, R.id.main_text_saved));
        OfflineWebActivity saved = Robolectric.buildActivity(OfflineWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = saved.findViewById(R.id.faq_listview);
        // Exactly one page was saved above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layout(saved.getWindow().getDecorView());
        File page = ((PageListAdapter) list.getAdapter()).getFiles().get(0);

        // Opens the row's own menu; it is read from the newest window, as in the test above.
        tap(list.getChildAt(0).findViewById(R.id.app_menu_btn));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(saved.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ArrayList<View> rows = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(rows, "Copy address", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        tap(rows.get(0));
        ClipboardManager clipboard = (ClipboardManager) saved.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Uri.fromFile(page).toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** From the launcher: the menu's night toggle shows the day/night overlay with its animation and switches the theme. */
    @Test
    public void menuNightToggleSwitchesTheme() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        // The state read before the toggle, so the check works whichever mode the process starts
        // in.
        boolean night = ThemeManager.getInstance().loadNightMode();
        tap(menuItem(main, R.id.main_img_night));
        assertEquals(!night, ThemeManager.getInstance().loadNightMode());

        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        LottieAnimationView animation = null;
        // Searches every window for the overlay's animation view; the last match is kept.
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.animationView) instanceof LottieAnimationView) {
                animation = view.findViewById(R.id.animationView);
            }
        }
        assertNotNull(animation);
        final LottieAnimationView shown = animation;
        // The Lottie composition loads asynchronously, so the test waits for it.
        waitFor(() -> shown.getComposition() != null);
        assertNotNull(shown.getComposition());
    }

    /** The scheduled night mode is switched on with its start time, and the page transparency is stored. */
    @Test
    public void nightScheduleAndTransparencyAreStored() throws Exception {
        NightModeActivity night = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        SwitchCompat schedule = night.findViewById(R.id.night_mode_switch);
        // Marks the switch pressed, as a finger would, before the click.
        schedule.setPressed(true);
        schedule.performClick();
        assertTrue(AppPreferences.getInstance().isAutoNightOnOff());
        assertEquals(View.VISIBLE, night.findViewById(R.id.layout_time_range).getVisibility());

        tap(night.findViewById(R.id.start_time_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.hour_picker)).setValue(21);
        ((NumberPicker) picker.findViewById(R.id.minute_picker)).setValue(30);
        tap(picker.findViewById(R.id.dialog_builder_positive));
        // The start time is stored in minutes after midnight: 21 × 60 + 30 = 1290.
        assertEquals(21 * 60 + 30, AppPreferences.getInstance().getNightOnTime());

        tap(night.findViewById(R.id.transparency_set));
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb)).setProgress(40);
        assertEquals(40, ConfigManager.getInstance().getTransparency());
        night.finish();
        // Finishing the screen leaves RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(night).getResultCode());
    }

    /** From the launcher in night mode with the page transparency at 40: the page gets a mask of that share of its full darkness. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nightMaskFollowsStoredTransparency() throws Exception {
        BrowserLaunch.freshProcess();
        // Stored before launch, so the main screen starts with transparency 40.
        ConfigManager.getInstance().setTransparency(40);
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        tap(menuItem(main, R.id.main_img_night));
        assertTrue(ThemeManager.getInstance().loadNightMode());
        CustomWebView page = WebViewManager.getInstance().getActiveView();
        // With the background removed, only the night mask is drawn onto the transparent bitmap,
        // so the pixel's alpha is the mask's.
        page.setBackground(null);
        Bitmap drawn = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        // 0x99 is 153, and 153 × 40 / 100 = 6120 / 100 = 61 in integer arithmetic; the delta of 1
        // accepts 60 to 62.
        assertEquals(0x99 * 40 / 100, Color.alpha(drawn.getPixel(1, 1)), 1);
    }

    /** On a French device the setting "switch English" puts the app into English at once. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void switchEnglishAppliesLocale() throws Exception {
        // The fr-rFR qualifier starts the device in French.
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat english = settings.findViewById(R.id.settings_screenshot_switch);
        english.setPressed(true);
        english.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.getInstance().isSwitchEnglish());
        // The application's own configuration switches to English, not just the settings screen.
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The next screen opens in English too.
        Activity next = Robolectric.buildActivity(com.prisario.browser.activity.HistoryActivity.class).setup().get();
        assertEquals("en", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
