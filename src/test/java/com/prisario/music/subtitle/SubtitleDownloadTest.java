/*
 * Robolectric tests run the app's video players against an in-process HTTP server that acts as the
 * subtitle XML-RPC endpoint and the gzip download link. setUp clears the cached client and several
 * singletons, starts the server on a free port and points the subtitle-server setting at it. Two
 * latches hold back the search reply and the download body. Tests can open them first for an
 * instant answer, or open them later so the progress dialog appears before the reply. Shared
 * helpers store a video in the media database, wait for fragments by polling the main looper, and
 * open the player's subtitle panel either directly or from the completed-downloads page. Each test
 * then checks the result in the database, on disk or in the views.
 */
package com.prisario.music.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.video.activity.ActivityDownload;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import app.database4.DBManager;
import app.database4.MediaDataFacade;
import app.dialog2.LanguagePickerDialog;
import app.dialog2.SubtitleDialog;
import app.dialog2.SubtitleDownloadDialog;
import app.dialog2.SubtitleOffsetDialog;
import app.dialog2.SubtitleSearchDialog;
import app.playback.PlaybackController;
import app.player.PlaybackRouter;
import app.browser.util.BrowserTheme;
import app.music.util.SettingsManager;
import events.PositionEvent;
import fragment.DownloadedFragment;
import util.AppContext;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

