/*
 * Test helpers that set up device state for the gallery tests and drive the screens from outside.
 * device() grants permissions and registers MediaStoreRows as the media provider; writePicture and
 * writeVideo then write real files and add their rows, which scan() or an activity's own load
 * copies into ImageDatabase. writeAlbum instead writes rows straight into ImageDatabase. waitFor,
 * collect, layout and pickMenuRow poll the main looper, walk view trees, size views and tap popup
 * rows. device() empties the rows, so it must come before the files are written; ROWS and the
 * tap-time field are static and shared across tests.
 */
package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.data.ImageDatabase;
import util.AppContext;

/** Photos written into the device storage and the gallery's database, as the media scan stores them. */
final class GalleryMediaFiles {

    /**
     * Only static helpers; no instances.
     */
    private GalleryMediaFiles() {
    }

    /**
     * The gallery screens drop a tap within 500 ms of the last one; its wall time stays in a static field, so a tap of an
     * earlier test of the class would drop this test's first tap.
     */
    static void clearTapGuard() throws Exception {
        // The field is private and static, so reflection opens it and setLong takes a null target;
        // 0 puts the last tap far in the past, so the next tap passes the 500 ms check.
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** Writes the files into DCIM/name and returns the album the gallery lists for them. */
    static GroupEntity writeAlbum(String name, String... fileNames) throws Exception {
        // Unlike device(), this neither clears ROWS nor registers the provider; it only fills
        // ImageDatabase.
        clearTapGuard();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the storage root with Robolectric's environment before folders are made under
        // it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        album.mkdirs();
        for (String fileName : fileNames) {
            File file = new File(album, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 1024 zero bytes: not a decodable picture, only a file with a path and a size.
                out.write(new byte[1024]);
            }
            ImageEntity image = new ImageEntity();
            image.setPath(file.getAbsolutePath());
            image.setSize(file.length());
            image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // The bucket id comes from the folder path, so every file of the call shares one
            // bucket.
            image.setBucketId(ImageDatabase.bucketId(album.getAbsolutePath()));
            image.setBucketName(name);
            ImageDatabase.getInstance().saveImage(image);
        }
        // Rebuilds the album list from the saved image rows, so findAlbum can see the new album.
        ImageDatabase.getInstance().syncAlbums(ImageDatabase.getInstance().queryAlbums(0));
        return findAlbum(name);
    }

    /**
     * Returns the first album with this bucket name, or null.
     */
    static GroupEntity findAlbum(String name) {
        for (GroupEntity group : ImageDatabase.getInstance().queryAlbums(0)) {
            if (name.equals(group.getBucketName())) return group;
        }
        return null;
    }

    /** Runs the main looper and its clock (and lets the background loads finish) until the condition holds. */
    /** Lays a view out on a phone-sized screen, so its children have the sizes a user sees. */
    static void layout(View view) {
        // EXACTLY specs force a 1080x1920 size whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 60 s deadline; on timeout it returns without failing, so the caller's assertions
        // report it.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep lets background threads progress; idleFor moves the paused main looper's
            // clock 20 ms and runs what falls due, so a task posted 500 ms ahead runs after about
            // 25 rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /**
     * Depth-first, parent before children, so out holds views in tree order.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
        }
    }

