package com.prisario.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.browser.ui.WebViewManager;
import util.AppContext;

/** The way a user reaches the browser in the tests: the launch intent through the splash to the main screen. */
public final class BrowserLaunch {

    private BrowserLaunch() {
    }

    /**
     * Singletons that keep the application (prefs, databases) of the test that created them, and the event bus, which
     * keeps the screens of earlier tests as subscribers.
     */
    private static final String[] SINGLETONS = {
            "app.storage2.BrowserDatabase", "app.browser.storage.BrowserDatabase", "app.browser.util.AppPreferences",
            "app.storage2.ConfigManager", "browser.webview.AppSettings", "app.bookmark4.BookmarkManager",
            "storage.StoragePolicy", "filesystem.StorageManager2", "download.DownloadDatabase",
            "download.DownloadController", "app.download2.DownloadManager", "app.config.AppConfig",
            "org.greenrobot.eventbus.EventBus", "prefs.PrefsHelper"};

    /** A freshly started process: this test's application, start-up not yet run, no singleton left from another test. */
    public static void freshProcess() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(false);
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Tap throttling (ClickUtils) keeps the last tap time of an earlier test.
        Field lastClick = Class.forName("util.ClickUtils").getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** Taps as a user: the app drops taps closer than 500 ms to the last one. */
    public static void tap(View view) throws Exception {
        Field last = Class.forName("util.ClickUtils").getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap (down, up) sent to the window at the middle of the view: whatever lies over it takes the touch. */
    public static void tapInWindow(View window, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens intent on the splash (agreeing to the policy on first run) and starts the main screen it hands on to. */
    public static ActivityController<MainActivity> mainScreen(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, splash(intent)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric has no web engine: the tab's home page is reported loaded, as the engine would.
        CustomWebView tab = WebViewManager.getInstance().getActiveView();
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens intent on the splash, agreeing to the policy on first run; returns the intent it hands on. */
    public static Intent splash(Intent intent) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        View agree = welcome.findViewById(R.id.privacy_bottom_agree);
        if (agree != null) {
            agree.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The launcher icon's intent. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Serves every path as a small HTML page on 127.0.0.1, on a port the system picks. */
    public static HttpServer pageServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("<html><body>" + exchange.getRequestURI().getPath() + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
