package com.prisario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.OfflineWebActivity;
import com.prisario.browser.activity.QuickFlipSettingActivity;
import com.prisario.browser.activity.SearchActivity;
import com.lzy.okserver.model.ProgressExtra1;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.browser.util.BrowserUtils2;
import app.config.AppConfig;
import app.download2.DownloadManager;
import app.download2.DownloadQuery;
import app.storage2.ConfigManager;
import browser.webview.CookieHelper;
import browser.webview.FlipViewIds;
import browser.webview.QuickFlipController;
import download.DownloadController;
import download.DownloadDatabase;
import download.DownloadItem;
import model.WeatherData;
import resources.IconCodes;
import weather.WeatherUtils;
import util.AppContext;

/** Browser jobs whose code is in the build: quick page flip, bar notification, page settings, download list, saved pages, weather. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    /** With quick flip on in mode 2 the flip buttons appear over the page and page down/up. */
    @Test
    public void quickFlipShowsButtonsThatPage() {
        ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        ConfigManager.getInstance().putInt("prisario_quick_page_flip_index", 2);
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication());
        QuickFlipController flip = new QuickFlipController(page);
        final List<String> moves = new ArrayList<>();
        flip.setListener(new QuickFlipController.FlipListener() {
            @Override
            public void onNext() {
                moves.add("next");
            }

            @Override
            public void onPrevious() {
                moves.add("previous");
            }
        });
        flip.refresh();
        assertEquals(1, page.getChildCount());
        page.findViewById(FlipViewIds.nextButton).performClick();
        page.findViewById(FlipViewIds.previousButton).performClick();
        assertEquals("[next, previous]", moves.toString());

        // Switched off in the settings, the buttons go away on the next refresh.
        ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", false);
        flip.refresh();
        assertEquals(0, page.getChildCount());
    }

    /** From the launcher: quick flip switched on in mode 2 in its settings screen puts the flip buttons over the main screen. */
    @Test
    public void quickFlipSettingShowsButtonsOnMainScreen() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> controller = BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        MainActivity main = controller.get();
        assertNull(main.findViewById(FlipViewIds.nextButton));

        controller.pause();
        QuickFlipSettingActivity settings = Robolectric.buildActivity(QuickFlipSettingActivity.class).setup().get();
        SwitchCompat enable = settings.findViewById(R.id.quick_flip_switch);
        enable.setPressed(true);
        enable.performClick();
        // The mode row worded "Buttons on the left" shows with a size; tapped, it is the stored mode.
        View left = settings.findViewById(R.id.quick_flip_mode_two);
        View root = settings.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> worded = new ArrayList<>();
        left.findViewsWithText(worded, settings.getString(R.string.string7f120967), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(left.isShown() && left.getHeight() > 0 && worded.size() == 1);
        left.performClick();
        assertEquals(2, ConfigManager.getInstance().getInt("prisario_quick_page_flip_index", -1));
        settings.finish();
        controller.resume();
        View next = main.findViewById(FlipViewIds.nextButton);
        assertNotNull(next);
        assertNotNull(main.findViewById(FlipViewIds.previousButton));
        next.performClick();

        // Switched off again, the buttons go on the next return to the main screen.
        controller.pause();
        ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", false);
        controller.resume();
        assertNull(main.findViewById(FlipViewIds.nextButton));
    }

    /**
     * The notification switch is kept across a restart of the app; from the launcher the bar notification is then
     * posted, and tapping it opens the search screen.
     */
    @Test
    public void notificationSwitchKeptAndTapSearches() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        SwitchCompat enable = settings.findViewById(R.id.enable_switch);
        enable.setPressed(true);
        enable.performClick();
        settings.finish();

        // A new start of the app: only what was stored remains.
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> main = BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification bar = shadowOf(notifications).getNotification(1);
        assertNotNull(bar);
        // The system shows the notification's own layout.
        assertNotNull(bar.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())));

        Intent tapped = shadowOf(bar.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        main.newIntent(tapped);
        assertEquals(SearchActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The WebView settings follow the stored choices; a text size above the maximum is capped. */
    @Test
    public void pageSettingsFollowStoredChoices() {
        ConfigManager.getInstance().putBoolean("prisario_js_enable", false);
        ConfigManager.getInstance().putInt("prisario_text_size_change", 500);
        CookieHelper settings = CookieHelper.load(true);
        assertFalse(settings.isJsEnabled());
        assertTrue(settings.isIncognito());
        assertEquals(AppConfig.getInstance().getConfig().maxTextSize, settings.getTextSize());
    }

    /** Renaming a finished download renames the file and its row; an existing name is refused. */
    @Test
    public void renameDownloadRenamesFileAndRow() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The download folder lies on the internal storage root (StorageManager2 sets this prefix).
        storage.StoragePolicy.getInstance().prefix = tmp.getRoot().getAbsolutePath();
        File folder = tmp.newFolder("Download");
        File file = new File(folder, "a.pdf");
        new FileOutputStream(file).close();
        new FileOutputStream(new File(folder, "taken.pdf")).close();
        DownloadItem item = finishedDownload(file);
        DownloadDatabase.getInstance().replace(item);

        assertEquals(-1, DownloadQuery.renameTask(item, "taken.pdf"));
        assertEquals(1, DownloadQuery.renameTask(item, "b.pdf"));
        assertTrue(new File(folder, "b.pdf").exists());
        assertFalse(file.exists());
        List<DownloadItem> finished = DownloadQuery.listFinishedByDate(true);
        assertEquals(1, finished.size());
        assertEquals("b.pdf", finished.get(0).fileName);
        assertEquals(new File(folder, "b.pdf").getAbsolutePath(), finished.get(0).filePath);
    }

    /** A rename that the file system refuses (the file is gone) leaves the row's name and path as they were. */
    @Test
    public void failedRenameKeepsTheRow() throws Exception {
        BrowserLaunch.freshProcess();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        storage.StoragePolicy.getInstance().prefix = tmp.getRoot().getAbsolutePath();
        File file = new File(tmp.newFolder("Download"), "a.pdf");
        DownloadItem item = finishedDownload(file);
        DownloadDatabase.getInstance().replace(item);

        assertEquals(-2, DownloadQuery.renameTask(item, "b.pdf"));
        List<DownloadItem> finished = DownloadQuery.listFinishedByDate(true);
        assertEquals(1, finished.size());
        assertEquals("a.pdf", finished.get(0).fileName);
        assertEquals(file.getAbsolutePath(), finished.get(0).filePath);
    }

    /** A finished download on the SD card whose name holds a space opens through the card's folder under that very name. */
    @Test
    public void sdCardDownloadWithSpaceInNameOpensThatFile() throws Exception {
        BrowserLaunch.freshProcess();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The internal storage root lies elsewhere, so the card's file goes through its folder's tree URI.
        storage.StoragePolicy.getInstance().prefix = tmp.newFolder("internal").getCanonicalPath();
        File folder = new File(tmp.newFolder("1234-ABCD"), "Download");
        assertTrue(folder.mkdirs());
        DownloadItem item = finishedDownload(new File(folder, "my file.pdf"));
        ProgressExtra1 extra = new ProgressExtra1(item.tag);
        extra.mFolderAbsolutePath = folder.getCanonicalPath();
        extra.mFolderContentUri = "content://com.android.externalstorage.documents/tree/1234-ABCD%3ADownload";
        item.extra = extra;

        Intent open = BrowserUtils2.createOpenFileIntent(RuntimeEnvironment.getApplication(), item, "application/pdf");
        assertEquals(extra.mFolderContentUri + "/document/1234-ABCD%3ADownload%2Fmy%20file.pdf", open.getDataString());
    }

    /** Finished downloads sorted by name in descending order run from Z to A. */
    @Test
    public void finishedDownloadsSortByNameDescending() throws Exception {
        BrowserLaunch.freshProcess();
        File folder = tmp.newFolder("Download");
        DownloadDatabase.getInstance().replace(finishedDownload(new File(folder, "a.pdf")));
        DownloadDatabase.getInstance().replace(finishedDownload(new File(folder, "b.pdf")));

        List<DownloadItem> sorted = DownloadQuery.listFinishedSorted(false, "fileName");
        assertEquals(2, sorted.size());
        assertEquals("b.pdf", sorted.get(0).fileName);
        assertEquals("a.pdf", sorted.get(1).fileName);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static ViewGroup rowMenu(View row) throws Exception {
        BrowserLaunch.tap(row.findViewById(R.id.item_more));
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The menu's download icon. */
    private static DownloadActivity openDownloads(MainActivity main) throws Exception {
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        BrowserLaunch.tap(menu.getView().findViewById(R.id.main_img_download));
        Intent toDownloads = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadActivity.class, toDownloads).setup().get();
    }

    private static View row(DownloadActivity downloads, String name) throws InterruptedException {
        RecyclerView list = downloads.findViewById(R.id.list_view);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static DownloadItem waitForStatus(String url, int status) throws InterruptedException {
        DownloadItem found = null;
        for (int i = 0; i < 250 && (found == null || found.status != status); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The running task's state is kept by its handle; the database holds the row.
            for (DownloadItem task : DownloadQuery.queryPrimary(true, "date")) {
                if (url.equals(task.url) && DownloadController.getInstance().getTask(task.tag) != null) {
                    found = DownloadController.getInstance().getTask(task.tag).progress;
                }
            }
        }
        return found;
    }

    /** The app started from the launcher, allowed to write the device's storage, where downloads are saved. */
    private static MainActivity startWithStorage() throws Exception {
        BrowserLaunch.freshProcess();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
    }

    /** A running download in the list pauses and resumes from its progress button. */
    @Test
    public void runningDownloadPausesAndResumes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A large file that arrives slowly, a kilobyte every 50 ms, until the test ends.
        server.createContext("/big.bin", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 1024 && !release.await(50, TimeUnit.MILLISECONDS); i++) {
                    out.write(new byte[1024]);
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            MainActivity main = startWithStorage();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big.bin";
            DownloadManager.getInstance().startDownload(url, "big.bin", null);
            assertEquals(DownloadItem.LOADING, waitForStatus(url, DownloadItem.LOADING).status);

            DownloadActivity downloads = openDownloads(main);
            View row = row(downloads, "big.bin");
            // The row follows the download's progress, reported every 300 ms of the (test) clock.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            BrowserLaunch.tap(row.findViewById(R.id.item_progress));
            assertEquals(DownloadItem.PAUSE, waitForStatus(url, DownloadItem.PAUSE).status);
            BrowserLaunch.tap(row(downloads, "big.bin").findViewById(R.id.item_progress));
            assertEquals(DownloadItem.LOADING, waitForStatus(url, DownloadItem.LOADING).status);
        } finally {
            release.countDown();
            server.stop(0);
        }
    }

    /**
     * A paused download resumed from the list, whose first resumed request breaks off after part of the body,
     * asks the retry from the end of what is on disk: the saved file is the server's file, byte for byte.
     */
    @Test
    public void resumedDownloadRetriedAfterABreakSavesTheWholeFile() throws Exception {
        byte[] body = new byte[8192];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        List<String> ranges = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/part.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            synchronized (ranges) {
                ranges.add(String.valueOf(range));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            OutputStream out = exchange.getResponseBody();
            if (ranges.size() == 1) {
                // The first resumed request breaks off after a kilobyte: the server drops the connection.
                out.write(body, from, 1024);
                out.flush();
                throw new IOException("broken off");
            }
            out.write(body, from, body.length - from);
            out.close();
        });
        server.start();
        try {
            BrowserLaunch.freshProcess();
            File file = new File(downloadFolder(), "part.bin");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(body, 0, 2048);
            }
            DownloadItem item = finishedDownload(file);
            item.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/part.bin";
            item.tag = item.url + "_1";
            item.status = DownloadItem.PAUSE;
            item.currentSize = 2048;
            item.totalSize = body.length;
            item.fraction = 0.25f;
            DownloadDatabase.getInstance().replace(item);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
            assertEquals(DownloadItem.PAUSE, waitForStatus(item.url, DownloadItem.PAUSE).status);

            DownloadActivity downloads = openDownloads(main);
            BrowserLaunch.tap(row(downloads, "part.bin").findViewById(R.id.item_progress));
            for (int i = 0; i < 250 && DownloadQuery.listFinishedByDate(true).isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, DownloadQuery.listFinishedByDate(true).size());
            assertEquals("[bytes=2048-, bytes=3072-]", ranges.toString());
            assertTrue(Arrays.equals(body, Files.readAllBytes(file.toPath())));
        } finally {
            server.stop(0);
        }
    }

    /** Downloads beyond the free slots read "Waiting" in the list, and finish once a slot frees. */
    @Test
    public void queuedDownloadReadsWaitingAndCompletes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A slow server: each file's body comes only when the test lets it.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                release.await(30, TimeUnit.SECONDS);
                out.write(new byte[4]);
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            MainActivity main = startWithStorage();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The app downloads two files at a time; the third waits for a slot.
            DownloadManager.getInstance().startDownload(base + "a.bin", "a.bin", null);
            DownloadManager.getInstance().startDownload(base + "b.bin", "b.bin", null);
            assertEquals(DownloadItem.LOADING, waitForStatus(base + "b.bin", DownloadItem.LOADING).status);
            DownloadManager.getInstance().startDownload(base + "c.bin", "c.bin", null);

            DownloadActivity downloads = openDownloads(main);
            View queued = row(downloads, "c.bin");
            assertEquals(downloads.getString(R.string.waiting),
                    ((TextView) queued.findViewById(R.id.item_state)).getText().toString());

            release.countDown();
            List<DownloadItem> finished = DownloadQuery.listFinishedByDate(true);
            for (int i = 0; i < 1000 && finished.size() < 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                finished = DownloadQuery.listFinishedByDate(true);
            }
            assertEquals(3, finished.size());
        } finally {
            release.countDown();
            server.stop(0);
        }
    }

    /** A download started before the newest finished one takes its place below it when it finishes. */
    @Test
    public void downloadFinishingLateKeepsNewestFirst() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                release.await(30, TimeUnit.SECONDS);
                out.write(new byte[4]);
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            BrowserLaunch.freshProcess();
            File file = new File(downloadFolder(), "new.pdf");
            new FileOutputStream(file).close();
            DownloadItem item = finishedDownload(file);
            item.date = System.currentTimeMillis() + 60_000L;
            DownloadDatabase.getInstance().replace(item);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/old.bin";
            DownloadManager.getInstance().startDownload(url, "old.bin", null);
            assertEquals(DownloadItem.LOADING, waitForStatus(url, DownloadItem.LOADING).status);

            DownloadActivity downloads = openDownloads(main);
            assertNotNull(row(downloads, "old.bin"));
            assertEquals("[old.bin, new.pdf]", titles(downloads).toString());
            release.countDown();
            for (int i = 0; i < 1000 && DownloadQuery.listFinishedByDate(true).size() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, DownloadQuery.listFinishedByDate(true).size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("[new.pdf, old.bin]", titles(downloads).toString());
        } finally {
            release.countDown();
            server.stop(0);
        }
    }

    /** One back press (the bar's back) leaves the download list opened from the menu. */
    @Test
    public void downloadListLeavesOnOneBack() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        DownloadActivity downloads = openDownloads(main);
        View empty = downloads.findViewById(R.id.empty_view);
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        BrowserLaunch.tap(downloads.findViewById(R.id.download_iv_title_back));
        assertTrue(downloads.isFinishing());
    }

    /** The menu's "saved" opens the saved-pages screen with its file list in the fragment container. */
    @Test
    public void savedPagesScreenOpensFromMenu() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        BrowserLaunch.tap(menu.getView().findViewById(R.id.main_text_saved));
        Intent toSaved = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineWebActivity.class.getName(), toSaved.getComponent().getClassName());

        OfflineWebActivity saved = Robolectric.buildActivity(OfflineWebActivity.class, toSaved).setup().get();
        ViewGroup container = saved.findViewById(R.id.fragment_container);
        assertEquals(1, container.getChildCount());
        assertNotNull(saved.getSupportFragmentManager().findFragmentByTag("OfflineWebStyleDFragment"));
    }

    /** The menu's download icon lists a finished download; a tap opens it, its menu shares and deletes the file. */
    @Test
    public void finishedDownloadOpensSharesAndDeletes() throws Exception {
        BrowserLaunch.freshProcess();
        // A download finished in an earlier run, in the download folder on the device's storage (which the
        // app's file provider shares); the app loads it on start.
        File file = new File(downloadFolder(), "a.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        DownloadItem item = finishedDownload(file);
        item.totalSize = file.length();
        DownloadDatabase.getInstance().replace(item);
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();

        DownloadActivity downloads = openDownloads(main);
        View row = row(downloads, "a.pdf");
        assertNotNull(row);
        // The finished row reads the file's size and the download's date.
        TextView size = row.findViewById(R.id.item_size);
        assertTrue(size.isShown());
        assertEquals(Formatter.formatFileSize(downloads, 3000), size.getText().toString());
        assertTrue(row.findViewById(R.id.timeText).isShown());

        BrowserLaunch.tap(row);
        assertEquals(Intent.ACTION_VIEW, shadowOf(downloads).getNextStartedActivity().getAction());
        // "Share" opens the download's address.
        BrowserLaunch.tap(rowMenu(row).getChildAt(1));
        assertEquals(item.url, shadowOf(downloads).getNextStartedActivity().getDataString());
        BrowserLaunch.tap(rowMenu(row).getChildAt(3));
        Intent share = shadowOf(downloads).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        BrowserLaunch.tap(rowMenu(row).getChildAt(4));
        BrowserLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive));
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(file.exists());
        assertTrue(DownloadQuery.listFinishedByDate(true).isEmpty());
    }

    /** The download folder on the device's storage, which the app's file provider shares. */
    private static File downloadFolder() {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File root = Environment.getExternalStorageDirectory();
        storage.StoragePolicy.getInstance().prefix = root.getAbsolutePath();
        File folder = new File(root, "Download");
        assertTrue(folder.mkdirs());
        return folder;
    }

    /** A finished download of the given file, from an address on this machine. */
    private static DownloadItem finishedDownload(File file) {
        DownloadItem item = new DownloadItem();
        item.url = "http://127.0.0.1/" + file.getName();
        item.tag = item.url + "_1";
        item.folder = file.getParent();
        item.fileName = file.getName();
        item.filePath = file.getAbsolutePath();
        item.status = DownloadItem.FINISH;
        item.fraction = 1f;
        return item;
    }

    /** The titles of the download list's rows, top to bottom. */
    private static List<String> titles(DownloadActivity downloads) {
        RecyclerView list = downloads.findViewById(R.id.list_view);
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            if (title != null) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    /** The download list's menu, Sort by, then the popup row reading "Name": the finished downloads list by name. */
    @Test
    public void sortPopupNameListsDownloadsByName() throws Exception {
        BrowserLaunch.freshProcess();
        File folder = downloadFolder();
        // b.pdf finished after a.pdf, so the list (newest first) shows it on top.
        String[] names = {"a.pdf", "b.pdf"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            new FileOutputStream(file).close();
            DownloadItem item = finishedDownload(file);
            item.date = 1000L * (i + 1);
            DownloadDatabase.getInstance().replace(item);
        }
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        DownloadActivity downloads = openDownloads(main);
        assertNotNull(row(downloads, "a.pdf"));
        assertEquals("[b.pdf, a.pdf]", titles(downloads).toString());

        BrowserLaunch.tap(downloads.findViewById(R.id.download_iv_menu));
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View sort = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().startsWith(downloads.getString(R.string.sort_type))) {
                sort = menu.getChildAt(i);
            }
        }
        BrowserLaunch.tap(sort);
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 600, options.getMeasuredHeight());
        int picked = -1;
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView words = options.getChildAt(i).findViewById(R.id.text);
            if (words != null && "Name".contentEquals(words.getText())) {
                picked = i;
            }
        }
        assertTrue("no popup row reads Name", picked >= 0);
        options.performItemClick(options.getChildAt(picked), picked, options.getItemIdAtPosition(picked));

        // The list reloads on a background thread and is redrawn on the main thread.
        for (int i = 0; i < 100 && !"[a.pdf, b.pdf]".equals(titles(downloads).toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[a.pdf, b.pdf]", titles(downloads).toString());
    }

    /** The weather icon follows day and night from the sunrise and sunset times (12-hour clock). */
    @Test
    public void weatherIconFollowsSunriseAndSunset() {
        WeatherData allDay = new WeatherData();
        allDay.put("sunrise", "00:00 AM");
        allDay.put("sunset", "11:59 PM");
        assertTrue(WeatherUtils.isDaytime(allDay));
        assertEquals(IconCodes.ICON_113_DAY, WeatherUtils.getWeatherIcon(113, WeatherUtils.isDaytime(allDay)));

        // Sunset before sunrise wraps past midnight; here no minute of the day is daylight.
        WeatherData allNight = new WeatherData();
        allNight.put("sunrise", "11:59 PM");
        allNight.put("sunset", "00:00 AM");
        assertFalse(WeatherUtils.isDaytime(allNight));
        assertEquals(IconCodes.ICON_113_NIGHT, WeatherUtils.getWeatherIcon(113, WeatherUtils.isDaytime(allNight)));
    }
}
