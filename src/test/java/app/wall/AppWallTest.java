/*
 * Drives the app wall against two local HTTP servers. A per-test server serves a gift list of two
 * gifts, and a class-wide server serves an 8x8 red PNG icon. loadGifts points the wall's
 * preference at the list server, initialises the singleton manager and pumps the main looper until
 * both gifts are counted. Three of the tests load the gifts this way, drive an activity and
 * inspect the views it builds. The fourth starts the gift page with no gift.
 */
package app.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.game.GameListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.res.Ids;
import com.prisario.browser.activity.MainActivity;
import theme.ThemeManager;
import util.AppContext;
import loader.GiftLoader;

/** The app wall opened from the browser home tile lists the gifts served by the gift_list_url address. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    /**
     * The list server is recreated for each test on a free port, so its address changes and
     * loadGifts must write the URL again every time.
     */
    private HttpServer server;
    /** Serves the gifts' icon for the whole class: the wall keeps the gifts of its first load. */
    private static HttpServer iconServer;
    /**
     * Byte length of the PNG last served, or -1 until the icon is first requested. It is volatile
     * because the handler writes it on the server's thread and the test thread reads it.
     */
    private static volatile long iconSize = -1;

    @BeforeClass
    public static void serveIcon() throws Exception {
        // Port 0 asks the system for a free port, and the real one is read later through
        // getAddress().
        iconServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The gift's icon: one red square.
        iconServer.createContext("/icon.png", exchange -> {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // The image is encoded afresh on each request. Its width of 8 is what iconShown
            // checks, and its red fill is what the pixel check expects.
            java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics paint = red.getGraphics();
            paint.setColor(java.awt.Color.RED);
            paint.fillRect(0, 0, 8, 8);
            javax.imageio.ImageIO.write(red, "png", png);
            // Recorded so the test can compare it with the length of the cached icon file.
            iconSize = png.size();
            // The declared length is the exact PNG size, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        iconServer.start();
    }

    @AfterClass
    public static void stopIcon() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        iconServer.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gifts.json", exchange -> {
            // Both gifts are type 1. Only the first has a store link, poster_enabled and an icon
            // URL pointing at the icon server's current port.
            byte[] body = ("{\"version\":\"7\",\"gifts\":["
                    + "{\"package\":\"com.example.notes\",\"title\":\"Notes Pro\",\"type\":1,\"poster_enabled\":true,\"link\":\"https://127.0.0.1/store/notes\","
                    + "\"icon\":\"http://127.0.0.1:" + iconServer.getAddress().getPort() + "/icon.png\"},"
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
        // Stopping the server here releases its port before the next test creates a new one.
        server.stop(0);
    }

    private AppWallManager loadGifts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the URL is stored before init runs.
        app.getSharedPreferences("appwall_gift", Context.MODE_PRIVATE).edit()
                .putString(GiftLoader.KEY_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/gifts.json")
                .commit();
        AppWallManager manager = AppWallManager.getInstance();
        // The wall keeps the first test's application; each test's application (and its cache) is this one.
        AppContext.getInstance().setApplication(app);
        manager.init(app, new AppWallSettings());
        // Polls for up to 20 seconds, idling the main looper on each pass so work queued on the
        // main thread can run. On timeout it returns anyway, and the later assertions then fail.
        long end = System.currentTimeMillis() + 20_000;
        // The loop ends once the count reaches 2, the number of gifts served.
        while (manager.getGiftCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager;
    }

    /**
     * True only when the view holds a bitmap 8 pixels wide, the width of the served icon. Any
     * other drawable, or none, gives false.
     */
    private static boolean iconShown(android.widget.ImageView icon) {
        return icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 8;
    }

    /**
     * A depth-first walk that appends the text of every TextView in child order. Other leaf views
     * add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Leaving the main screen shows a promoted gift in a dialog first; the exit runs when it is dismissed. */
    @Test
    public void exitShowsGiftDialogBeforeLeaving() throws Exception {
        loadGifts();
        // Set before the activity is built so the main screen starts in its initialised state.
        AppContext.getInstance().setInitialized(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The theme is marked loaded so the test can later see the exit flow clear the flag.
        ThemeManager.getInstance().setLoaded(true);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> shown = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), shown);
        // The promoted gift is not fixed, so either title passes. The collected texts serve as the
        // failure message.
        assertTrue(shown.toString(), shown.contains("Notes Pro") || shown.contains("Radio Go"));
        // The flag is still set while the dialog shows, which means the exit has not run yet.
        assertTrue(ThemeManager.getInstance().isLoaded());
        dialog.dismiss();
        // Idling runs whatever the dismissal queued on the main thread before the flag is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ThemeManager.getInstance().isLoaded());
    }

    /** A gift tapped in the build's title list shows full screen, the others in a row below; its button opens the store link. */
    @Test
    public void giftPageShowsOneGiftFullScreen() throws Exception {
        loadGifts();
        // A bare activity to start from. The started intent is read from its shadow and then built
        // by hand.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GiftActivity.start(home, 0);
        GiftActivity list = Robolectric.buildActivity(GiftActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The gift list is the first child of the content root.
        ListView gifts = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Position 0 is Notes Pro, as the title check below confirms.
        gifts.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        GiftDisplayActivity page = Robolectric.buildActivity(GiftDisplayActivity.class, intent).setup().get();
        assertEquals("Notes Pro", ((TextView) page.findViewById(Ids.giftTitle)).getText().toString());
        ViewGroup row = page.findViewById(Ids.giftListContainer);
        // Child 1 of the row holds the other gift, and child 2 exists but is invisible.
        assertEquals("Radio Go", ((TextView) row.getChildAt(1).findViewById(Ids.itemTitle)).getText().toString());
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
        page.findViewById(Ids.actionButton).performClick();
        // The button finishes the page. The store intent is then read from the application's
        // shadow, not the page's.
        assertTrue(page.isFinishing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://127.0.0.1/store/notes", store.getDataString());
    }

    /** With no gift to show, start opens no page and does not fail. */
    @Test
    public void giftPageWithoutAGiftOpensNothing() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A null gift with an empty list must start nothing and throw nothing.
        GiftDisplayActivity.start(home, null, new ArrayList<>());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The home page's app-wall tile opens the grid screen of the served gifts not installed, each with its cached icon; a tap opens the gift's store link. */
    @Test
    public void gameListShowsGiftsNotInstalledAndOpensStoreLink() throws Exception {
        loadGifts();
        // Marking Radio Go as installed leaves Notes Pro as the only gift expected in the grid.
        PackageInfo radio = new PackageInfo();
        radio.packageName = "com.example.radio";
        radio.applicationInfo = new ApplicationInfo();
        radio.applicationInfo.packageName = radio.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(radio);

        // An icon shown by an earlier test of this process sits in the wall's memory cache.
        java.lang.reflect.Field memory = appwall.bitmap.BitmapMemoryCache.class.getDeclaredField("cache");
        memory.setAccessible(true);
        ((java.util.Map<?, ?>) memory.get(null)).clear();
        AppContext.getInstance().setInitialized(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home page tile. The intent it starts is checked to target the game list before that
        // screen is built.
        main.findViewById(com.prisario.browser.R.id.search_vip_entry).performClick();
        Intent wall = shadowOf(main).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), wall.getComponent().getClassName());
        GameListActivity screen = Robolectric.buildActivity(GameListActivity.class, wall).setup().get();
        GridView grid = screen.findViewById(com.prisario.adv.R.id.gift_grid_view_first);
        // Waits up to 10 seconds for the grid to lay out its first child, idling the main looper
        // on each pass.
        long end = System.currentTimeMillis() + 10_000;
        while (grid.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The adapter itself must hold exactly one gift, not just one laid-out cell.
        assertEquals(1, grid.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        texts(grid, shown);
        assertEquals("[Notes Pro]", shown.toString());
        // With a single gift, the second grid section stays hidden.
        assertEquals(View.GONE, screen.findViewById(com.prisario.adv.R.id.gift_grid_content_second).getVisibility());
        // The gift's icon is fetched into the app's cache and shown.
        android.widget.ImageView icon = grid.getChildAt(0).findViewById(com.prisario.browser.R.id.gift_icon);
        end = System.currentTimeMillis() + 10_000;
        // Waits until the fetched icon is decoded and set. On timeout the loop ends and the next
        // assertion reports the failure.
        while (!iconShown(icon) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(iconShown(icon));
        // Pixel (4, 4) lies inside the filled square, so red here shows that the served image was
        // decoded.
        assertEquals(Color.RED, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4));
        String iconUrl = "http://127.0.0.1:" + iconServer.getAddress().getPort() + "/icon.png";
        // The file at the path that resolve gives for the URL has the served byte count, so the
        // whole PNG was cached.
        assertEquals(iconSize, new java.io.File(appwall.util.ImageUrlResolver.resolve(iconUrl)).length());

        // Unlike the gift page, this store intent is started from the screen itself.
        grid.getChildAt(0).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://127.0.0.1/store/notes", store.getDataString());
    }
}
