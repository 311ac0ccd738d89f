/*
 * Robolectric tests for the download dialog built by DialogFactory, fetching from a loopback HTTP
 * server created for each test. setUp resets singletons, grants storage permission and serves a
 * fixed text body at /files/note.txt on a free port, and tearDown stops the server. One test
 * presses the dialog's download button, found by its label, and then polls the finished-downloads
 * list until the file arrives. The other test checks that the file-name field refuses a folder
 * separator.
 */
package com.prisario.browser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.dialog.MessageDialog;
import app.download2.DialogFactory;
import app.download2.DownloadQuery;
import browser.webview.FlipViewIds;
import browser.webview.InsertResult;
import download.DownloadItem;
import util.AppContext;

/** The download dialog of a web page queues the file, which is fetched from a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Singletons.reset();
        // Granted up front so a storage-permission check does not keep the download from starting.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the system pick a free port; the tests read it back from getAddress() to
        // build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/note.txt", exchange -> {
            byte[] body = "hello download".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // The Content-Length is the body's byte count: "hello download" is 14 bytes, the same
            // size passed to the dialog.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        Singletons.reset();
    }

    /**
     * Depth-first search for the first clickable TextView whose text matches ignoring case, in
     * child order. It returns null when no view matches, which the caller's assertNotNull catches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.hasOnClickListeners()
                && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void confirmedDownloadIsSavedAndListed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/note.txt";
        MessageDialog dialog = DialogFactory.showDownloadDialog(activity, url, "note.txt", "text/plain", 14);
        assertNotNull(dialog);
        // The button is found by the text of the InsertResult.download string resource, since no
        // view id is used here.
        TextView download = findText(dialog.getWindow().getDecorView(), activity.getString(InsertResult.download));
        assertNotNull(download);
        download.performClick();

        List<DownloadItem> finished = DownloadQuery.listFinishedByDate(true);
        // Polls up to 100 times with a 100 ms sleep, so about 10 s in all, idling the main looper
        // each round so work posted there runs.
        for (int i = 0; i < 100 && finished.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            finished = DownloadQuery.listFinishedByDate(true);
        }
        assertEquals(1, finished.size());
        assertEquals(url, finished.get(0).url);
        File file = new File(finished.get(0).filePath);
        assertTrue(file.getPath(), file.exists());
        assertEquals("hello download", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A name typed with a folder separator in it is refused, so the file name stays as it was. */
    @Test
    public void nameWithSlashIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/note.txt";
        MessageDialog dialog = DialogFactory.showDownloadDialog(activity, url, "note.txt", "text/plain", 14);
        assertNotNull(dialog);
        EditText name = dialog.getWindow().getDecorView().findViewById(FlipViewIds.fileName);
        // Inserting "docs/" in front of the name is expected to be rejected as a whole, leaving
        // "note.txt" unchanged.
        name.getText().insert(0, "docs/");
        assertEquals("note.txt", name.getText().toString());
    }
}
