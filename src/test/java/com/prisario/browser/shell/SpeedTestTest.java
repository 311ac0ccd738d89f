/*
 * Two Robolectric tests drive the Wi-Fi scan screen's speed test through the config key
 * "prisario_speed_test_url". In the first test the key points at a local HttpServer that streams
 * its body slowly, and the test polls the main looper until the speed text leaves its "0.0Mb/s"
 * value. In the second test the key points at a closed port. That test waits for a registered
 * DownloadListener to report the end, then advances the main looper's clock 30 s and checks the
 * failure texts. Each test creates and starts its own server in the shared field, and the @After
 * hook stops it.
 */
package com.prisario.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.browser.activity.WifiScanActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import app.download4.DownloadListener;
import app.download4.DownloadListeners;
import app.storage2.ConfigManager;
import theme2.StyleConfig;
import util.AppContext;
import util.FileUtils;

/** The speed test downloads from the server the setting names and shows the measured rate. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    /**
     * Assigned by each test; stop() shuts it down after every test.
     */
    private HttpServer server;

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void speedTestShowsMeasuredRate() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/SpeedTest.7z", ex -> {
            byte[] chunk = new byte[64 * 1024];
            // The body is 32 chunks of 64 × 1024 = 65,536 bytes, so 2,097,152 bytes in total; the
            // 32L keeps the product in long arithmetic.
            ex.sendResponseHeaders(200, chunk.length * 32L);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 32; i++) {
                    out.write(chunk);
                    // Flushing each chunk and sleeping 20 ms spreads the body over at least 32 ×
                    // 20 = 640 ms, so a rate is measured over time rather than from a single
                    // burst.
                    out.flush();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // On interrupt the handler ends early; the try-with-resources block still
                        // closes the response stream.
                        return;
                    }
                }
            }
        });
        server.start();
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        ConfigManager.getInstance().putString("prisario_speed_test_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/SpeedTest.7z");
        WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        TextView speed = activity.findViewById(R.id.wifi_scan_speed_text);
        // The text the screen shows before any measurement; the loop below waits while the view
        // still shows exactly this.
        String idle = activity.getString(R.string.wifi_scan_speed_value, "0.0Mb/s");
        // Up to 100 rounds of 100 ms, about 10 s: the real sleep lets the download thread
        // progress, and idleMainLooper runs the UI updates it posted.
        for (int i = 0; i < 100 && idle.equals(speed.getText().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(idle.equals(speed.getText().toString()));
        assertTrue(speed.getText().toString().toLowerCase().contains("/s"));
    }

    /**
     * A second test while nothing answers: the target an earlier test left in the download folder is no speed measured
     * now; after 30 s the screen shows the failure.
     */
    @Test
    public void leftTargetIsNoSpeedWhenNothingAnswers() throws Exception {
        // Serves nothing: the update check a failed download makes asks here, not the address the code names.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // With no context registered, every request to this server gets a 404 from HttpServer.
        server.start();
        // The static update address is saved here and restored in the finally block, so later
        // tests see the original value.
        String updateUrl = StyleConfig.updateUrl;
        StyleConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app_update.xml";
        File left = new File(FileUtils.getDownloadDirectory(), "1M.iso");
        // The folder may not exist yet; mkdirs creates it before the file is written.
        left.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(left)) {
            // 1024 × 1024 = 1,048,576 zero bytes.
            out.write(new byte[1024 * 1024]);
        }
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was free and now has no
        // listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        ConfigManager.getInstance().putString("prisario_speed_test_url", "http://127.0.0.1:" + closedPort + "/SpeedTest.7z");
        // A one-element array lets the anonymous listener store the result; a null entry means the
        // download has not ended yet.
        Integer[] end = new Integer[1];
        DownloadListener ended = new DownloadListener() {
            @Override
            public void onProgress(String key, long offset, long size) {
            }

            @Override
            public void onStart(String key) {
            }

            @Override
            public void onEnd(String key, int error) {
                // The error code of the ended download, read by the polling loop below.
                end[0] = error;
            }
        };
        // Registered before the activity starts, so the end of the speed-test download cannot be
        // missed; the finally block unregisters it.
        DownloadListeners.registerListener(ended);
        try {
            WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
            // Polls for up to about 10 s, until onEnd has stored a code.
            for (int i = 0; i < 100 && end[0] == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(end[0]);
            // idleFor moves the main looper's clock forward 30 s and runs every task due in that
            // span, without a real 30 s wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

            TextView ssid = activity.findViewById(R.id.wifi_scan_ssid_text);
            TextView speed = activity.findViewById(R.id.wifi_scan_speed_text);
            assertEquals(activity.getString(R.string.speed_test_internet_unavailable), ssid.getText().toString());
            assertEquals(activity.getString(R.string.wifi_scan_test_failed), speed.getText().toString());
        } finally {
            DownloadListeners.unregisterListener(ended);
            StyleConfig.updateUrl = updateUrl;
        }
    }
}
