/*
 * Runs the cleaner's scanners against real files in a temporary folder, with FakeMediaStore
 * registered under the media authority so that it answers their MediaStore queries from ROWS. The
 * media helper creates a file of a given length and adds a matching row. scan and idleUntil start
 * a scanner, then sleep and drain the main looper in turn until the listener's onFinished sets the
 * done flag or 20 seconds pass. The cases check per-category sizes from ScanTask, which files the
 * large-file, small-file, document and similar-photo scanners report, and that clean deletes only
 * the items marked selected, waiting the same way for each file to disappear.
 */
package app.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.selmevio.ScanResultStore;
import scanner.ScanListener;
import scanner.ScanTask;
import util.AppContext;

/** Sizes per category from a scan; large files found and deleted; small images grouped and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeepCleanScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Stand-in MediaStore: serves rows for the test files, honouring "col=n" / "col>n" terms. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the test code share one
         * list. setUp clears it before each case.
         */
        public static final List<Object[]> ROWS = new ArrayList<>();
        /**
         * Column order of every ROWS entry. query copies a cell to an output position by matching
         * these names against the projection.
         */
        static final String[] COLUMNS = {"_data", "media_type", "title", "_size", "date_modified", "duration", "artist", "mime_type", "bucket_display_name"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, so any projected name not in COLUMNS gets
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                if (!matches(row, selection)) {
                    continue;
                }
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    for (int c = 0; c < COLUMNS.length; c++) {
                        if (COLUMNS[c].equals(projection[i])) {
                            out[i] = row[c];
                        }
                    }
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        /**
         * Handles only simple terms. The selection is split on " and " in any letter case, and
         * each part must be one word, one of =, < or >, and a whole number. Any term of another
         * shape, including ones with ? arguments, is skipped, and so is a term whose column is not
         * in COLUMNS; such terms accept every row.
         */
        private static boolean matches(Object[] row, String selection) {
            if (selection == null) {
                return true;
            }
            for (String term : selection.split("(?i) and ")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*(\\w+)\\s*([=<>])\\s*(\\d+)\\s*").matcher(term);
                if (!m.matches()) {
                    continue;
                }
                for (int c = 0; c < COLUMNS.length; c++) {
                    if (COLUMNS[c].equals(m.group(1))) {
                        // Example: for the term _size>4096 and a row of size 3000, value is 3000
                        // and limit is 4096, so ">" is false and the row is dropped.
                        long value = ((Number) row[c]).longValue();
                        long limit = Long.parseLong(m.group(3));
                        // The pattern allows only =, > and <, so the last branch handles <.
                        boolean ok = m.group(2).equals("=") ? value == limit : m.group(2).equals(">") ? value > limit : value < limit;
                        if (!ok) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // delete removes no row and returns 0, so the deletion checks below pass only if the
            // file itself is removed from disk.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ScanResultStore.getInstance().setPath(null);
        FakeMediaStore.ROWS.clear();
        // "media" is the authority that MediaStore content URIs use, so MediaStore queries from
        // the scanners reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * setLength gives the file its exact size without writing content. The row copies that size
     * into _size and uses the same date_modified, duration, artist, mime type and bucket for every
     * file.
     */
    private File media(String name, long size, int mediaType) throws Exception {
        File f = tmp.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        FakeMediaStore.ROWS.add(new Object[]{f.getPath(), mediaType, name, size, 1700000000L, 1000, "artist", "*/*", "Screenshots"});
        return f;
    }

    /** Runs the scanner to its end and gives what it found. */
    private List<AppInfo> scan(app.selmevio.BaseScanner scanner) throws InterruptedException {
        final List<AppInfo> found = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag that idleUntil reads.
        final boolean[] done = {false};
        scanner.setListener(new app.selmevio.ItemSelectListener() {
            @Override
            public void onStart(int type) {
            }

            @Override
            public void onFinished(int type, List<? extends AppInfo> list) {
                // A null list counts as finished with nothing found.
                if (list != null) {
                    found.addAll(list);
                }
                done[0] = true;
            }

            @Override
            public void onProgress(int type, long fileSize, int itemCount, String path) {
            }
        });
        scanner.start();
        idleUntil(done);
        return found;
    }

    /**
     * Each 20 ms sleep lets background work go on, and each idle delivers whatever it posted to
     * the main thread. After 20 seconds this returns without failing, and the caller's assertions
     * then fail instead.
     */
    private void idleUntil(boolean[] done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done[0] && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanReportsSizePerCategory() throws Exception {
        media("a.mp4", 3000, 3);
        media("b.mp4", 2000, 3);
        media("c.mp3", 700, 2);
        final Map<Integer, Long> sizes = new HashMap<>();
        final boolean[] done = {false};
        // onScanEnd is called per scanner type, so done is set only once both types have a total.
        ScanTask task = new ScanTask();
        task.addScanner(new VideoScanner());
        task.addScanner(new AudioScanTask());
        task.setScanListener(new ScanListener() {
            @Override
            public void onScanStart(int type) {
            }

            @Override
            public void onScanEnd(int type, List<? extends AppInfo> items) {
                long total = 0;
                for (AppInfo info : items) {
                    total += info.getSize();
                }
                sizes.put(type, total);
                done[0] = sizes.size() == 2;
            }

            @Override
            public void onScanProgress(int type, long size, int percent, String deletePath) {
            }
        });
        task.start();
        idleUntil(done);
        // Key 6 holds the two rows with media type 3 (3000 + 2000 = 5000), and key 5 holds the
        // single type 2 row (700).
        assertEquals(Long.valueOf(5000), sizes.get(6));
        assertEquals(Long.valueOf(700), sizes.get(5));
        // Scanning must be over once both scanners have ended.
        assertFalse(task.isScanning());
    }

    @Test
    public void largeFilesAreFoundAndDeleted() throws Exception {
        // Both rows have media type 0. The 12 MiB file is reported and the 4096-byte one is not,
        // so the size limit lies between the two.
        File big = media("movie.mkv", 12L * 1024 * 1024, 0);
        File small = media("note.txt", 4096, 0);
        LargeFileScanTask scanner = new LargeFileScanTask();
        List<AppInfo> found = scan(scanner);
        List<AppInfo> files = new ArrayList<>();
        // Large files come back in groups, so the groups are flattened to their items before
        // counting.
        for (AppInfo info : found) {
            files.addAll(((AppInfoGroup) info).getItems());
        }
        assertEquals(1, files.size());
        assertEquals(big.getPath(), files.get(0).getPath());

        // clean deletes only the items marked selected.
        files.get(0).setSelected(true);
        scanner.clean(found);
        // The same sleep-and-idle wait, this time until big is gone from disk.
        long end = System.currentTimeMillis() + 20_000;
        while (big.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(big.exists());
        assertTrue(small.exists());
    }

    @Test
    public void smallImagesAreGroupedAndDeleted() throws Exception {
        // 2000 and 3000 bytes count as small and 50000 does not. All three rows share the bucket
        // Screenshots from the media helper.
        File tiny1 = media("tiny1.png", 2000, 1);
        File tiny2 = media("tiny2.png", 3000, 1);
        media("photo.jpg", 50000, 1);
        SmallFileScanner scanner = new SmallFileScanner();
        List<AppInfo> found = scan(scanner);
        assertEquals(1, found.size());
        AppInfoGroup group = (AppInfoGroup) found.get(0);
        // The group is titled with the bucket_display_name of its rows.
        assertEquals("Screenshots", group.getTitle());
        assertEquals(2, group.getItemCount());
        for (AppInfo item : group.getItems()) {
            // Selects tiny1 only, so clean must leave tiny2 in place.
            item.setSelected(item.getPath().equals(tiny1.getPath()));
        }
        scanner.clean(found);
        long end = System.currentTimeMillis() + 20_000;
        while (tiny1.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(tiny1.exists());
        assertTrue(tiny2.exists());
    }

    /** A selected document is deleted when the document page confirms (the page hands the list to the scanner). */
    @Test
    public void selectedDocumentIsDeleted() throws Exception {
        File report = media("report.pdf", 5000, 0);
        File notes = media("notes.txt", 3000, 0);
        DocumentScanTask scanner = new DocumentScanTask();
        List<AppInfo> found = scan(scanner);
        // The two type 0 files, a .pdf and a .txt, come back as two separate items, not as groups.
        assertEquals(2, found.size());
        for (AppInfo info : found) {
            info.setSelected(info.getPath().equals(report.getPath()));
        }
        scanner.clean(found);
        long end = System.currentTimeMillis() + 20_000;
        while (report.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(report.exists());
        assertTrue(notes.exists());
    }

    /** Two alike photos form one similar-photo group titled with the photos' date. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void similarPhotosGroupedUnderTheirDate() throws Exception {
        // The left half is black and the right half white. The same bitmap is written to both
        // files, so the two photos are alike.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                bitmap.setPixel(x, y, x < 32 ? 0xff000000 : 0xffffffff);
            }
        }
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = tmp.newFile(name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            // date_modified 1700000000 is in seconds. The expected title formats the same instant
            // in milliseconds (times 1000) as yyyy-MM-dd.
            FakeMediaStore.ROWS.add(new Object[]{f.getPath(), 1, name, f.length(), 1700000000L, 0, null, "image/png", "Camera"});
        }
        SimilarPhotoScanner scanner = new SimilarPhotoScanner();
        List<AppInfo> found = scan(scanner);
        assertEquals(1, found.size());
        assertEquals(2, ((AppInfoGroup) found.get(0)).getItemCount());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(1700000000000L), found.get(0).getTitle());
    }

    /** Two photos dark at different heights are not taken as alike. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photosDarkAtDifferentHeightsAreNotGrouped() throws Exception {
        // Each image is white with a black band 16 rows high, starting at row 32 (rows 32 to 47)
        // or at row 48 (rows 48 to 63), so the two bands share no rows.
        for (int top : new int[]{32, 48}) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xffffffff);
            for (int y = top; y < top + 16; y++) {
                for (int x = 0; x < 64; x++) {
                    bitmap.setPixel(x, y, 0xff000000);
                }
            }
            // The files are named 32.png and 48.png after the row where their band starts.
            File f = tmp.newFile(top + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            FakeMediaStore.ROWS.add(new Object[]{f.getPath(), 1, f.getName(), f.length(), 1700000000L, 0, null, "image/png", "Camera"});
        }
        // With dark rows that do not overlap, the two photos must stay apart, so no group is
        // reported.
        assertEquals(0, scan(new SimilarPhotoScanner()).size());
    }
}
