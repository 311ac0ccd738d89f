package com.prisario.browser.shell;

import static org.junit.Assert.assertFalse;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;

import app.storage2.ConfigManager;
import util.AppContext;

/** B32: the speed test downloads from the server the setting names and shows the measured rate. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void speedTestShowsMeasuredRate() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/SpeedTest.7z", ex -> {
            byte[] chunk = new byte[64 * 1024];
            ex.sendResponseHeaders(200, chunk.length * 32L);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 32; i++) {
                    out.write(chunk);
                    out.flush();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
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
        String idle = activity.getString(R.string.wifi_scan_speed_value, "0.0Mb/s");
        for (int i = 0; i < 100 && idle.equals(speed.getText().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(idle.equals(speed.getText().toString()));
        assertTrue(speed.getText().toString().toLowerCase().contains("/s"));
    }
}
