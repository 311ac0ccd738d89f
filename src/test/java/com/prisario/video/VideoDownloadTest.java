/*
 * Starts a local HTTP server with two paths, a 50,000-byte body at /clip.mp4 and a bodiless 404 at
 * /missing.mp4, and sends one download request per test through DownloadListeners. The helper
 * download records the listener's callbacks as strings in call order. The tests then check the
 * saved file's bytes, the first and last event and the recorded progress, or that a refused URL
 * ends with no file.
 */
package com.prisario.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.music.util.AudioFileChecker;
import app.transfer.DownloadPathProvider;
import downloader.DownloadListeners;
import downloader.DownloadRequest;
import downloader.TaskListener;
import util.AppContext;

/** A queued video download is fetched from its URL into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    private HttpServer server;
    /**
     * Filled in setUp with i cast to byte, so the content repeats every 256 bytes (byte 300 holds
     * 44) and a truncated copy fails the array comparison.
     */
    private final byte[] body = new byte[50_000];

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which the URLs read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.mp4", exchange -> {
            // A length of -1 sends the 404 with no body, and closing ends the exchange.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<String> download(String name) {
        List<String> events = new ArrayList<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        // setRetryTimes(0) asks for a single attempt, and Runnable::run is an executor that runs
        // each submitted task on the calling thread; the tests read the returned list at once,
        // with no waiting.
        DownloadListeners.start(new DownloadRequest().setUrl(url).setOverwrite(false)
                .setPathProvider(new DownloadPathProvider(name)).setRetryTimes(0)
                .setExecutor(Runnable::run)
                .setListener(new TaskListener() {
                    @Override
                    public void onTaskStarted(String u) {
                        events.add("start");
                    }

                    @Override
                    public void onTaskProgress(String u, long soFar, long total) {
                        events.add("progress");
                    }

                    @Override
                    public void onTaskFinished(String u, int status) {
                        events.add("finish " + status);
                    }
                }));
        return events;
    }

    @Test
    public void downloadIsSavedIntoTheDownloadFolder() throws Exception {
        List<String> events = download("clip.mp4");

        File saved = new File(AudioFileChecker.getDownloadDir(), "clip.mp4");
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        assertEquals("start", events.get(0));
        assertEquals("finish 0", events.get(events.size() - 1));
        // The progress lookup is keyed by the same URL string the request used, and 100 is
        // expected within 0.01 once the whole body has arrived.
        assertEquals(100f, DownloadListeners.getInstance().getProgress(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4"), 0.01f);
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        List<String> events = download("missing.mp4");

        // A 404 is expected to end the task with status 1, where the served file ended with 0, and
        // to leave nothing under its name in the download folder.
        assertEquals("finish 1", events.get(events.size() - 1));
        assertFalse(new File(AudioFileChecker.getDownloadDir(), "missing.mp4").exists());
    }
}