    /** A one-second 64x48 H.264 clip made with ffmpeg. */
    private static final String CLIP_MP4 = "AAAAIGZ0eXBpc29tAAACAGlzb21pc28yYXZjMW1wNDEAAAN2bW9vdgAAAGxtdmhkAAAAAAAAAAAAAAAAAAAD6AAAA+gAAQAAAQAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAAAqB0cmFrAAAAXHRraGQAAAADAAAAAAAAAAAAAAABAAAAAAAAA+gAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAABAAAAAAEAAAAAwAAAAAAAkZWR0cwAAABxlbHN0AAAAAAAAAAEAAAPoAAAQAAABAAAAAAIYbWRpYQAAACBtZGhkAAAAAAAAAAAAAAAAAAAoAAAAKABVxAAAAAAALWhkbHIAAAAAAAAAAHZpZGUAAAAAAAAAAAAAAABWaWRlb0hhbmRsZXIAAAABw21pbmYAAAAUdm1oZAAAAAEAAAAAAAAAAAAAACRkaW5mAAAAHGRyZWYAAAAAAAAAAQAAAAx1cmwgAAAAAQAAAYNzdGJsAAAAv3N0c2QAAAAAAAAAAQAAAK9hdmMxAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAEAAMABIAAAASAAAAAAAAAABFUxhdmM1OS4zNy4xMDAgbGlieDI2NAAAAAAAAAAAAAAAGP//AAAANWF2Y0MBZAAK/+EAGGdkAAqs2UR7ARAAAAMAEAAAAwCg8SJZYAEABmjr48siwP34+AAAAAAQcGFzcAAAAAEAAAABAAAAFGJ0cnQAAAAAAAAYYAAAGGAAAAAYc3R0cwAAAAAAAAABAAAABQAACAAAAAAUc3RzcwAAAAAAAAABAAAAAQAAADhjdHRzAAAAAAAAAAUAAAABAAAQAAAAAAEAACgAAAAAAQAAEAAAAAABAAAAAAAAAAEAAAgAAAAAHHN0c2MAAAAAAAAAAQAAAAEAAAAFAAAAAQAAAChzdHN6AAAAAAAAAAAAAAAFAAAC2gAAAA4AAAAMAAAADAAAAAwAAAAUc3RjbwAAAAAAAAABAAADpgAAAGJ1ZHRhAAAAWm1ldGEAAAAAAAAAIWhkbHIAAAAAAAAAAG1kaXJhcHBsAAAAAAAAAAAAAAAALWlsc3QAAAAlqXRvbwAAAB1kYXRhAAAAAQAAAABMYXZmNTkuMjcuMTAwAAAACGZyZWUAAAMUbWRhdAAAAq0GBf//qdxF6b3m2Ui3lizYINkj7u94MjY0IC0gY29yZSAxNjQgcjMwOTUgYmFlZTQwMCAtIEguMjY0L01QRUctNCBBVkMgY29kZWMgLSBDb3B5bGVmdCAyMDAzLTIwMjIgLSBodHRwOi8vd3d3LnZpZGVvbGFuLm9yZy94MjY0Lmh0bWwgLSBvcHRpb25zOiBjYWJhYz0xIHJlZj0zIGRlYmxvY2s9MTowOjAgYW5hbHlzZT0weDM6MHgxMTMgbWU9aGV4IHN1Ym1lPTcgcHN5PTEgcHN5X3JkPTEuMDA6MC4wMCBtaXhlZF9yZWY9MSBtZV9yYW5nZT0xNiBjaHJvbWFfbWU9MSB0cmVsbGlzPTEgOHg4ZGN0PTEgY3FtPTAgZGVhZHpvbmU9MjEsMTEgZmFzdF9wc2tpcD0xIGNocm9tYV9xcF9vZmZzZXQ9LTIgdGhyZWFkcz0xIGxvb2thaGVhZF90aHJlYWRzPTEgc2xpY2VkX3RocmVhZHM9MCBucj0wIGRlY2ltYXRlPTEgaW50ZXJsYWNlZD0wIGJsdXJheV9jb21wYXQ9MCBjb25zdHJhaW5lZF9pbnRyYT0wIGJmcmFtZXM9MyBiX3B5cmFtaWQ9MiBiX2FkYXB0PTEgYl9iaWFzPTAgZGlyZWN0PTEgd2VpZ2h0Yj0xIG9wZW5fZ29wPTAgd2VpZ2h0cD0yIGtleWludD0yNTAga2V5aW50X21pbj01IHNjZW5lY3V0PTQwIGludHJhX3JlZnJlc2g9MCByY19sb29rYWhlYWQ9NDAgcmM9Y3JmIG1idHJlZT0xIGNyZj0yMy4wIHFjb21wPTAuNjAgcXBtaW49MCBxcG1heD02OSBxcHN0ZXA9NCBpcF9yYXRpbz0xLjQwIGFxPTE6MS4wMACAAAAAJWWIhAAS//7oyfzLLXnmdRqJlloPlaccwj0dI/65B2ZLyCHBYsEAAAAKQZokbEP//qnToAAAAAhBnkJ4gh8F9QAAAAgBnmF0Q/8JWAAAAAgBnmNqQ/8JWQ==";

