/*
 * Exercises the WebChromeClient that MainActivity installs on its active CustomWebView, for the
 * file chooser and the geolocation prompt. setUp resets the application context and, for each
 * listed singleton class, nulls every static field whose type is that class, so databases and
 * settings are fresh in each test. It then builds MainActivity, idles the main looper and takes
 * the active view from WebViewManager. Tests call the chrome client's callbacks directly and
 * answer through the activity's shadow or the latest dialog. Location answers are checked both in
 * the callback and in the request mode that BrowserDatabase stores per URL.
 */
package com.prisario.browser.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.R;
import com.prisario.browser.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.browser.ui.WebViewManager;
import app.storage2.BrowserDatabase;
import browser.webview.AppSettings;
import util.AppContext;

/** A page's file chooser and geolocation prompt, answered through MainActivity's tab. */
@RunWith(RobolectricTestRunner.class)
public class PagePermissionsTest {

    /**
     * Classes loaded by name; if one cannot be found, Class.forName throws and setUp fails.
     */
    private static final String[] SINGLETONS = {
            "app.storage2.BrowserDatabase", "app.browser.storage.BrowserDatabase", "app.browser.util.AppPreferences",
            "app.storage2.ConfigManager", "browser.webview.AppSettings", "app.bookmark4.BookmarkManager",
            "storage.StoragePolicy", "filesystem.StorageManager2", "download.DownloadDatabase",
            "download.DownloadController", "app.download2.DownloadManager"};

    private MainActivity main;
    private CustomWebView tab;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared, so the next getInstance
                // builds a new instance while other statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppSettings.getInstance().setSecretMode(false);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Runs start-up work that MainActivity posted before the active view is taken.
        shadowOf(Looper.getMainLooper()).idle();
        tab = WebViewManager.getInstance().getActiveView();
    }

    private WebChromeClient chrome() {
        // Reads the chrome client that the app set on the tab, as recorded by the tab's shadow.
        return shadowOf(tab).getWebChromeClient();
    }

    /** An <input type=file accept=image/*>: the picker is started for images and the picked file reaches the page. */
    @Test
    public void pickedFileReachesPage() {
        List<Uri[]> answers = new ArrayList<>();
        // Single-file mode, images only. createIntent returns null, so the picker intent asserted
        // below cannot come from it.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // answers::add acts as the page's value callback; true means the chrome client accepted
        // the request.
        assertTrue(chrome().onShowFileChooser(tab, answers::add, params));

        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A second result finds no pending callback: the page is answered once.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // A single answer shows the second result was ignored and the picked URI was passed as a
        // one-element array.
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    private static final class Answer implements GeolocationPermissions.Callback {
        final List<String> calls = new ArrayList<>();

        @Override public void invoke(String origin, boolean allow, boolean retain) {
            calls.add(origin + " " + allow + " " + retain);
        }
    }

    /** A location request asks the user; "allow" answers the page and is remembered, so the next request is not asked. */
    @Test
    public void locationAnswerIsRememberedPerUrl() {
        String url = "https://maps.example.org/";
        Answer first = new Answer();
        chrome().onGeolocationPermissionsShowPrompt(url, first);
        shadowOf(Looper.getMainLooper()).idle();
        // The first request shows a dialog, and the page gets no answer until the user chooses.
        assertTrue(first.calls.isEmpty());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.findViewById(R.id.dialog_builder_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(url + " true true"), first.calls);
        assertFalse(prompt.isShowing());
        // The allow is stored as request mode 1 for this URL, which lets the second request below
        // be answered without a prompt.
        assertEquals(1, BrowserDatabase.getInstance().getRequestMode(url));

        // Clears the shadow's dialog record, so a null latest dialog below proves that no new
        // prompt appeared.
        ShadowDialog.reset();
        Answer again = new Answer();
        chrome().onGeolocationPermissionsShowPrompt(url, again);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(url + " true true"), again.calls);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A denied site is answered "no" without asking. */
    @Test
    public void deniedUrlIsRefusedWithoutPrompt() {
        String url = "https://tracker.example.org/";
        // Stores -1 as this URL's mode; the test expects that mode to refuse with retain set and
        // to show no dialog.
        BrowserDatabase.getInstance().saveRequestLocation(url, -1);
        Answer answer = new Answer();
        chrome().onGeolocationPermissionsShowPrompt(url, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(url + " false true"), answer.calls);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
