package app.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.appwall.display.GiftActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import loader.GiftLoader;

/** W01: the app wall opened from the browser home tile lists the gifts served by the gift_list_url address. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gifts.json", exchange -> {
            byte[] body = ("{\"version\":\"7\",\"gifts\":["
                    + "{\"package\":\"com.example.notes\",\"title\":\"Notes Pro\",\"type\":1},"
                    + "{\"package\":\"com.example.radio\",\"title\":\"Radio Go\",\"type\":1}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void homeTileOpensGiftListFromServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("appwall_gift", Context.MODE_PRIVATE).edit()
                .putString(GiftLoader.KEY_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/gifts.json")
                .commit();
        AppWallManager manager = AppWallManager.getInstance();
        manager.init(app, new AppWallSettings());
        long end = System.currentTimeMillis() + 20_000;
        while (manager.getGiftCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        manager.open(home);
        Intent wall = shadowOf(home).getNextStartedActivity();
        assertNotNull(wall);
        assertEquals(GiftActivity.class.getName(), wall.getComponent().getClassName());

        GiftActivity screen = Robolectric.buildActivity(GiftActivity.class, wall).setup().get();
        ListView gifts = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, gifts.getAdapter().getCount());
        assertEquals("Notes Pro", gifts.getAdapter().getItem(0));
        assertEquals("Radio Go", gifts.getAdapter().getItem(1));
    }
}