    /**
     * The device's MediaStore for the tests: the rows of the files written through {@link #addMedia}, served to
     * the gallery's scan and removed by a delete, as the media provider does.
     */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * One array per file in COLUMNS order; static, so it outlives a test until device() clears
         * it, and guarded by locking on itself because scans can read it off the main thread.
         */
        static final List<Object[]> ROWS = new ArrayList<>();
        /**
         * A column's index here is its index in each row array.
         */
        private static final String[] COLUMNS = {"_id", "_data", "_size", "media_type", "date_modified", "datetaken",
                "width", "height", "orientation", "duration"};

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded; there is nothing to open.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments and sort order are ignored: every row is returned, in insertion
            // order.
            MatrixCursor cursor = new MatrixCursor(projection);
            synchronized (ROWS) {
                for (Object[] row : ROWS) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Columns not in COLUMNS come back as null: projection {"_data", "title"}
                        // gives the path and null.
                        int column = java.util.Arrays.asList(COLUMNS).indexOf(projection[i]);
                        values[i] = column < 0 ? null : row[column];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any uri.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are not kept; rows come only through addMedia.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            synchronized (ROWS) {
                int before = ROWS.size();
                // A row goes if its path is among args or its id equals the uri's last segment:
                // deleting ".../2" removes the row with id 2.
                String id = uri.getLastPathSegment();
                ROWS.removeIf(row -> (args != null && java.util.Arrays.asList(args).contains(row[1]))
                        || String.valueOf(row[0]).equals(id));
                // The number of rows removed, as a provider's delete reports it.
                return before - ROWS.size();
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        /**
         * Tells whether a row with this file's absolute path is still stored, for example after a
         * delete.
         */
        static boolean has(File file) {
            synchronized (ROWS) {
                for (Object[] row : ROWS) {
                    if (file.getAbsolutePath().equals(row[1])) return true;
                }
            }
            return false;
        }
    }

    /** Grants the media permissions, makes the storage and the MediaStore stand-in of the test. */
    static Application device() throws Exception {
        // Resets the tap guard so the test's first tap is not dropped.
        clearTapGuard();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // All-files access (Environment.isExternalStorageManager), which the gallery asks for on Android 11 and later.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode("android:manage_external_storage",
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // Cleared before registering, so each test starts with no rows and ids restart at 1.
        MediaStoreRows.ROWS.clear();
        // Registered under the authority "media", the one MediaStore uris use, so the gallery's
        // queries reach MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        return app;
    }

    /** A real JPEG (or PNG by its extension) of the size, in folder (under the storage root); GPS tags when given. */
    static File writePicture(String folder, String name, int width, int height, double[] latLong) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            // A gradient: red from x, green from y, blue from the name length; for 64x48 at x 32,
            // y 24 and "a.jpg" it is red 127, green 127, blue 100.
            for (int y = 0; y < height; y++) picture.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | name.length() * 20);
        }
        // A name ending in ".png" is written as PNG, any other as JPEG.
        ImageIO.write(picture, name.endsWith(".png") ? "png" : "jpg", file);
        // EXIF GPS tags only when latLong is given, latitude first, longitude second.
        if (latLong != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setLatLong(latLong[0], latLong[1]);
            exif.saveAttributes();
        }
        // Pictures get duration 0, which addMedia stores as null.
        addMedia(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, width, height, 0);
        return file;
    }

    /** A real MP4 (one second, 64x48) in folder. */
    static File writeVideo(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the bytes of CLIP_MP4 as the file's content.
            out.write(Base64.getDecoder().decode(CLIP_MP4));
        }
        // The 1000 ms duration matches the one-second clip.
        addMedia(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 64, 48, 1000);
        return file;
    }

    static void addMedia(File file, int mediaType, int width, int height, long duration) {
        synchronized (MediaStoreRows.ROWS) {
            // Ids are the row count plus one, so 1, 2, 3 after a clear; a file modified at 5000 ms
            // gets date_modified 5 and datetaken 5000; orientation is 0 and a zero duration is
            // null.
            MediaStoreRows.ROWS.add(new Object[]{(long) MediaStoreRows.ROWS.size() + 1, file.getAbsolutePath(), file.length(),
                    mediaType, file.lastModified() / 1000, file.lastModified(), width, height, 0, duration == 0 ? null : duration});
        }
    }

    /** Scans the MediaStore into the gallery database as the running app does, and waits for it. */
    static void scan() throws InterruptedException {
        // Starts the same scan the app runs, then polls until ExportManager no longer reports
        // scanning.
        app.data.ExportManager.getInstance().startScan();
        waitFor(() -> !app.data.ExportManager.getInstance().isScanning());
        waitFor(() -> !app.data.ExportManager.getInstance().isScanning());
    }

    /** Taps the button and then the row of its popup menu whose menu id is given. */
    static void pickMenuRow(android.app.Activity activity, int button, int menuId) throws Exception {
        // The menu drops a tap within 500 ms of the last one, whose time a static field keeps across tests.
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Taps the button that opens the popup menu.
        activity.findViewById(button).performClick();
        android.widget.ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.prisario.browser.R.id.rb);
        // Walks the rows from 0 until one has this menu id; with no match getItem runs past the
        // end and throws.
        int row = 0;
        while (((actionmenu.MenuItem2) rows.getAdapter().getItem(row)).getMenuId() != menuId) row++;
        // The click goes through the list's listener with a fresh row view, as the other menu taps
        // do.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
    }
}