/**
 * Subtitles in the media player: search and download. The player's subtitle search dialog
 * asks the OpenSubtitles XML-RPC service (a server on 127.0.0.1 that the subtitle-server setting
 * points at), lists the result, and the chosen subtitle is downloaded, saved and linked to the video.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloadTest {

    /**
     * One subtitle cue showing "Hello" from 1.0 s to 2.0 s; its 38 characters also serve as
     * SubSize in the search reply.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";

    /**
     * Started fresh for each test and stopped in tearDown, so ports do not collide between tests.
     */
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test after the results dialog
     * appears.
     */
    private String searchedQuery;
    // The server answers once the test has let the progress dialog come up, as a real network is
    // slower than the main thread, or at once when the test opens both gates first.
    private final CountDownLatch searchGate = new CountDownLatch(1);
    /**
     * Held by the handler for the gzip download, opened in the same way as searchGate.
     */
    private final CountDownLatch downloadGate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Each test serves on a port of its own: the client that holds the server's address is made anew.
        Field client = app.subtitle.download.OpenSubtitlesClient.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // Resets these singletons so the settings, database and playback state start empty for
        // each test.
        for (Class<?> c : new Class<?>[]{SettingsManager.class, DBManager.class, PlaybackController.class, PlaybackRouter.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Port 0 lets the operating system pick a free port, which is read back on the next line.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/xml-rpc", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            // Requests are told apart by the method name in the XML body. LogIn gets an OK status
            // and a token, SearchSubtitles gets one result, and any other call gets a bare OK
            // status.
            if (body.contains("<methodName>LogIn</methodName>")) {
                reply = "<member><name>status</name><value><string>200 OK</string></value></member>"
                        + "<member><name>token</name><value><string>tok</string></value></member>";
            } else if (body.contains("<methodName>SearchSubtitles</methodName>")) {
                // Blocks this server thread, not the test thread, so the app's search stays in
                // flight until the gate opens.
                await(searchGate);
                int q = body.indexOf("<name>query</name>");
                // Takes the first value after the query member, with or without a string tag. For
                // example, "<name>query</name><value><string>Big Trip</string></value>" yields
                // "Big Trip"; a body without a query member yields null.
                searchedQuery = q < 0 ? null : body.substring(q).replaceAll("(?s)^.*?<value>(?:<string>)?([^<]*)<.*$", "$1");
                reply = "<member><name>status</name><value><string>200 OK</string></value></member>"
                        + "<member><name>data</name><value><array><data><value><struct>"
                        + field("IDSubtitleFile", "1") + field("SubFileName", "Big Trip.en.srt")
                        + field("SubEncoding", "UTF-8") + field("SubFormat", "srt") + field("ISO639", "en")
                        + field("LanguageName", "English") + field("SubSize", String.valueOf(SRT.length()))
                        + field("SubDownloadLink", "http://127.0.0.1:" + port + "/sub/1.gz")
                        + "</struct></value></data></array></value></member>";
            } else {
                reply = "<member><name>status</name><value><string>200 OK</string></value></member>";
            }
            // Every reply is one struct inside a methodResponse, so the status member is always
            // present.
            byte[] out = ("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>" + reply
                    + "</struct></value></param></params></methodResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            // The length is fixed before writing, so the body is sent with a Content-Length header
            // instead of chunked encoding.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/sub/1.gz", exchange -> {
            // Until downloadGate opens, the app's download stays waiting on this response.
            await(downloadGate);
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            // The try block closes the gzip stream so its trailer is written before gz.size() is
            // read.
            try (GZIPOutputStream zip = new GZIPOutputStream(gz)) {
                zip.write(SRT.getBytes(StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, gz.size());
            exchange.getResponseBody().write(gz.toByteArray());
            exchange.close();
        });
        server.start();
        SettingsManager.getInstance().setSubtitleServer("http://127.0.0.1:" + port + "/xml-rpc");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 10 s and then returns whether or not the gate opened, so a test that never opens
     * a gate still gets a reply. An interrupt restores the thread's interrupt flag instead of
     * throwing.
     */
    private static void await(CountDownLatch gate) {
        try {
            gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds one string-valued member of an XML-RPC struct.
     */
    private static String field(String name, String value) {
        return "<member><name>" + name + "</name><value><string>" + value + "</string></value></member>";
    }

    private static MediaItem storedVideo() throws Exception {
        // The title "Big Trip" matches the file name, and the search tests expect it as the search
        // keyword.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "movies/Big Trip.mp4");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setTitle("Big Trip");
        item.setType(1);
        item.setShow(1);
        item.setSize(64);
        // a finished download, as the completed-downloads page lists it
        item.setMediaFrom(1);
        // The item is read back by path after insertion, so the test works on the row as the
        // database returns it.
        MediaDataFacade.insertMediaItems(Collections.singletonList(item));
        MediaItem stored = MediaDataFacade.getMediaItemByPath(file.getAbsolutePath());
        // The shadow media player is told this path is playable for 60000 ms; the 64 zero bytes
        // are never decoded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Media type and duration are set on the returned object only, after the database read.
        stored.setMediaType(2);
        stored.setDuration(60000);
        return stored;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s. Each round idles the main looper and
     * returns the first fragment of the type whose view exists. It returns null if none appears,
     * and the sleep gives background threads time to post their results.
     */
    private static <T extends Fragment> T waitFor(androidx.fragment.app.FragmentActivity activity, Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return type.cast(f);
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The player plays the video and shows its subtitle panel. */
    private static VideoPlayActivity playerWithSubtitlePanel(MediaItem video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", true);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // The queue is set after setup and then run on the looper, so the controller's current
        // item is this video when the panel opens.
        PlaybackController.getInstance().setMusicList(Collections.singletonList(video), 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.videoController.showSubtitlePanel();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The completed-downloads page lists the video; its tap opens the player on that queue, which shows its subtitle panel. */
    private static VideoPlayActivity playerFromCompletedDownloads() throws Exception {
        // isProgress false asks for the completed-downloads page, where the stored video is listed
        // because its media-from value is 1.
        ActivityDownload downloads = Robolectric.buildActivity(ActivityDownload.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDownload.class).putExtra("isProgress", false)).setup().get();
        RecyclerView list = waitFor(downloads, DownloadedFragment.class).getView().findViewById(R.id.recycler_view);
        // The list fills in the background, so the loop waits up to about 5 s for the first row.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Measuring and laying out the list makes it bind its rows; before that,
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's click starts the player through an intent, which the shadow records and the
        // test then launches itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.videoController.showSubtitlePanel();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * From the completed-downloads page, with a server that answers at once: the subtitle is saved,
     * linked to the video and named in the subtitle panel, and the progress dialog is gone.
     */
    @Test
    public void searchedSubtitleIsDownloadedAndLinkedToTheVideo() throws Exception {
        // Both gates open before anything starts, so the server answers the search and the
        // download at once.
        searchGate.countDown();
        downloadGate.countDown();
        MediaItem video = storedVideo();
        VideoPlayActivity activity = playerFromCompletedDownloads();
        activity.findViewById(R.id.searchSubtitleButton).performClick();
        SubtitleSearchDialog search = waitFor(activity, SubtitleSearchDialog.class);
        // The search box is filled in from the video's title, "Big Trip", before the user types
        // anything.
        EditText keyword = search.getView().findViewById(R.id.resourceIdUpperB4);
        assertEquals("Big Trip", keyword.getText().toString());
        search.getView().findViewById(R.id.resourceIdUpperQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SubtitleDialog results = waitFor(activity, SubtitleDialog.class);
        assertNotNull("search result list shown", results);
        // The server recorded the query it received, which shows that the box's text was sent
        // unchanged.
        assertEquals("Big Trip", searchedQuery);
        RecyclerView list = results.getView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A row is picked first and then confirmed with the dialog's OK button, which starts the
        // download.
        results.getView().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected path combines the app's external files folder, a Subtitles folder and the
        // name the server reported.
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Subtitles/Big Trip.en.srt");
        // The download and the database update run in the background; the loop waits up to about 5
        // s for the video's subtitle path to be set.
        for (int i = 0; i < 200 && MediaDataFacade.getMediaItemByPath(video.getPath()).getSubtitlePath() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(saved.isFile());
        // The saved file has CRLF line endings, so the stored text is "1\r\n...Hello\r\n" rather
        // than the server's LF bytes.
        assertEquals(SRT.replace("\n", "\r\n"), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(saved.getAbsolutePath(), MediaDataFacade.getMediaItemByPath(video.getPath()).getSubtitlePath());
        shadowOf(Looper.getMainLooper()).idle();
        // No SubtitleDownloadDialog may be left among the fragments once the download has
        // finished.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse("progress dialog gone", f instanceof SubtitleDownloadDialog);
        }
        // The panel is opened again with legacy external storage set, and the file name text then
        // shows the linked subtitle's name.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        activity.videoController.showSubtitlePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Big Trip.en.srt", ((TextView) activity.findViewById(R.id.fileNameText)).getText().toString());
    }

    /** Search online, the language link: a language picked there and confirmed with OK is the search's language. */
    @Test
    public void languagePickedAndConfirmedIsUsedBySearch() throws Exception {
        VideoPlayActivity activity = playerWithSubtitlePanel(storedVideo());
        activity.findViewById(R.id.searchSubtitleButton).performClick();
        SubtitleSearchDialog search = waitFor(activity, SubtitleSearchDialog.class);
        TextView label = search.getView().findViewById(R.id.resourceIdUpperC4);
        Spanned text = (Spanned) label.getText();
        // The label's first clickable span is the language link, and it is invoked directly
        // because a click on the TextView would not hit a span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
        LanguagePickerDialog picker = waitFor(activity, LanguagePickerDialog.class);
        RecyclerView languages = picker.getView().findViewById(R.id.resourceIdUpperE4);
        languages.measure(0, 0);
        languages.layout(0, 0, 1000, 1000);
        // Row 0 of the language list is picked and then confirmed with the button whose text is
        // the platform's OK string.
        languages.findViewHolderForAdapterPosition(0).itemView.performClick();
        ArrayList<View> ok = new ArrayList<>();
        picker.getView().findViewsWithText(ok, activity.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected text lists two languages, so the row picked is added after the one already
        // set rather than replacing it.
        assertEquals("Subtitle language: English,Abkhazian", label.getText().toString());
    }

    /** "Subtitle file" browses the video's folder; the chosen file is linked to the video. */
    @Test
    public void chosenSubtitleFileIsLinkedToTheVideo() throws Exception {
        MediaItem video = storedVideo();
        // The subtitle sits in the same folder as the video, which is the folder the file browser
        // opens.
        File srt = new File(new File(video.getPath()).getParentFile(), "Big Trip.srt");
        Files.write(srt.toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        // Legacy external storage is set before the player opens, and the browser lists the
        // folder's files under it.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        VideoPlayActivity activity = playerWithSubtitlePanel(video);
        activity.findViewById(R.id.subtitleFileButton).performClick();

        SubtitleOffsetDialog browser = waitFor(activity, SubtitleOffsetDialog.class);
        RecyclerView list = browser.getView().findViewById(R.id.file_list);
        // The folder is read in the background, so the loop waits up to about 5 s for rows.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Row 0 leads up to the parent folder; the subtitle file follows.
        assertEquals(2, list.getAdapter().getItemCount());
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Big Trip.srt", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the file row alone links the subtitle, with no separate confirm step.
        assertEquals(srt.getAbsolutePath(), MediaDataFacade.getMediaItemByPath(video.getPath()).getSubtitlePath());
    }

    /**
     * The gallery player's Search online lists the server's subtitle; the one picked is
     * downloaded, linked to the video and shown at its time.
     */

    /**
     * The gallery player's subtitle panel, Search online: the server's subtitle is listed;
     * the one picked is downloaded, linked to the video and shown at its time.
     */
    @Test
    public void galleryPlayerSearchedSubtitleIsDownloadedAndShown() throws Exception {
        // The gallery player takes its video from a gallery entity on external storage instead of
        // a database row.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Big Trip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4096]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        entity.setDuration(60000);
        // Clears the first-time state of the video settings, and the test then drives the player's
        // overlay and detail dialog without anything else in the way.
        VideoSettings.getInstance().clearFirstTimeVideo();
        // The app's start-up sets the browser's skin (the search takes its button row's ground from it).
        BrowserTheme.init();
        PlayerManager.getInstance().play(Collections.singletonList(entity), entity, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.prisario.gallery.activity.VideoPlayActivity.class);
        ActivityController<com.prisario.gallery.activity.VideoPlayActivity> controller =
                Robolectric.buildActivity(com.prisario.gallery.activity.VideoPlayActivity.class, intent.putExtra("KEY_AUTO_PLAY", true)).setup();
        com.prisario.gallery.activity.VideoPlayActivity activity = controller.get();
        // Robolectric has no real surface, so the texture callback is called by hand with a
        // 1080x1920 size to let playback start.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.overlay_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail dialog opened here holds the subtitle_download button that starts the online
        // search.
        activity.findViewById(R.id.show_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.subtitle_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search gate opens only after the search was sent, so the reply arrives while the app
        // is still waiting.
        searchGate.countDown();

        dialogs.SubtitleDialog<?> results = waitFor(activity, dialogs.SubtitleDialog.class);
        // This player searches with the full file name, extension included, unlike the music
        // player's title.
        assertEquals("Big Trip.mp4", searchedQuery);
        View root = results.getDialog().getWindow().getDecorView();
        // The dialog's decor view is measured exactly at 1080x1920 and laid out, so the list binds
        // its rows and the download button gets real bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = root.findViewById(R.id.subtitle_list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.subtitle_item_name)).getText().toString().startsWith("Big Trip.en.srt"));
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View download = root.findViewById(R.id.subtitle_download);
        // The button must have height and end above the 1920-pixel bottom, which keeps it within
        // the screen.
        assertTrue(download.getHeight() > 0 && download.getBottom() < 1920);
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download body is released only after the click, so the download is already waiting
        // when the body comes.
        downloadGate.countDown();

        TextView subtitle = activity.findViewById(R.id.subtitle_view);
        // The player shows a cue only when a position event arrives. Posting 1500 ms of 60000
        // falls inside the 1.0–2.0 s cue, and the loop waits up to about 5 s for "Hello".
        for (int i = 0; i < 200 && subtitle.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EventBus.getDefault().post(new PositionEvent(1500, 60000));
            Thread.sleep(25);
        }
        assertEquals("Hello", subtitle.getText().toString());
        // The entity itself receives the subtitle path, so only the file name is compared.
        assertEquals("Big Trip.en.srt", new File(entity.getSubtitlePath()).getName());
        // Shuts down the activity and puts the shared theme and ad-style singletons back to
        // defaults, so the state set by BrowserTheme.init does not reach later tests.
        controller.pause().stop().destroy();
        skin.ThemeController.getInstance().setAdHelper(null);
        theme.ThemeManager.getInstance().applyAdStyle(new skin.DefaultSkin());
    }

    /** Deleting the offset's number but not its "s" unit takes the subtitle offset back to zero. */
    @Test
    public void offsetLeftWithOnlyItsUnitIsZero() throws Exception {
        MediaItem video = storedVideo();
        // The delay is in milliseconds and set before the player opens, so the panel's offset box
        // shows 2000 ms as "2.0s".
        video.setSubtitleDelay(2000);
        VideoPlayActivity activity = playerWithSubtitlePanel(video);
        EditText offset = activity.findViewById(R.id.offsetEditText);
        assertEquals("2.0s", offset.getText().toString());

        // "s" leaves the unit with no number, which the player reads as zero, so the current
        // item's delay goes from 2000 to 0.
        offset.setText("s");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PlaybackController.getInstance().getCurrentMusic().getSubtitleDelay());
    }
}
