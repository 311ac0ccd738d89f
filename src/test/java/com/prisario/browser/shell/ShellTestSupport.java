package com.prisario.browser.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import util.AppContext;

/** Shared set-up of the browser-shell screen tests. */
final class ShellTestSupport {

    /** Singletons that keep the application (prefs, databases) of the test that created them. */
    private static final String[] SINGLETONS = {
            "app.storage2.BrowserDatabase", "app.browser.storage.BrowserDatabase", "app.browser.util.AppPreferences",
            "app.storage2.ConfigManager", "browser.webview.AppSettings"};

    private ShellTestSupport() {
    }

    /** The app as after the splash: this test's application, start-up done, fresh singletons. */
    static void startedApp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        // Tap throttling (ClickUtils) keeps the last tap time of an earlier test.
        Field lastClick = Class.forName("util.ClickUtils").getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until condition holds (background work posts back to it), at most 5 s. */
    /** Lays a view out on a phone-sized screen, so its children have the sizes a user sees. */
    static void layout(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
