/*
 * Robolectric tests for bookmark import and export, legacy bookmark migration and the saved-pages
 * list, all run against the app's own singletons. Before and after each test, the Robolectric
 * application is set in AppContext and the cached singletons are dropped, so each test starts from
 * an empty store. Importer and exporter are started with run(), and the main looper is idled
 * before the results list is checked. That list records the callback outcomes in the order they
 * arrive.
 */
package com.prisario.browser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.webviewlib.entity.BookmarkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.browser.storage.LegacyDataMigrator;
import app.download2.OfflinePageManager;
import app.storage2.BrowserDatabase;
import bookmark.io.BookmarkExporter;
import bookmark.io.BookmarkImporter;
import util.AppContext;

/** Browser data jobs: bookmark import/export, saved offline pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowserDataJobsTest {

    /**
     * One folder "Work" (ADD_DATE 100) holding Page A (ADD_DATE 200), plus a top-level Page B with
     * no ADD_DATE: the import test expects 1 folder, 1 link inside it and 1 link at the top.
     */
    private static final String BOOKMARKS_HTML = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<DL><p>\n"
            + "<DT><H3 ADD_DATE=\"100\">Work</H3>\n<DL><p>\n"
            + "<DT><A HREF=\"http://127.0.0.1/a\" ADD_DATE=\"200\">Page A</A>\n</DL><p>\n"
            + "<DT><A HREF=\"http://127.0.0.1/b\">Page B</A>\n</DL>\n";

    /**
     * Fresh files for each test, deleted when it ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The application must be set before the reset, so that singletons rebuilt later in the
        // test see this test's application.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Singletons.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Dropping the instances again keeps this test's database and managers from leaking into
        // the next test.
        Singletons.reset();
    }

    /**
     * Records "success" or "failure" in results, so tests can check both which outcome came and
     * how many times.
     */
    private BookmarkImporter.ImportCallback importCallback() {
        return new BookmarkImporter.ImportCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
    }

    /**
     * newFile fails if the name already exists, so each name can be written only once per test.
     */
    private File write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** An HTML bookmark file becomes a folder with its link inside and a top-level link. */
    @Test
    public void importWritesFoldersAndLinks() throws Exception {
        // The callback is checked only after the main looper is idled.
        new BookmarkImporter(Uri.fromFile(write("bookmarks.html", BOOKMARKS_HTML))).setCallback(importCallback()).run();
        ShadowLooper.idleMainLooper();
        assertEquals("[success]", results.toString());

        // As this test uses it, parent -1 selects the root, type 1 selects folders and type 0
        // selects links.
        List<BookmarkItem> folders = BrowserDatabase.getInstance().getChildBookmarksByType(-1, 1);
        assertEquals(1, folders.size());
        assertEquals("Work", folders.get(0).getTitle());
        List<BookmarkItem> inFolder = BrowserDatabase.getInstance().getChildBookmarksByType(folders.get(0).getId(), 0);
        assertEquals(1, inFolder.size());
        assertEquals("http://127.0.0.1/a", inFolder.get(0).getUrl());
        // The ADD_DATE of 200 is expected back unchanged as the create time.
        assertEquals(200L, inFolder.get(0).getCreateTime());
        List<BookmarkItem> top = BrowserDatabase.getInstance().getChildBookmarksByType(-1, 0);
        assertEquals(1, top.size());
        assertEquals("Page B", top.get(0).getTitle());
    }

    /** Importing the same file again adds nothing (folder reused, links already there) and reports failure. */
    @Test
    public void reimportOfKnownBookmarksReportsFailure() throws Exception {
        File file = write("bookmarks.html", BOOKMARKS_HTML);
        new BookmarkImporter(Uri.fromFile(file)).setCallback(importCallback()).run();
        new BookmarkImporter(Uri.fromFile(file)).setCallback(importCallback()).run();
        // One idle delivers both callbacks, in the order the imports ran.
        ShadowLooper.idleMainLooper();
        assertEquals("[success, failure]", results.toString());
        // Counts still at 1 show that the second import created no folder and no link.
        assertEquals(1, BrowserDatabase.getInstance().getChildBookmarksByType(-1, 1).size());
        assertEquals(1, BrowserDatabase.getInstance().getChildBookmarksByType(-1, 0).size());
    }

    /** Export writes the folder tree as a Netscape bookmark file. */
    @Test
    public void exportWritesBookmarkFile() throws Exception {
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle("News");
        folder.setUrl("News_1");
        folder.setType(1);
        folder.setParentId(-1);
        BrowserDatabase.getInstance().addBookmarkFolder(folder);
        BookmarkItem link = new BookmarkItem();
        link.setTitle("Local & page");
        link.setUrl("http://127.0.0.1/news");
        // The folder's id is read back from the database, so the link is stored under the folder
        // just added.
        link.setParentId(BrowserDatabase.getInstance().getChildBookmarksByType(-1, 1).get(0).getId());
        BrowserDatabase.getInstance().addBookmarkFolder(link);

        File out = tmp.newFile("export.html");
        // Folder id -1 exports from the root down, so the News folder and its link are included.
        new BookmarkExporter(Uri.fromFile(out)).setFolderId(-1).setCallback(new BookmarkExporter.ExportCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }).run();
        ShadowLooper.idleMainLooper();
        assertEquals("[success]", results.toString());
        String html = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.startsWith("<!DOCTYPE NETSCAPE-Bookmark-file-1>"));
        assertTrue(html, html.contains(">News</H3>"));
        assertTrue(html, html.contains("HREF=\"http://127.0.0.1/news\""));
        // The ampersand in the title must come out escaped as &amp; for the file to stay valid
        // HTML.
        assertTrue(html, html.contains("Local &amp; page"));
    }

    /** Exporting a folder with nothing in it still answers, so the user is told it failed. */
    @Test
    public void exportOfEmptyFolderReportsFailure() throws Exception {
        File out = tmp.newFile("empty.html");
        new BookmarkExporter(Uri.fromFile(out)).setFolderId(-1).setCallback(new BookmarkExporter.ExportCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }).run();
        ShadowLooper.idleMainLooper();
        // Nothing was stored in this test, so the root is empty and a failure callback is expected
        // rather than no callback at all.
        assertEquals("[failure]", results.toString());
    }

    /** First-version bookmark files that could not be saved (the same page twice) stay for a later try. */
    @Test
    public void legacyBookmarkFilesKeptWhenNotSaved() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The titles file and the URLs file pair up line by line: both lines here name the same
        // page.
        Files.write(new File(dir, "bookmarks").toPath(), "Page A\nPage A\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "bookurl").toPath(), "http://127.0.0.1/a\nhttp://127.0.0.1/a\n".getBytes(StandardCharsets.UTF_8));
        LegacyDataMigrator.migrateBookmarks(RuntimeEnvironment.getApplication());
        // Both entries share one URL, so no link is expected at the root.
        assertEquals(0, BrowserDatabase.getInstance().getChildBookmarksByType(-1, 0).size());
        assertTrue(new File(dir, "bookmarks").exists());
        assertTrue(new File(dir, "bookurl").exists());
    }

    /** The saved-pages list holds only .mht files, sorted by name without regard to case. */
    @Test
    public void offlinePagesListedByName() throws Exception {
        OfflinePageManager manager = OfflinePageManager.getInstance();
        for (String dirField : new String[]{"webArchiveDir", "offlineDir"}) {
            // The two directory paths are static fields read by reflection (get(null)); each
            // directory gets the same three files.
            Field field = OfflinePageManager.class.getDeclaredField(dirField);
            field.setAccessible(true);
            File dir = new File((String) field.get(null));
            dir.mkdirs();
            for (String name : new String[]{"b.mht", "A.mht", "notes.txt"}) {
                new FileOutputStream(new File(dir, name)).close();
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : manager.getOfflineFiles("fileName")) {
            names.add(file.getName());
        }
        // Although both directories hold A.mht and b.mht, each name is expected only once, and
        // notes.txt is left out.
        assertEquals("[A.mht, b.mht]", names.toString());
    }
}
