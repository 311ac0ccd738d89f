/*
 * Covers the URL screen and the screens it starts, under Robolectric and with local servers. The
 * download tests store a link in SettingsManager and tap Download on ActivityNetWork. They then
 * take the started intent from the shadow application and build ActivityDownload from it. The file
 * comes from an HTTPS server whose replies wait on a latch, so each test controls when the server
 * answers relative to what the page shows. Other tests cover Play opening VideoPlayActivity and
 * writing watch history, the history screen's sheet, edit dialog and selection across recreation
 * and Back, and the refusal of text that is not a link.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.video.entity.DownloadFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.download.db.DownloadDao;
import app.media.ui.DownloadFragment;
import fragment.DownloadedFragment;
import app.model.Item;
import app.playback.PlaybackController;
import app.transfer.DownloadManager;
import app.transfer.TransferQueue;
import app.music.util.AudioFileChecker;
import app.music.util.EditTextUtil;
import app.music.util.SettingsManager;
import app.watchlist.WatchDao;
import util.AppContext;

/**
 * The URL screen takes the saved link (the setting it reads, SettingsManager's last URL,
 * pointing at a server on 127.0.0.1) and Download queues it, then opens the downloads screen;
 * the downloading page fetches the queued file and the open completed page lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlDownloadScreenTest {
    /**
     * Set before each test; shadowOf(app) reads the activities it was asked to start, and
     * getString reads the expected texts.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
    }

    private ActivityNetWork openUrlScreen() {
        ActivityNetWork activity = Robolectric.buildActivity(ActivityNetWork.class).setup().get();
        // the field is refilled 200 ms after resume
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        // Up to 200 polls 25 ms apart, about 5 s, each running the main looper first so a posted
        // start takes place. getNextStartedActivity removes the intent it returns, and null comes
        // back on timeout for the caller to assert.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * A local HTTPS server on 127.0.0.1 with a key made for this test (the downloader fetches the
     * https form of an http link); the test's client trusts only that key.
     */
    private HttpsServer startHttpsServer(byte[] body, CountDownLatch release) throws Exception {
        File dir = Files.createTempDirectory("vdl-tls").toFile();
        File store = new File(dir, "test.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        // Exit code 0 means the store file was written for the load below.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the server's key store and the client's trust store, so the
        // client accepts this self-signed certificate.
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // The default socket factory is static, so HttpsURLConnections made after this point in
        // the JVM use this context unless they are given their own.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Each request waits for release, for up to 20 s, then sends the whole body with its
        // length; a latch that is already at 0 sends at once.
        server.createContext("/clip.mp4", exchange -> {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void downloadQueuesTheSavedLinkAndTheDownloadsScreenFetchesIt() throws Exception {
        byte[] body = new byte[30_000];
        for (int i = 0; i < body.length; i++) {
            // Byte i holds i * 7 cut to 8 bits; for example, i = 40 gives 280, which is stored as
            // 24.
            body[i] = (byte) (i * 7);
        }
        // The file is sent once the completed page is on screen.
        CountDownLatch pageShown = new CountDownLatch(1);
        HttpsServer server = startHttpsServer(body, pageShown);
        try {
            // The link is stored as plain http, while the server on that port speaks TLS.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            SettingsManager.getInstance().setLastUrl(url);
            ActivityNetWork activity = openUrlScreen();
            assertEquals(url, ((EditText) activity.findViewById(R.id.url_edit)).getText().toString());
            activity.findViewById(R.id.download_button).performClick();

            // The link is queued and the downloads screen opens on the downloading page
            Intent next = waitForStartedActivity();
            assertNotNull(next);
            assertEquals(ActivityDownload.class.getName(), next.getComponent().getClassName());
            // isProgress true opens the downloads screen on its downloading page.
            assertTrue(next.getBooleanExtra("isProgress", false));
            DownloadFile row = DownloadDao.getFileByUrl(url);
            assertNotNull(row);
            // State 1 is the stored state of a link that has just been queued.
            assertEquals(1, row.getDownloadState());

            // The downloading page starts the queued task; the user turns to the completed
            // page, still empty, while the file arrives
            ActivityDownload downloads = Robolectric.buildActivity(ActivityDownload.class, next).setup().get();
            ((ViewPager) downloads.findViewById(R.id.view_pager)).setCurrentItem(1);
            RecyclerView list = null;
            View empty = null;
            // The completed page's list and empty view are looked up again on each pass until the
            // empty view is visible; the file is held back until then, so the page is first seen
            // empty.
            for (int i = 0; i < 200 && (empty == null || empty.getVisibility() != View.VISIBLE); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                for (Fragment fragment : downloads.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof DownloadedFragment && fragment.getView() != null) {
                        list = fragment.getView().findViewById(R.id.recycler_view);
                        empty = fragment.getView().findViewById(R.id.empty_view);
                    }
                }
            }
            assertEquals(View.VISIBLE, empty.getVisibility());
            pageShown.countDown();
            File saved = new File(AudioFileChecker.getDownloadDir(), "clip.mp4");
            // Up to 400 polls, about 10 s, until the file exists at its full 30,000-byte length,
            // so the byte comparison reads a finished file.
            for (int i = 0; i < 400 && !(saved.exists() && saved.length() == body.length); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));

            // The finished file joins the open completed page, under its title
            for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            assertEquals(1, list.getAdapter().getItemCount());
            List<MediaItem> completed = DownloadDao.getLocalVideos();
            assertEquals(saved.getPath(), completed.get(0).getPath());
            // The title is the file name without its extension, so clip.mp4 gives clip.
            assertEquals("clip", completed.get(0).getTitle());

            // a long press selects the row, and its box shows it
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performLongClick();
            ShadowLooper.idleMainLooper();
            // Laying out again after the long press lets the row rebind, so the box's shown and
            // selected state comes from the updated view.
            list.layout(0, 0, 1080, 1920);
            android.widget.ImageView box = list.getChildAt(0).findViewById(R.id.video_select);
            assertTrue(box.isShown() && box.isSelected() && box.getDrawable() != null);
            TransferQueue.getInstance().clearMediaItems();
        } finally {
            server.stop(0);
        }
    }

    /** A link the server refuses shows "Download failed" on its row of the open downloading page. */
    @Test
    public void aRefusedDownloadShowsFailedOnItsRow() throws Exception {
        // A latch already at 0 means the clip path never waits; this test adds its own path for
        // the refusal.
        HttpsServer server = startHttpsServer(new byte[10], new CountDownLatch(0));
        // The server refuses the link only once the downloading page has started the task.
        CountDownLatch started = new CountDownLatch(1);
        // The refusing path is added to a server that is already running.
        server.createContext("/missing.mp4", exchange -> {
            try {
                started.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.mp4";
            SettingsManager.getInstance().setLastUrl(url);
            openUrlScreen().findViewById(R.id.download_button).performClick();
            ActivityDownload downloads = Robolectric.buildActivity(ActivityDownload.class, waitForStartedActivity()).setup().get();
            DownloadFile row = DownloadDao.getFileByUrl(url);
            // Polls for up to 400 rounds until DownloadManager reports the task running; only then
            // may the server answer.
            for (int i = 0; i < 400 && !DownloadManager.getInstance().isDownloading(row); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            // The task's start and its refusal both reach the page before its next layout.
            started.countDown();
            // Only sleeps here: state 5 is read from the database, and the main looper is not run,
            // so the page's pending updates stay queued.
            for (int i = 0; i < 400 && DownloadDao.getFileByUrl(url).getDownloadState() != 5; i++) {
                Thread.sleep(25);
            }
            assertEquals(5, DownloadDao.getFileByUrl(url).getDownloadState());
            String failed = app.getString(R.string.download_failed);
            TextView status = null;
            // Each pass runs the looper, then measures and lays out the list again so its first
            // row shows its latest binding, until that row's status reads the failed text.
            for (int i = 0; i < 400 && (status == null || !failed.contentEquals(status.getText())); i++) {
                ShadowLooper.idleMainLooper();
                for (Fragment fragment : downloads.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof DownloadFragment && fragment.getView() != null) {
                        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                        // No change animation: the row's view is rebound in place, not swapped.
                        list.setItemAnimator(null);
                        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                        list.layout(0, 0, 1080, 1920);
                        status = list.getChildAt(0).findViewById(R.id.item_status);
                    }
                }
                Thread.sleep(25);
            }
            assertEquals(failed, status.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void playOpensThePlayerOnTheLinkAndKeepsItInTheWatchHistory() throws Exception {
        String url = "http://127.0.0.1:8089/stream.mp4";
        SettingsManager.getInstance().setLastUrl(url);

        ActivityNetWork activity = openUrlScreen();
        activity.findViewById(R.id.play_button).performClick();

        Intent next = waitForStartedActivity();
        assertNotNull(next);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The player intent is expected to carry KEY_AUTO_PLAY set to true.
        assertTrue(next.getBooleanExtra("KEY_AUTO_PLAY", false));
        // the player opens on the link: the video queue keeps it and the title names it
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        // Advances the main looper by 500 ms so the player's delayed work after setup has run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, PlaybackController.getInstance().getQueueSize());
        assertEquals(url, PlaybackController.getInstance().getCurrentMusic().getPath());
        // The display name and the title are compared with .mp4 removed, so stream.mp4 and stream
        // both give stream.
        assertEquals("stream", EditTextUtil.getDisplayName(PlaybackController.getInstance().getCurrentMusic()).replace(".mp4", ""));
        assertEquals(PlaybackController.getInstance().getCurrentMusic().getTitle(),
                ((TextView) player.findViewById(R.id.title)).getText().toString().replace(".mp4", ""));
        List<Item> history = null;
        // Polled up to 200 times, 25 ms apart, because the test does not know when the history
        // entry gets written.
        for (int i = 0; i < 200 && (history == null || history.isEmpty()); i++) {
            Thread.sleep(25);
            history = WatchDao.queryItems(false);
        }
        assertEquals(url, history.get(0).getUrl());
    }

    /**
     * The URL screen shows "Watch history" (its target opens the history through the native
     * AndroidUtil.start, so the history screen is started directly); a row's more mark offers
     * Delete, and confirming removes the entry.
     */
    @Test
    public void watchHistoryRowMoreDeletesTheEntry() throws Exception {
        // a database of this test's own (an earlier test's played link stays in the last one)
        com.prisario.music.service.MusicPlayServiceTest.reset(app.database4.DBManager.class);
        // A watch date of 1000 gives the entry a fixed date.
        Item watched = new Item();
        watched.setUrl("http://127.0.0.1:8089/seen.mp4");
        watched.setName("seen");
        watched.setWatchDate(1000L);
        WatchDao.insertItems(java.util.Collections.singletonList(watched));
        TextView more = openUrlScreen().findViewById(R.id.history_more);
        assertEquals(app.getString(R.string.watch_history), more.getText().toString());
        // A positive height shows the Watch history text was laid out, not only set.
        assertTrue(more.getHeight() > 0);

        ActivityWatchHistory history = Robolectric.buildActivity(ActivityWatchHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View cover = list.getChildAt(0).findViewById(R.id.item_cover);
        assertNotNull(((android.widget.ImageView) cover).getDrawable());
        cover.performClick();
        ShadowLooper.idleMainLooper();

        // The sheet opened by the tap is taken as the last fragment in the manager's list; the
        // confirmation below is found the same way.
        Fragment sheet = history.getSupportFragmentManager().getFragments().get(history.getSupportFragmentManager().getFragments().size() - 1);
        RecyclerView rows = sheet.getView().findViewById(R.id.sheetList);
        // measure(0, 0) passes UNSPECIFIED for both sides, and the 1000 by 1000 layout then binds
        // the sheet's rows; the fourth row, at index 3, is checked to read Delete before it is
        // clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View delete = rows.getChildAt(3);
        assertEquals(app.getString(R.string.delete), ((TextView) delete.findViewById(R.id.itemText)).getText().toString());
        delete.performClick();
        ShadowLooper.idleMainLooper();
        Fragment confirm = history.getSupportFragmentManager().getFragments().get(history.getSupportFragmentManager().getFragments().size() - 1);
        confirm.getView().findViewById(R.id.dialogConfirm).performClick();
        // No looper pass follows the confirmation, so the entry is expected to be gone by the time
        // the click returns.
        assertTrue(WatchDao.queryItems(false).isEmpty());
    }

    /** History with one watched entry, "seen", whose row's more mark has been tapped. */
    private org.robolectric.android.controller.ActivityController<ActivityWatchHistory> openWatchSheet() throws Exception {
        // Gives the test a fresh database, then one entry with no watch date set.
        com.prisario.music.service.MusicPlayServiceTest.reset(app.database4.DBManager.class);
        Item watched = new Item();
        watched.setUrl("http://127.0.0.1:8089/seen.mp4");
        watched.setName("seen");
        WatchDao.insertItems(java.util.Collections.singletonList(watched));
        // Returns the controller rather than the activity, so callers can recreate the screen.
        org.robolectric.android.controller.ActivityController<ActivityWatchHistory> history =
                Robolectric.buildActivity(ActivityWatchHistory.class).setup();
        RecyclerView list = history.get().findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.item_cover).performClick();
        ShadowLooper.idleMainLooper();
        return history;
    }

    private static Fragment topFragment(ActivityWatchHistory history) {
        // Callers expect the last fragment to be the sheet or dialog just opened; the list must
        // not be empty.
        List<Fragment> fragments = history.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The entry's sheet, left open when the screen turns, comes back for the same entry. */
    @Test
    public void watchSheetComesBackWhenTheScreenIsRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<ActivityWatchHistory> history = openWatchSheet();
        // recreate replaces the activity with a new instance built from saved state, and
        // history.get() then returns that new instance.
        history.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("seen", ((TextView) topFragment(history.get()).getView().findViewById(R.id.titleText)).getText().toString());
    }

    /** The Edit dialog, left open when the screen turns, still shows the entry's name and renames it. */
    @Test
    public void watchEditDialogRenamesAfterTheScreenIsRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<ActivityWatchHistory> history = openWatchSheet();
        RecyclerView rows = topFragment(history.get()).getView().findViewById(R.id.sheetList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The first sheet row is tapped to open the Edit dialog before the screen is recreated.
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        history.recreate();
        ShadowLooper.idleMainLooper();
        View edit = topFragment(history.get()).getView();
        assertEquals("seen", ((EditText) edit.findViewById(R.id.dialogEdit)).getText().toString());
        ((EditText) edit.findViewById(R.id.dialogEdit)).setText("renamed");
        edit.findViewById(R.id.dialogOk).performClick();
        // No looper pass is run after OK, so the new name must already be stored when the click
        // returns.
        assertEquals("renamed", WatchDao.queryItems(false).get(0).getName());
    }

    /** Back leaves select mode and drops the selection: selecting again counts only the new row. */
    @Test
    public void watchHistoryBackDropsTheSelection() throws Exception {
        com.prisario.music.service.MusicPlayServiceTest.reset(app.database4.DBManager.class);
        java.util.List<Item> items = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Item watched = new Item();
            watched.setUrl("http://127.0.0.1:8089/seen" + i + ".mp4");
            watched.setName("seen" + i);
            watched.setWatchDate(1000L + i);
            items.add(watched);
        }
        WatchDao.insertItems(items);

        ActivityWatchHistory history = Robolectric.buildActivity(ActivityWatchHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Waits until both rows are listed.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The long press selects row 0, and Back must leave select mode without finishing the
        // screen. A long press on row 1 then starts a new selection, so the title must count 1,
        // not 2.
        list.getChildAt(0).performLongClick();
        history.onBackPressed();
        assertFalse(history.isFinishing());
        list.getChildAt(1).performLongClick();

        com.prisario.mediaplayer.view.commen.CustomToolbarLayout toolbar = history.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.selected_count, 1), toolbar.getToolbar().getTitle().toString());
    }

    @Test
    public void aTextThatIsNoLinkIsRefusedWithoutQueueing() throws Exception {
        // Stored as the last link so the URL screen fills the text into its field.
        SettingsManager.getInstance().setLastUrl("not a link");

        ActivityNetWork activity = openUrlScreen();
        activity.findViewById(R.id.download_button).performClick();

        assertEquals(app.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertNull(DownloadDao.getFileByUrl("not a link"));
        // Also checks that no screen was started for the refused text.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
