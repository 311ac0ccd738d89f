/*
 * Runs the photo editor's jobs end to end under Robolectric with native graphics. Each test writes
 * coloured pictures (photo, editorOnRedAndBlueHalves, galleryAlbum), starts a screen through
 * PhotoEditorLauncher or through the gallery's album, picker and collage screens, taps its tools,
 * and then decodes the picture the save task wrote. setUp resets state that outlives a test (the
 * gallery database singleton, the tap guard's last click time, the scan executor's queue) and
 * gives the screens a mounted external storage with room to spare. Shop and frame tests serve
 * their index and files from a local JDK HttpServer whose address is written into
 * UrlConstants.BASE_URL. waitFor drives the main looper while background work finishes, and
 * savedFile and savedCollage wait on SaveTaskManager's current task before reading the output
 * folder.
 */
package com.prisario.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bridge.PhotoEditorLauncher;
import app.data.ImageDatabase;
import app.database2.PhotoDatabase;
import app.imagesave.SaveTaskManager;
import doodle.fragment.DoodleFragment;
import resource.DownloadHelper;
import resource.UrlConstants;
import util.AppContext;

/**
 * Photo editor jobs, each started the way the gallery starts it (PhotoEditorLauncher),
 * on pictures the test writes; the saved picture (or download) is checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorJobsTest {
    /**
     * Each test gets a fresh folder holding its source photos and its out folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Output folder passed in every job's params; savedFile() takes a file from here, so it has to
     * start empty for each test.
     */
    private File outDir;

    /** The MediaStore of the test: one photo row. */
    public static class MediaRows extends android.content.ContentProvider {
        /**
         * Path of the photo reported in the provider's only row; the test sets it before the
         * provider is registered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider has started.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are whatever the caller asks for, and the row below fills them
            // in that order; MatrixCursor.addRow throws if the number of values differs from the
            // number of columns.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // _id, _data, datetaken, date_modified, bucket_id, bucket_display_name
            cursor.addRow(new Object[]{7L, path, 1700000000000L, 1700000000L, 1, "photos"});
            // Every query gets this same single row, whatever its selection, arguments or sort
            // order.
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are not kept: insert gives no uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The editor's first media scan, started with the app, is over before a test fills its list.
        tools.ScanExecutor.getExecutor().submit(() -> { }).get();
        // Registers this test's application with AppContext after the scan queue has drained and
        // before any screen is built.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The gallery's database and its tap guard are static and would outlive the test before: the database
        // singleton is opened again in this test's app directory, so the gallery starts empty, and that test's
        // last tap no longer blocks this test's first.
        java.lang.reflect.Field database = ImageDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // The tap guard's static long is zeroed the same way, with setLong on a null target.
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // External storage is reported as mounted, so code that checks the storage state before
        // writing goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files are written to their paths (legacy storage) rather than through MediaStore.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Registers the external directory with 1000000 blocks in total, free and available, so a
        // free-space check passes; collageIsNotSavedWhenStorageIsNearlyFull registers smaller
        // numbers over this.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // Made after the storage setup; each test's params point their output here.
        outDir = tmp.newFolder("out");
    }

    /**
     * Fills a bitmap of the given size with one colour and writes it as a JPEG at quality 95,
     * whatever the name's extension, so "a.png" holds JPEG bytes too; the entity returned has the
     * file as both path and data path.
     */
    private ImageEntity photo(String name, int width, int height, int color) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setDataPath(file.getPath());
        return entity;
    }

    /**
     * Up to 200 rounds of running the main looper's queued tasks and then sleeping 25 ms, about 5
     * seconds of real time for worker threads. A final drain follows the loop, and the test fails
     * with "timed out" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The intent the launcher starts from a gallery screen. */
    private static Intent started(java.util.function.Consumer<Activity> launch) {
        // A bare Activity plays the gallery screen the launcher is called from. The callback
        // receives it, and the intent it started is read back from its shadow; Robolectric returns
        // null if nothing was started.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(gallery);
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** The first picture the editor's save task wrote, once the task has finished. */
    private File savedFile() throws InterruptedException {
        // Three conditions together: a save task exists, it reports progress 100, and outDir holds
        // at least one file. Only then is the folder listed.
        waitFor(() -> SaveTaskManager.getInstance().getCurrentTask() != null
                && SaveTaskManager.getInstance().getCurrentTask().getProgress() == 100 && outDir.listFiles().length > 0);
        // File.listFiles gives no set order, so with several files this is just one of them;
        // multiFitSavesOneSquarePicturePerPhoto checks every file itself.
        return outDir.listFiles()[0];
    }

    private static int[] size(File file) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream reads only the header: it returns no bitmap
        // but fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A file that cannot be decoded leaves both values at -1, which then fails the size
        // comparisons.
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Samples every fourth pixel in each direction and reports whether any one is strongly red
     * (red above 200, green and blue below 60). The margins let JPEG noise pass; a red line
     * thinner than the 4-pixel step could fall between samples.
     */
    private static boolean hasRed(File file) {
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        for (int y = 0; y < picture.getHeight(); y += 4) {
            for (int x = 0; x < picture.getWidth(); x += 4) {
                int p = picture.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void frameDownloadedInTheCollagesFrameToolFramesTheSavedCollage() throws Exception {
        // The frame archive holds frame.png: a red ring, clear in the middle.
        Bitmap ring = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The ring is a 100 x 100 square stroked 20 wide in red. A stroke is centred on the edge,
        // so 10 pixels of red fall inside on each side and the middle stays transparent.
        new android.graphics.Canvas(ring).drawRect(0, 0, 100, 100, new android.graphics.Paint() {{
            setColor(0xFFFF0000); setStyle(Style.STROKE); setStrokeWidth(20); }});
        // The zip is built once in memory and served for every request that is not for the index.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("frame.png"));
            ring.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.closeEntry();
        }
        // Counts index requests already answered; the handler runs on the server's own thread,
        // hence an atomic counter.
        java.util.concurrent.atomic.AtomicInteger indexRequests = new java.util.concurrent.atomic.AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back later with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .json is treated as the index; every other path gets the zip.
            boolean isIndex = exchange.getRequestURI().getPath().endsWith(".json");
            // Only the first index request is answered, so the frame tool's own refresh does not
            // rebuild its pages under the test.
            if (isIndex && indexRequests.get() > 0) {
                // A response length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The frame grid downloads a frame from the address the index gives.
                byte[] body = isIndex ? ("{\"frames\":{\"types\":[\"red\"],\"frames\":[{\"type\":\"red\",\"url\":\"http://127.0.0.1:"
                        + exchange.getLocalAddress().getPort() + "/frames/collage_ring.zip\"}]}}").getBytes("UTF-8") : zip.toByteArray();
                // The declared length must match the bytes written next.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
            // The count is raised only after the response has been sent, so the test's wait for 2
            // ends once the second index request has already been refused.
            if (isIndex) {
                indexRequests.incrementAndGet();
            }
        });
        server.start();
        try {
            // BASE_URL is a static field, so it stays pointed at this server after the test; each
            // test that serves files sets it again first.
            UrlConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // requestUpdate makes the first index request, and the wait ends once the frame list
            // parsed from it is non-empty.
            resource.ResourceManager.requestUpdate();
            waitFor(() -> !resource.ResourceManager.getFrames().getFrames().isEmpty());
            // Two blue photos, one landscape and one portrait, so any red in the saved collage can
            // only come from the frame.
            CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 400, 300, 0xFF0000FF), photo("b.jpg", 300, 400, 0xFF0000FF)))
                    .setOutputDir(outDir.getPath());
            CollageActivity activity = Robolectric.buildActivity(CollageActivity.class,
                    started(a -> PhotoEditorLauncher.openCollage(a, 2, params))).setup().visible().get();
            // Taps closer than 500 ms apart are ignored by the editor.
            Thread.sleep(600);
            android.view.ViewGroup tools = activity.findViewById(R.id.navigation_layout);
            // Every child of the navigation bar tagged 8 is clicked; the tool is picked by its
            // tag, not by its position.
            for (int i = 0; i < tools.getChildCount(); i++) {
                if (Integer.valueOf(8).equals(tools.getChildAt(i).getTag())) {
                    tools.getChildAt(i).performClick();
                }
            }
            // Waiting for count 2 means the tool's refresh has been refused before the grid is
            // counted.
            waitFor(() -> indexRequests.get() == 2);
            // The open tool's view is its fragment's view, found in the fragment container.
            View tool = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            // Two children: the "no frame" item and the one frame the index lists.
            waitFor(() -> tool.findViewById(R.id.recycler_view) != null
                    && ((RecyclerView) tool.findViewById(R.id.recycler_view)).getChildCount() == 2);
            // Item 0 is "no frame"; the frame downloads, unpacks and is laid over the collage.
            ((RecyclerView) tool.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
            // getCurrentFrame becomes non-null once the frame has downloaded, unpacked and been
            // applied.
            waitFor(() -> activity.getCurrentFrame() != null);
            // Back closes the frame tool, and the sleep that follows keeps the save tap clear of
            // the 500 ms tap guard.
            activity.onBackPressed();
            Thread.sleep(600);
            activity.findViewById(R.id.btn_save).performClick();
            Bitmap saved = BitmapFactory.decodeFile(savedFile().getPath());
            // A corner pixel falls under the ring's red band; (300, 300) lies in the clear middle,
            // where the blue photos show through.
            assertTrue(Color.red(saved.getPixel(5, 5)) > 200 && Color.blue(saved.getPixel(5, 5)) < 60);
            assertTrue(Color.blue(saved.getPixel(300, 300)) > 200 && Color.red(saved.getPixel(300, 300)) < 60);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void editedPhotoIsSavedInTheOutputFolder() throws Exception {
        // A 300 x 200 blue photo; saved with no tool used, it has to keep its size.
        EditorParams params = new EditorParams().setImageEntity(photo("a.jpg", 300, 200, 0xFF0000FF)).setOutputDir(outDir.getPath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().get();
        waitFor(() -> activity.getCurrentBitmap() != null);
        // Save with nothing edited: the picture written must be 300 x 200, and the editor
        // finishes.
        activity.findViewById(R.id.editor_save).performClick();
        assertEquals(Arrays.toString(new int[]{300, 200}), Arrays.toString(size(savedFile())));
        assertTrue(activity.isFinishing());
    }

    /** In the open crop tool: the size dialog takes width x height, then crop done and the editor's save. */
    private static void cropToTypedSizeAndSave(PhotoEditorActivity editor, int width, int height) {
        // The size button shows a dialog fragment tagged CropSizeDialog; the looper must run
        // before the fragment can be found.
        editor.findViewById(R.id.editor_crop_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = editor.getSupportFragmentManager().findFragmentByTag("CropSizeDialog").getView();
        ((android.widget.EditText) dialog.findViewById(R.id.editWidth)).setText(String.valueOf(width));
        ((android.widget.EditText) dialog.findViewById(R.id.editHeight)).setText(String.valueOf(height));
        // OK applies the typed size to the crop, done cuts it, and the editor's save writes the
        // result; the three taps have to come in that order.
        dialog.findViewById(R.id.btnOk).performClick();
        editor.findViewById(R.id.editor_crop_done).performClick();
        editor.findViewById(R.id.editor_save).performClick();
    }

    @Test
    public void cropToolCutsTheTypedSizeOutOfTheSavedPhoto() throws Exception {
        EditorParams params = new EditorParams().setImageEntity(photo("a.jpg", 300, 200, 0xFF0000FF)).setOutputDir(outDir.getPath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().get();
        waitFor(() -> activity.getCurrentBitmap() != null);
        // The crop tool is opened before the helper taps its size button.
        activity.findViewById(R.id.editor_tool_crop_button).performClick();
        cropToTypedSizeAndSave(activity, 120, 80);
        File saved = savedFile();
        assertEquals(Arrays.toString(new int[]{120, 80}), Arrays.toString(size(saved)));
        // The centre of the 120 x 80 crop, (60, 40), must still be blue, within 8 of 255.
        assertEquals(255, Color.blue(BitmapFactory.decodeFile(saved.getPath()).getPixel(60, 40)), 8);
    }

    @Test
    public void cropSizeDialogLeftOpenWhenTheEditorIsRecreatedDoesNotStopTheCrop() throws Exception {
        EditorParams params = new EditorParams().setImageEntity(photo("a.jpg", 300, 200, 0xFF0000FF)).setOutputDir(outDir.getPath());
        org.robolectric.android.controller.ActivityController<PhotoEditorActivity> editor = Robolectric.buildActivity(
                PhotoEditorActivity.class, started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup();
        waitFor(() -> editor.get().getCurrentBitmap() != null);
        editor.get().findViewById(R.id.editor_tool_crop_button).performClick();
        editor.get().findViewById(R.id.editor_crop_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen turns while the size dialog is open.
        editor.recreate();
        // recreate destroys the activity and builds a new one with the saved state, the open
        // dialog included. The controller now returns the new instance, which the rest of the test
        // uses.
        PhotoEditorActivity activity = editor.get();
        // The new instance loads its bitmap again before any tool is tapped.
        waitFor(() -> activity.getCurrentBitmap() != null);
        // The crop tool is opened again on the new instance, and the whole crop must still reach
        // the saved file.
        activity.findViewById(R.id.editor_tool_crop_button).performClick();
        cropToTypedSizeAndSave(activity, 120, 80);
        assertEquals(Arrays.toString(new int[]{120, 80}), Arrays.toString(size(savedFile())));
    }

    @Test
    public void borderColourPickedInTheBorderToolFramesTheSavedPhoto() throws Exception {
        // Named .png, but photo() writes JPEG bytes into it.
        EditorParams params = new EditorParams().setImageEntity(photo("a.png", 200, 200, 0xFF0000FF)).setOutputDir(outDir.getPath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().visible().get();
        waitFor(() -> activity.getCurrentBitmap() != null);
        // The helper applies the palette's second colour as the border and returns that colour.
        int picked = borderInSecondPaletteColour(activity);
        activity.findViewById(R.id.editor_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(savedFile().getPath());
        // The saved picture keeps the photo's 200 x 200 size, so the border is drawn inside it
        // rather than added around it.
        assertEquals(Arrays.toString(new int[]{200, 200}), Arrays.toString(new int[]{saved.getWidth(), saved.getHeight()}));
        // The band of the border colour is around the photo, the photo in the middle.
        assertEquals(Integer.toHexString(picked), Integer.toHexString(saved.getPixel(2, 2)));
        // The centre stays the blue photo; the limits of 240 and 16 allow for rounding from
        // compression.
        assertTrue(Color.blue(saved.getPixel(100, 100)) > 240 && Color.red(saved.getPixel(100, 100)) < 16);
    }

    @Test
    public void textTypedInTheTextToolIsDrawnInItsPickedColourOnTheSavedPhoto() throws Exception {
        EditorParams params = new EditorParams().setImageEntity(photo("a.png", 200, 200, 0xFF0000FF)).setOutputDir(outDir.getPath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().visible().get();
        waitFor(() -> activity.getCurrentBitmap() != null);
        // The text button opens the text input; the looper runs so its views exist before text is
        // typed.
        activity.findViewById(R.id.editor_tool_text_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) activity.findViewById(R.id.editor_text_input)).setText("WWW");
        activity.findViewById(R.id.editor_text_input_confirm).performClick();
        // The confirm's work runs here, so the style panel is laid out before its buttons are
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // The style panel opens on its colour list (none, picker, then the dark and the light colours)
        // at the text's white; End jumps past the dark ones and is selected, Start goes back to them.
        activity.findViewById(R.id.indicateRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap the End button reports itself selected.
        assertTrue("End is selected", activity.findViewById(R.id.indicateRight).isSelected());
        activity.findViewById(R.id.indicateLeft).performClick();
        RecyclerView colours = activity.findViewById(R.id.recyclerView);
        // Adapter position 4 must have a bound view holder before it can be tapped.
        waitFor(() -> colours.findViewHolderForAdapterPosition(4) != null);
        // Position 4 minus the two leading entries (none and picker) is index 2 of the secondary
        // colours, so this is the colour the tap below picks.
        int picked = color.ColorRepository.getInstance(activity).getSecondaryColors().get(2).getColor();
        colours.findViewHolderForAdapterPosition(4).itemView.performClick();
        activity.findViewById(R.id.editor_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(savedFile().getPath());
        // The text lies in the middle of the photo; its letters are in the picked colour.
        int found = 0;
        // Counts exact matches of the picked colour in the band x 20 to 179, y 60 to 139. Only
        // exact matches count, so the test asks for more than 20 of them rather than every letter
        // pixel.
        for (int y = 60; y < 140; y++) {
            for (int x = 20; x < 180; x++) {
                found += saved.getPixel(x, y) == picked ? 1 : 0;
            }
        }
        assertTrue("pixels of the text colour: " + found, found > 20);
        // The corner keeps the photo's blue, so the text did not cover the whole picture.
        assertTrue(Color.blue(saved.getPixel(5, 5)) > 240 && Color.red(saved.getPixel(5, 5)) < 16);
    }

    @Test
    public void frameDownloadedFromTheShopServerIsMergedIntoTheSavedPhoto() throws Exception {
        // The frame archive holds frame.png: a red ring, clear in the middle.
        Bitmap ring = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(ring).drawRect(0, 0, 100, 100, new android.graphics.Paint() {{
            setColor(0xFFFF0000); setStyle(Style.STROKE); setStrokeWidth(20); }});
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("frame.png"));
            ring.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.closeEntry();
        }
        // The index lists one frame of type red whose url is relative, so the app joins it to
        // BASE_URL to fetch the zip from this server.
        byte[] index = "{\"frames\":{\"types\":[\"red\"],\"frames\":[{\"type\":\"red\",\"url\":\"frames/ring.zip\"}]}}".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every .json request gets the index and every other path the zip, as often as asked.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".json") ? index : zip.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            UrlConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The shop index is fetched the way the shop screens update it.
            resource.ResourceManager.requestUpdate();
            waitFor(() -> !resource.ResourceManager.getFrames().getFrames().isEmpty());
            EditorParams params = new EditorParams().setImageEntity(photo("a.png", 200, 200, 0xFF0000FF)).setOutputDir(outDir.getPath());
            PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                    started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().visible().get();
            waitFor(() -> activity.getCurrentBitmap() != null);
            // Bitmap before the frame; the waits below compare object identity, so they end once
            // the editor holds a new bitmap object.
            Bitmap before = activity.getCurrentBitmap();
            activity.findViewById(R.id.editor_tool_border_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View tool = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            ((com.google.android.material.tabs.TabLayout) tool.findViewById(R.id.tabLayout)).getTabAt(1).select();
            // Tab 1 of the border tool shows the frame list; its two children are the "no frame"
            // item and the served frame.
            RecyclerView frames = activity.findViewById(R.id.frameRecycler);
            waitFor(() -> frames.getChildCount() == 2);
            // The frame downloads, unpacks and is merged into the photo shown.
            frames.getChildAt(1).performClick();
            com.prisario.photoeditor.view.editor.fit.FitView fitView = activity.findViewById(R.id.fit_view);
            // Polls the fit view's own rendering until its corner pixel differs from the
            // original's, which shows the frame is drawn; createBitmap is called again on every
            // poll.
            waitFor(() -> fitView.createBitmap().getPixel(5, 5) != before.getPixel(5, 5));
            // fit_done hands the framed picture to the editor, which replaces its current bitmap.
            activity.findViewById(R.id.fit_done).performClick();
            waitFor(() -> activity.getCurrentBitmap() != before);
            activity.findViewById(R.id.editor_save).performClick();
            Bitmap saved = BitmapFactory.decodeFile(savedFile().getPath());
            // The corner comes from the ring's red band; the centre at (100, 100) is the blue
            // photo through the clear middle.
            assertTrue(Color.red(saved.getPixel(5, 5)) > 200 && Color.blue(saved.getPixel(5, 5)) < 60);
            assertTrue(Color.blue(saved.getPixel(100, 100)) > 200 && Color.red(saved.getPixel(100, 100)) < 60);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void doodleStrokeIsHandedBackToTheEditor() throws Exception {
        // A white photo, so a stroke of any other colour shows.
        EditorParams params = new EditorParams().setImageEntity(photo("a.jpg", 200, 200, 0xFFFFFFFF)).setOutputDir(outDir.getPath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().get();
        waitFor(() -> activity.getCurrentBitmap() != null);
        Bitmap before = activity.getCurrentBitmap();
        activity.findViewById(R.id.editor_tool_doodle_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The doodle fragment is read from the container once the looper has run its transaction.
        DoodleFragment doodle = (DoodleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View drawView = doodle.getView().findViewById(R.id.draw_view);
        // The draw view is laid out by hand at 200 x 200, so the touches below at x 20 to 180 and
        // y 100 fall inside it.
        drawView.layout(0, 0, 200, 200);
        long t = 0;
        // Down, move and up along y = 100 from x 20 to x 180 make one horizontal stroke across the
        // middle.
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 100, 0));
        // The fragment's save hands the drawing back, and the wait ends once the editor holds a
        // new bitmap object.
        doodle.getView().findViewById(R.id.save_button).performClick();
        waitFor(() -> activity.getCurrentBitmap() != before);
        // (100, 100) lies on the stroke, so it is no longer pure white.
        assertNotEquals(0xFFFFFFFF, activity.getCurrentBitmap().getPixel(100, 100));
    }

    @Test
    public void colourFilterPickedInTheToolPanelReachesThePhotoSavedFromTheGalleryPreview() throws Exception {
        // A name made unique by nanoTime keeps this test's DCIM folder apart from earlier runs'.
        String name = "Filter" + System.nanoTime();
        // One blue photo; galleryAlbum makes photo 0 300 x 150.
        GroupEntity group = galleryAlbum(name, 0xFF0000FF);
        // All-files access, which the preview's edit button asks for on Android 11 and later.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class)).setMode("android:manage_external_storage",
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group)).setup().visible().get();
        // Opens the preview on the album's first image, with the image list taken straight from
        // the database.
        album.previewLayout.showInAlbum(album, ImageDatabase.getInstance().getGroupImages(group, 0), 0, group);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview's edit button starts the photo editor, and its intent is read from the
        // album's shadow.
        album.previewLayout.findViewById(R.id.previewVideoEdit).performClick();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(album).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> editor.getCurrentBitmap() != null);
        editor.findViewById(R.id.editor_tool_filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup seekRow = editor.findViewById(R.id.colorSeekLayout);
        // The filter button opens the panel with its seek row shown, so its children can be read
        // by position.
        assertTrue(seekRow.isShown());
        // The first filter (brightness, 0 in the middle) is selected: +40, let go.
        android.widget.SeekBar seekBar = (android.widget.SeekBar) seekRow.getChildAt(1);
        ((com.lfj.common.view.seekbar.SeekBar) seekBar).setProgress(40);
        // Fires the release the way drag() does in the adjust tests: progress set, then the
        // listener's stop-tracking callback.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("+40", ((android.widget.TextView) seekRow.getChildAt(2)).getText().toString());
        // The photo is the first sticker of the editor's sticker view, and the value is read from
        // its filter group's first filter.
        sticker.BitmapSticker photo = (sticker.BitmapSticker) ((com.prisario.photoeditor.view.sticker.StickerView)
                editor.findViewById(R.id.editor_text_sticker_view)).getStickers().get(0);
        assertEquals(40, ((adjust.AdjustFilter) photo.getFilterGroup().getFilters().get(0)).getProgress());
        // Saved with the panel open, the photo is the filtered picture of the photo sticker (under
        // Robolectric the GPU filter renders blank, so the filter's value is checked above, not pixels).
        Object before = SaveTaskManager.getInstance().getCurrentTask();
        // Save with the panel open; the task noted before the tap lets the wait below tell this
        // save's task from an earlier one.
        editor.findViewById(R.id.editor_save).performClick();
        // An identity check: the editor's current bitmap is the very bitmap object of the photo
        // sticker.
        assertTrue(editor.getCurrentBitmap() == photo.getBitmap());
        waitFor(() -> SaveTaskManager.getInstance().getCurrentTask() != before
                && SaveTaskManager.getInstance().getCurrentTask().getProgress() == 100);
        // No output folder was given here, so the path comes from the task, and its folder must be
        // the album's own DCIM folder.
        File saved = new File(SaveTaskManager.getInstance().getCurrentTask().getSavedPaths().get(0));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name).getPath(), saved.getParent());
        // 300 x 150 is the size galleryAlbum gives photo 0.
        assertEquals(Arrays.toString(new int[]{300, 150}), Arrays.toString(size(saved)));
    }

    /** The editor on a 200 x 200 PNG whose left half is red and right half blue. */
    private PhotoEditorActivity editorOnRedAndBlueHalves() throws Exception {
        // Defaults to PNG, which is lossless, so the halves' colours stay exact.
        return editorOnRedAndBlueHalves(Bitmap.CompressFormat.PNG);
    }

    private PhotoEditorActivity editorOnRedAndBlueHalves(Bitmap.CompressFormat format) throws Exception {
        // photo() first writes a red JPEG at the path; the halves picture then overwrites it in
        // the chosen format, and the file name only picks the extension.
        ImageEntity image = photo(format == Bitmap.CompressFormat.PNG ? "a.png" : "a.jpg", 200, 200, 0xFFFF0000);
        Bitmap halves = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        halves.eraseColor(0xFFFF0000);
        // Blue covers x 100 to 199, red stays on x 0 to 99, and the edge falls between 99 and 100.
        new android.graphics.Canvas(halves).drawRect(100, 0, 200, 200, new android.graphics.Paint() {{ setColor(0xFF0000FF); }});
        try (OutputStream out = new FileOutputStream(image.getPath())) {
            halves.compress(format, 100, out);
        }
        EditorParams params = new EditorParams().setImageEntity(image).setOutputDir(outDir.getPath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().visible().get();
        // Ready once the editor has loaded its bitmap.
        waitFor(() -> activity.getCurrentBitmap() != null);
        return activity;
    }

    @Test
    public void mirrorReflectsTheLeftHalfIntoTheSavedPhoto() throws Exception {
        PhotoEditorActivity activity = editorOnRedAndBlueHalves();
        Bitmap before = activity.getCurrentBitmap();
        // The mirror tool opens, and the looper runs so its confirm button exists.
        activity.findViewById(R.id.editor_tool_mirror_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tool opens on its first effect: the left half reflected onto the right.
        activity.findViewById(R.id.menu_item_confirm).performClick();
        // Confirm replaces the editor's bitmap with a new object, which the wait checks by
        // identity.
        waitFor(() -> activity.getCurrentBitmap() != before);
        activity.findViewById(R.id.editor_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(savedFile().getPath());
        // For a 200 x 200 save this is (150, 100), in what was the blue half; red there means the
        // left half was reflected onto it.
        int right = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
    }

    @Test
    public void blurMixesTheHalvesAtTheirEdgeInTheSavedPhoto() throws Exception {
        PhotoEditorActivity activity = editorOnRedAndBlueHalves();
        Bitmap before = activity.getCurrentBitmap();
        activity.findViewById(R.id.editor_tool_blur_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first effect (motion blur) is rendered off the main thread while loading shows.
        waitFor(() -> activity.findViewById(R.id.editor_loading).getVisibility() == View.GONE);
        // The effect is applied only after the loading view is gone, so done_button gets a
        // finished rendering.
        activity.findViewById(R.id.done_button).performClick();
        waitFor(() -> activity.getCurrentBitmap() != before);
        activity.findViewById(R.id.editor_save).performClick();
        // x 98 is two pixels left of the edge at 100; red and blue both above 40 show that the
        // halves mixed there.
        int edge = BitmapFactory.decodeFile(savedFile().getPath()).getPixel(98, 100);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.blue(edge) > 40);
    }

    @Test
    public void areaBlurAtStrengthZeroKeepsTheEdgeSharp() throws Exception {
        PhotoEditorActivity activity = editorOnRedAndBlueHalves();
        Bitmap before = activity.getCurrentBitmap();
        activity.findViewById(R.id.editor_tool_blur_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.findViewById(R.id.editor_loading).getVisibility() == View.GONE);
        // A finger drags the strength bar to its left end (0).
        View strength = activity.findViewById(R.id.blur_seek_bar);
        // Down and up at x 0, the bar's left end, and at mid-height set the strength to 0.
        strength.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, strength.getHeight() / 2f, 0));
        strength.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, strength.getHeight() / 2f, 0));
        // A strength change renders again, and the loading view shows that work until it is done.
        waitFor(() -> activity.findViewById(R.id.editor_loading).getVisibility() == View.GONE);
        // The effect strip's fifth entry is the area blur; it takes the bar's strength.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Page 1 of the pager holds the effect strip, whose list is looked up inside that page's
        // view.
        pager.setCurrentItem(1);
        RecyclerView effects = pager.getChildAt(1).findViewById(R.id.recycler_view);
        // Scrolling first makes sure a view holder for position 4 is bound before it is tapped.
        effects.scrollToPosition(4);
        waitFor(() -> effects.findViewHolderForAdapterPosition(4) != null);
        effects.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.editor_loading).getVisibility() == View.GONE);
        activity.findViewById(R.id.done_button).performClick();
        waitFor(() -> activity.getCurrentBitmap() != before);
        activity.findViewById(R.id.editor_save).performClick();
        // x 99 is the last red column before the edge; at strength 0 it must stay red, within 15
        // on blue.
        int edge = BitmapFactory.decodeFile(savedFile().getPath()).getPixel(99, 100);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 240 && Color.blue(edge) < 15);
    }

    @Test
    public void cutOutPhotoIsSavedAsAStickerWithTheRubbedOutPartTransparent() throws Exception {
        // A JPEG photo: its pixels carry no alpha of their own.
        PhotoEditorActivity activity = editorOnRedAndBlueHalves(Bitmap.CompressFormat.JPEG);
        activity.findViewById(R.id.editor_tool_cutout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A finger rubs a line down the red half (photo x = 50) out.
        View cutoutView = activity.findViewById(R.id.cutoutView);
        // Maps photo coordinates onto the view as a centred fit: scale is the smaller side over
        // 200, and left and top centre the photo. For a 400 x 600 view that gives scale 2, left 0
        // and top 100.
        float scale = Math.min(cutoutView.getWidth(), cutoutView.getHeight()) / 200f;
        float left = (cutoutView.getWidth() - 200 * scale) / 2;
        float top = (cutoutView.getHeight() - 200 * scale) / 2;
        // Photo x 50 is the middle of the red half; the rub runs from photo y 20 to y 180.
        float x = left + 50 * scale;
        cutoutView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top + 20 * scale, 0));
        cutoutView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, top + 100 * scale, 0));
        cutoutView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, top + 180 * scale, 0));
        // The wait below expects exactly one file here, so this folder has to be empty before the
        // save.
        File stickers = app.resource.ResourcePaths.getDir("CustomSticker");
        activity.findViewById(R.id.saveButton).performClick();
        // Ready when a single non-empty sticker file exists and the loading view is gone.
        waitFor(() -> stickers.listFiles().length == 1 && stickers.listFiles()[0].length() > 0
                && activity.findViewById(R.id.editor_loading).getVisibility() == View.GONE);
        Bitmap sticker = BitmapFactory.decodeFile(stickers.listFiles()[0].getPath());
        // (50, 100) lies under the rub, so it is fully transparent in the saved sticker.
        assertEquals(0, Color.alpha(sticker.getPixel(50, 100)));
        int kept = sticker.getPixel(150, 100);
        // (150, 100) in the blue half is kept opaque and blue.
        assertTrue(Color.alpha(kept) == 255 && Color.blue(kept) > 240 && Color.red(kept) < 15);
        // The sticker's path is the result a collage that asked for a cut-out (request 82) reads.
        assertEquals(stickers.listFiles()[0].getPath(), shadowOf(activity).getResultIntent().getStringExtra("CUTOUT_PATH"));
    }

    @Test
    public void multiFitSavesOneSquarePicturePerPhoto() throws Exception {
        // A landscape and a portrait photo, each saved as a picture of its own.
        MultiFitParams params = new MultiFitParams().setPhotos(Arrays.asList(photo("a.jpg", 400, 200, 0xFFFF0000), photo("b.jpg", 200, 400, 0xFF00FF00)))
                .setOutputDir(outDir.getPath());
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class,
                started(a -> PhotoEditorLauncher.openMultiFit(a, 2, params))).setup().visible().get();
        // The photos are shown in MultiFitViews before saving.
        com.prisario.photoeditor.view.multifit.MultiFitView fitView = activity.findViewById(R.id.multi_fit_view);
        // The fit view has to show a photo before the background tools are used.
        waitFor(() -> fitView.getImageBitmap() != null);
        // A preset colour picked in the background popup and confirmed becomes the background:
        // the background button opens the kinds panel, whose "Color" entry opens the popup.
        activity.findViewById(R.id.multi_fit_bg).performClick();
        // The kinds panel has five entries once it opens; child 2 is its Color entry.
        RecyclerView kinds = activity.findViewById(R.id.bg_recycler);
        waitFor(() -> kinds.getChildCount() == 5);
        kinds.getChildAt(2).performClick();
        RecyclerView colors = activity.findViewById(R.id.color_recycler);
        waitFor(() -> colors.getChildCount() > 1);
        // Child 1 of the popup's grid is matched with colour 1 of the repository, so the grid
        // follows the repository's order.
        int picked = color.ColorRepository.getInstance(activity).getColors().get(1).getColor();
        colors.getChildAt(1).performClick();
        // Done confirms the colour before the canvas is saved.
        activity.findViewById(R.id.btn_done).performClick();
        activity.findViewById(R.id.canvas_save).performClick();
        // Waits for the save to finish; both pictures are then expected in outDir.
        savedFile();
        assertEquals(2, outDir.listFiles().length);
        for (File file : outDir.listFiles()) {
            // Each picture is 1080 x 1080, whatever its photo's shape.
            assertEquals(Arrays.toString(new int[]{1080, 1080}), Arrays.toString(size(file)));
            int corner = BitmapFactory.decodeFile(file.getPath()).getPixel(2, 2);
            // The corner is background, within 8 per channel of the picked colour to allow for
            // compression.
            assertTrue(Math.abs(Color.red(corner) - Color.red(picked)) < 8 && Math.abs(Color.green(corner) - Color.green(picked)) < 8
                    && Math.abs(Color.blue(corner) - Color.blue(picked)) < 8);
        }
    }

    @Test
    public void textureChosenInTheBackgroundPanelIsTheSavedBackground() throws Exception {
        // A downloaded background group holds one blue picture.
        File group = new File(resource.UrlConstants.DOWNLOAD_DIR + "/Background/blue");
        // mkdirs makes the group folder and any missing parents under the download folder.
        group.mkdirs();
        Bitmap texture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(new File(group, "t.png"))) {
            texture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MultiFitParams params = new MultiFitParams().setPhotos(Arrays.asList(photo("a.jpg", 400, 200, 0xFFFF0000)))
                .setOutputDir(outDir.getPath());
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class,
                started(a -> PhotoEditorLauncher.openMultiFit(a, 2, params))).setup().visible().get();
        com.prisario.photoeditor.view.multifit.MultiFitView fitView = activity.findViewById(R.id.multi_fit_view);
        waitFor(() -> fitView.getImageBitmap() != null);
        activity.findViewById(R.id.multi_fit_bg).performClick();
        RecyclerView kinds = activity.findViewById(R.id.bg_recycler);
        waitFor(() -> kinds.getChildCount() == 5);
        // The fifth kind is "Texture": its popup lists the downloaded pictures.
        kinds.getChildAt(4).performClick();
        android.view.ViewGroup textures = activity.findViewById(R.id.texture_list);
        // The texture popup lists exactly the one picture written above.
        assertEquals(1, textures.getChildCount());
        textures.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        activity.findViewById(R.id.canvas_save).performClick();
        int corner = BitmapFactory.decodeFile(savedFile().getPath()).getPixel(2, 2);
        // The corner shows the blue texture, not the red photo.
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60 && Color.green(corner) < 60);
    }

    @Test
    public void stitchedPhotosAreSavedAsOneLongPicture() throws Exception {
        StitchParams params = new StitchParams().setPhotos(Arrays.asList(photo("a.jpg", 200, 100, 0xFFFF0000), photo("b.jpg", 200, 300, 0xFF00FF00)))
                .setOutputDir(outDir.getPath());
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class,
                started(a -> PhotoEditorLauncher.openStitch(a, 2, params))).setup().get();
        com.prisario.photoeditor.view.stitch.StitchView stitchView = activity.findViewById(R.id.stitch_view);
        waitFor(() -> stitchView.getPhotos().size() == 2);
        // Each photo is scaled by 1080 / 200 = 5.4: 200 x 100 becomes 1080 x 540 and 200 x 300
        // becomes 1080 x 1620.
        activity.findViewById(R.id.stitch_save).performClick();
        // Both photos are scaled to 1080 wide: 540 + 1620 high.
        assertEquals(Arrays.toString(new int[]{1080, 2160}), Arrays.toString(size(savedFile())));
    }

    @Test
    public void photoDeletedInThePhotosPanelIsLeftOutOfTheSavedPicture() throws Exception {
        StitchParams params = new StitchParams().setPhotos(Arrays.asList(photo("a.jpg", 200, 100, 0xFFFF0000), photo("b.png", 200, 300, 0xFF00FF00)))
                .setOutputDir(outDir.getPath());
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class,
                started(a -> PhotoEditorLauncher.openStitch(a, 2, params))).setup().visible().get();
        com.prisario.photoeditor.view.stitch.StitchView stitchView = activity.findViewById(R.id.stitch_view);
        waitFor(() -> stitchView.getPhotos().size() == 2);
        activity.findViewById(R.id.stitch_photos).performClick();
        RecyclerView list = activity.findViewById(R.id.stitch_photo_list);
        // Three rows: the add row and one row per photo.
        waitFor(() -> list.getChildCount() == 3);
        // Row 0 adds a photo; row 1 is the red photo.
        list.getChildAt(1).findViewById(R.id.item_delete).performClick();
        // Saved right after the delete, with only the green photo left.
        activity.findViewById(R.id.stitch_save).performClick();
        File saved = savedFile();
        // Only the 200 x 300 photo remains, scaled to 1080 x 1620.
        assertEquals(Arrays.toString(new int[]{1080, 1620}), Arrays.toString(size(saved)));
        // No sampled pixel is strongly red, so the deleted photo is not in the picture.
        assertFalse(hasRed(saved));
        // The picture takes the type of the photo left, not of the one deleted first.
        assertTrue(saved.getName(), saved.getName().endsWith(".png"));
    }

    @Test
    public void posterIsSavedAtOutputWidth() throws Exception {
        CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 200, 200, 0xFFFF0000))).setOutputDir(outDir.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class).putExtra(CollageParams.TAG, params);
        // The poster screen is built straight from an intent carrying the params under
        // CollageParams.TAG, not through the launcher.
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().visible().get();
        // The photo fills the TemplateViewGroup's cell once loaded on the IO executor.
        ImageView cell = (ImageView) activity.getTemplateView().getChildAt(0);
        waitFor(() -> cell.getDrawable() != null);
        activity.findViewById(R.id.canvas_save).performClick();
        File saved = savedFile();
        // Only the width is checked; the height follows the poster's layout.
        assertEquals(1080, size(saved)[0]);
        // The red photo is somewhere in the saved poster.
        assertTrue(hasRed(saved));
    }

    @Test
    public void stickerGroupIsDownloadedFromTheShopServer() throws Exception {
        // Five arbitrary bytes; the files are only counted and measured, never decoded.
        byte[] png = new byte[]{1, 2, 3, 4, 5};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /stickers/ have a handler; the server answers any other path with 404.
        server.createContext("/stickers/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            UrlConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The group is parsed from JSON that lists two relative urls in its dataList.
            ResourceBean.GroupBean group = ResourceBean.fromJson(new JSONObject(
                    "{\"stickers\":[{\"group_name\":\"cats\",\"dataList\":[{\"url\":\"stickers/c1.png\"},{\"url\":\"stickers/c2.png\"}]}]}"))
                    .getStickers().get(0);
            // Resource type 1 and the group go in as the extras the details screen reads.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                    .putExtra("key_resource_type", 1).putExtra("key_group_bean", group);
            ShopDetailsActivity activity = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
            ButtonProgressView button = activity.findViewById(R.id.activity_shop_background_bottom);
            // The bottom button starts the download of the group.
            button.performClick();
            File dir = new File(UrlConstants.DOWNLOAD_DIR + "/Sticker/cats");
            // The full urls, built from the same BASE_URL the download used.
            List<String> urls = new ArrayList<>();
            urls.add(UrlConstants.BASE_URL + "stickers/c1.png");
            urls.add(UrlConstants.BASE_URL + "stickers/c2.png");
            // State 2 of the button is waited for as the finished download; the failing test waits
            // for state 0 instead.
            waitFor(() -> button.getState() == 2);
            // For the group's folder and both urls, getGroupState must give 3 once both files are
            // there.
            assertEquals(3, DownloadHelper.getGroupState("cats", dir.getPath(), urls));
            // c2.png holds the 5 bytes served.
            assertEquals(5, new File(dir, "c2.png").length());
            // A second click on the downloaded group hands its name back under key_use_group.
            button.performClick();
            assertEquals("cats", shadowOf(activity).getResultIntent().getStringExtra("key_use_group"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stickerDownloadedFromTheShopServerIsPlacedOnTheSavedPhoto() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // One solid red 40 x 40 PNG serves as both the group icon and the sticker.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The index names one decorations group, hearts, with an icon and a single sticker.
        byte[] index = ("{\"decorates\":[{\"group_name\":\"hearts\",\"group_bg_url\":\"stickers/icon.png\","
                + "\"dataList\":[{\"url\":\"stickers/h1.png\"}]}]}").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // .json paths get the index, and every other path the red PNG.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".json") ? index : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            UrlConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            EditorParams params = new EditorParams().setImageEntity(photo("a.jpg", 200, 200, 0xFFFFFFFF)).setOutputDir(outDir.getPath());
            PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                    started(a -> PhotoEditorLauncher.openEditor(a, 3, params))).setup().visible().get();
            waitFor(() -> activity.getCurrentBitmap() != null);
            activity.findViewById(R.id.editor_tool_sticker_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The store's shop button opens the material shop on stickers (resource type 2).
            activity.findViewById(R.id.shopButton).performClick();
            // The shop is not run from here; its intent is read off the shadow and built on its
            // own to check which tab it opens on.
            Intent shop = shadowOf(activity).getNextStartedActivity();
            assertEquals(com.prisario.photoeditor.activity.ShopActivity.class.getName(), shop.getComponent().getClassName());
            // The shop opens on the page of the stickers the tool places, and its tab says so.
            com.google.android.material.tabs.TabLayout shopTabs = Robolectric.buildActivity(com.prisario.photoeditor.activity.ShopActivity.class, shop)
                    .setup().get().findViewById(R.id.shop_tabs);
            assertEquals("Decorations", shopTabs.getTabAt(shopTabs.getSelectedTabPosition()).getText().toString());
            // The group page of the index served here downloads its stickers and lists them.
            androidx.viewpager2.widget.ViewPager2 pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                    .getView().findViewById(R.id.viewPager);
            // The tool's pager has one page, the served group, and that page shows a download
            // button.
            waitFor(() -> pager.getAdapter().getItemCount() == 1 && activity.findViewById(R.id.download_button) != null);
            activity.findViewById(R.id.download_button).performClick();
            // The sticker's path is built from the download folder, the group name and the file
            // name.
            File sticker = new File(UrlConstants.DOWNLOAD_DIR + "/Sticker/hearts/h1.png");
            RecyclerView stickers = activity.findViewById(R.id.sticker_list);
            // Done when the file holds every served byte, the download button is gone and the list
            // shows the one sticker.
            waitFor(() -> sticker.length() == png.size() && activity.findViewById(R.id.download_button).getVisibility() == View.GONE
                    && stickers.getChildCount() == 1);
            // Tapping the listed sticker places it as a bitmap sticker on the photo.
            stickers.getChildAt(0).performClick();
            com.prisario.photoeditor.view.sticker.StickerView stickerView = activity.findViewById(R.id.sticker_view);
            waitFor(() -> stickerView.getBitmapStickerCount() == 1);
            Bitmap before = activity.getCurrentBitmap();
            // btn_save commits the sticker into the editor, which then holds a new bitmap object.
            activity.findViewById(R.id.btn_save).performClick();
            waitFor(() -> activity.getCurrentBitmap() != before);
            activity.findViewById(R.id.editor_save).performClick();
            // The sticker lies in the middle of the photo.
            int middle = BitmapFactory.decodeFile(savedFile().getPath()).getPixel(100, 100);
            // The red sticker covers the centre of the white photo.
            assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pickedPhotoIsHandedBack() throws Exception {
        ImageEntity image = photo("a.jpg", 100, 100, 0xFFFF0000);
        // The photo arrives in MediaStore; the editor's scan (set up when the app starts) takes it into its list.
        MediaRows.path = image.getPath();
        // Registers MediaRows under the authority MediaStore's content uris use, "media", so
        // queries for images reach it.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // The change notice on the images uri is what the editor's scan watches.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Runs main looper tasks posted up to 3 seconds ahead, so work started by the notice gets
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // An empty task queued behind the scan and awaited, as in setUp, makes sure the scan
        // queued before it has run.
        tools.ScanExecutor.getExecutor().submit(() -> { }).get();
        // A maximum of one photo and open tag 6; the request code and callback are passed to the
        // launcher as given.
        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
                started(a -> PhotoEditorLauncher.openPhotoSelect(a, 5, new PhotoSelectCallback(),
                        new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6)))).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.photo_select_grid);
        // The grid lists the single row the provider reports, and that row is bound.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        // With a maximum of one, a single tap finishes the picker with that photo.
        grid.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The chosen photo comes back under key_selected_photo with the path written above.
        ImageEntity picked = shadowOf(activity).getResultIntent().getParcelableExtra("key_selected_photo");
        assertNotNull(picked);
        assertEquals(image.getPath(), picked.getPath());
    }

    @Test
    public void shopDownloadThatFailsLeavesTheGroupNotDownloaded() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets a 404 with no body, so the download fails on its first file.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            UrlConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            ResourceBean.GroupBean group = ResourceBean.fromJson(new JSONObject(
                    "{\"stickers\":[{\"group_name\":\"dogs\",\"dataList\":[{\"url\":\"stickers/d1.png\"}]}]}"))
                    .getStickers().get(0);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                    .putExtra("key_resource_type", 1).putExtra("key_group_bean", group);
            ShopDetailsActivity activity = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
            ButtonProgressView button = activity.findViewById(R.id.activity_shop_background_bottom);
            button.performClick();
            // The button falls back to state 0 after the failed download.
            waitFor(() -> button.getState() == 0);
            File dir = new File(UrlConstants.DOWNLOAD_DIR + "/Sticker/dogs");
            // For the group's folder and its one url, the group state must be 0.
            assertEquals(0, DownloadHelper.getGroupState("dogs", dir.getPath(),
                    java.util.Collections.singletonList(UrlConstants.BASE_URL + "stickers/d1.png")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void collageIsNotSavedWhenStorageIsNearlyFull() throws Exception {
        // Only 10 of 100 blocks free and available, which overrides the registration made in
        // setUp.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 100, 100, 0xFFFF0000))).setOutputDir(outDir.getPath());
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class,
                started(a -> PhotoEditorLauncher.openCollage(a, 2, params))).setup().get();
        // Taps closer than 500 ms apart are ignored by the editor.
        Thread.sleep(600);
        activity.findViewById(R.id.btn_save).performClick();
        // The looper runs so the toast shown in answer to the tap is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // The low-storage toast is shown instead of a save.
        assertEquals(activity.getString(app.res.StringIds2.storage_space_low), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, outDir.listFiles().length);
        // Nothing was written and the collage stays open.
        assertTrue(!activity.isFinishing());
    }

    /** Freestyle on photos, with one more photo in the phone's list; its "+" opens the picker grid (folder cell, that photo). */
    private FreestyleActivity freestylePickerOpen(List<ImageEntity> photos, ImageEntity listed) throws Exception {
        // Bucket 1 named "photos" files the extra photo under an album in the phone database the
        // picker reads.
        listed.setBucketId(1);
        listed.setBucketName("photos");
        PhotoDatabase.getInstance().insertImage(listed);
        // READ_MEDIA_IMAGES is granted so the picker may list photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        FreestyleParams params = new FreestyleParams().setPhotos(photos).setOutputDir(outDir.getPath());
        FreestyleActivity activity = Robolectric.buildActivity(FreestyleActivity.class,
                started(a -> PhotoEditorLauncher.openFreestyle(a, 2, params))).setup().visible().get();
        // The canvas is awaited as not dirty before the add button is tapped.
        waitFor(() -> !activity.getFreeStyleView().isDirty());
        activity.findViewById(R.id.freestyle_add).performClick();
        RecyclerView grid = activity.findViewById(R.id.photo_list);
        // Cell 0 is the grid's extra item; the photo follows it.
        waitFor(() -> grid.getChildCount() == 2);
        return activity;
    }

    @Test
    public void freestylePickerRefusesATenthPhoto() throws Exception {
        // Nine small red photos fill the canvas to its limit.
        List<ImageEntity> nine = new java.util.ArrayList<>();
        for (int i = 0; i < 9; i++) {
            nine.add(photo(i + ".jpg", 20, 20, 0xFFFF0000));
        }
        FreestyleActivity activity = freestylePickerOpen(nine, photo("extra.jpg", 20, 20, 0xFF0000FF));
        RecyclerView grid = activity.findViewById(R.id.photo_list);
        // Cell 1, the listed blue photo, is tapped while nine are already placed.
        grid.getChildAt(1).performClick();
        // Still nine photos, and the toast shows photo_max_number formatted with 9.
        assertEquals(9, activity.getFreeStyleView().getFreestylePhotos().size());
        assertEquals(String.format(activity.getString(app.res.StringIds.photo_max_number), 9),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The picker's folder cell -> another app's photo picker hands a photo back: it goes on the canvas. */
    @Test
    public void photoPickedWithAnotherAppFromThePickersFolderCellGoesOnTheCanvas() throws Exception {
        ImageEntity other = photo("other.jpg", 20, 20, 0xFF0000FF);
        FreestyleActivity activity = freestylePickerOpen(Arrays.asList(photo("a.jpg", 20, 20, 0xFFFF0000)), other);
        RecyclerView grid = activity.findViewById(R.id.photo_list);
        // Cell 0, the folder, opens another app's photo picker.
        grid.getChildAt(0).performClick();
        // The folder cell starts a GET_CONTENT request for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The shadow hands back RESULT_OK with a file uri of the other photo, the way a picker app
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(other.getPath()))));
        waitFor(() -> activity.getFreeStyleView().getFreestylePhotos().size() == 2 && !activity.getFreeStyleView().isDirty());
        // One of the placed photos has the other photo's path.
        assertTrue(activity.getFreeStyleView().getFreestylePhotos().stream().anyMatch(p -> other.getPath().equals(p.getPhoto().getPath())));
    }

    @Test
    public void penStrokeDrawnFromTheFreestyleToolPanelIsOnTheSavedPicture() throws Exception {
        FreestyleParams params = new FreestyleParams().setPhotos(Arrays.asList(photo("a.jpg", 60, 60, 0xFFFFFFFF)))
                .setOutputDir(outDir.getPath());
        FreestyleActivity activity = Robolectric.buildActivity(FreestyleActivity.class,
                started(a -> PhotoEditorLauncher.openFreestyle(a, 2, params))).setup().visible().get();
        // Ready when the one photo is on the canvas and it is not dirty.
        waitFor(() -> activity.getFreeStyleView().getFreestylePhotos().size() == 1 && !activity.getFreeStyleView().isDirty());
        // The adjust button opens the tool panel on its adjust tab; the pen tab is first.
        activity.findViewById(R.id.freestyle_adjust).performClick();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The looper runs so the pen tab's views are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a colour (cell 4: the repository's fourth colour) starts drawing.
        RecyclerView colors = activity.findViewById(R.id.recycler_color);
        // Cell 4 matches repository index 3, one entry in from the grid's start.
        int picked = color.ColorRepository.getInstance(activity).getColors().get(3).getColor();
        colors.getChildAt(4).performClick();
        View drawView = activity.findViewById(R.id.draw_view);
        // A horizontal stroke across the draw view's middle, from 10 pixels in to 10 pixels short
        // of the right edge.
        float y = drawView.getHeight() / 2f;
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, drawView.getWidth() / 2f, y, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, drawView.getWidth() - 10, y, 0));
        // Back asks "Discard changes?" (past its 500 ms tap guard); Cancel keeps the strokes.
        Thread.sleep(600);
        activity.onBackPressed();
        android.app.Dialog discard = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog is a ChoiceDialog and is showing.
        assertTrue("Discard changes? is asked", discard instanceof app.photoeditor.dialog.ChoiceDialog && discard.isShowing());
        // Cancel keeps the editor open with its strokes.
        discard.findViewById(R.id.btnCancel).performClick();
        // done saves the canvas through the save task.
        activity.findViewById(R.id.done).performClick();
        // hasColor accepts a pixel within 40 per channel of the picked colour.
        assertTrue("the stroke is on the saved picture", hasColor(savedFile(), Color.red(picked), Color.green(picked), Color.blue(picked)));
    }

    @Test
    public void freestylePenBarShowsTheValueOfTheModeItsLabelNames() throws Exception {
        FreestyleParams params = new FreestyleParams().setPhotos(Arrays.asList(photo("a.jpg", 60, 60, 0xFFFFFFFF)))
                .setOutputDir(outDir.getPath());
        FreestyleActivity activity = Robolectric.buildActivity(FreestyleActivity.class,
                started(a -> PhotoEditorLauncher.openFreestyle(a, 2, params))).setup().visible().get();
        waitFor(() -> activity.getFreeStyleView().getFreestylePhotos().size() == 1 && !activity.getFreeStyleView().isDirty());
        activity.findViewById(R.id.freestyle_adjust).performClick();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The pen starts at opacity 100 and size 20; the label's popup switches the bar between them.
        android.widget.TextView mode = activity.findViewById(R.id.tv_mode);
        // The bar is the seek_bar found under the label's parent.
        android.widget.SeekBar bar = ((View) mode.getParent()).findViewById(R.id.seek_bar);
        // Label and value are read as one string, here the opacity label followed by 100.
        assertEquals(activity.getString(R.string.opacity) + " 100", mode.getText() + " " + bar.getProgress());
        mode.performClick();
        // The label's click opens a popup, and clicking its content view switches the bar to size.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals(activity.getString(R.string.size) + " 20", mode.getText() + " " + bar.getProgress());
        // The picked palette colour is framed.
        RecyclerView colors = activity.findViewById(R.id.recycler_color);
        // Tapping a palette cell marks it; the looper runs before the cell is checked.
        colors.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked cell gets a foreground drawable, its frame.
        assertNotNull(((android.widget.FrameLayout) colors.getChildAt(4)).getForeground());
    }

    @Test
    public void multiFitOwnBlurPutsEachPhotoBehindItself() throws Exception {
        // A wide green photo, so the square picture's corner lies outside the photo itself.
        MultiFitParams params = new MultiFitParams().setPhotos(Arrays.asList(photo("a.jpg", 400, 100, 0xFF00FF00)))
                .setOutputDir(outDir.getPath());
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class,
                started(a -> PhotoEditorLauncher.openMultiFit(a, 2, params))).setup().visible().get();
        activity.findViewById(R.id.multi_fit_blur).performClick();
        RecyclerView thumbs = activity.findViewById(R.id.blur_recycler);
        // More than one thumb must be bound before entry 1 can be tapped.
        waitFor(() -> thumbs.getChildCount() > 1);
        // Entry 1: every photo gets its own blurred copy as background instead of the white one.
        thumbs.getChildAt(1).performClick();
        activity.findViewById(R.id.canvas_save).performClick();
        int corner = BitmapFactory.decodeFile(savedFile().getPath()).getPixel(2, 2);
        // The corner shows green from the photo's own blurred copy rather than white.
        assertTrue(Color.green(corner) > 150 && Color.red(corner) < 100);
    }

    @Test
    public void multiFitPickerKeepsTheLastPhoto() throws Exception {
        ImageEntity only = photo("a.jpg", 40, 40, 0xFFFF0000);
        only.setBucketId(1);
        only.setBucketName("photos");
        // The single photo is put into the phone database with bucket 1, so the picker lists it.
        PhotoDatabase.getInstance().insertImage(only);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        MultiFitParams params = new MultiFitParams().setPhotos(Arrays.asList(only)).setOutputDir(outDir.getPath());
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class,
                started(a -> PhotoEditorLauncher.openMultiFit(a, 2, params))).setup().visible().get();
        // The photos button opens the picker grid.
        activity.findViewById(R.id.multi_fit_photos).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_image);
        // Two cells: an extra first cell, then the photo.
        waitFor(() -> grid.getChildCount() == 2);
        // Tapping the only selected photo would deselect it: refused.
        grid.getChildAt(1).performClick();
        // The selection still holds the one photo, and the select_at_least_one toast is shown.
        assertEquals(1, activity.getSelectedImages().size());
        assertEquals(activity.getString(app.res.StringIds2.select_at_least_one), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Writes JPEGs of the colours into DCIM/name with their gallery rows, as the media scan stores them; returns the album. */
    private static GroupEntity galleryAlbum(String name, int... colors) throws Exception {
        // Both read permissions are granted, so the gallery finds them whichever one it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the external storage directory with Robolectric's environment as an external
        // dir.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The photos go into DCIM under the album name, the folder the save test later expects as
        // the output folder.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        album.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            File file = new File(album, "photo" + i + ".jpg");
            // Landscape and portrait in turn: the freestyle canvas lays photos at random places, so two
            // squares of one size could lie one exactly over the other; these always show both.
            Bitmap bitmap = Bitmap.createBitmap(i % 2 == 0 ? 300 : 150, i % 2 == 0 ? 150 : 300, Bitmap.Config.ARGB_8888);
            // Even-indexed photos are 300 x 150 and odd ones 150 x 300, each filled with its
            // colour.
            bitmap.eraseColor(colors[i]);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ImageEntity image = new ImageEntity();
            image.setPath(file.getAbsolutePath());
            // Each row carries the file size, the image media type and a bucket id made from the
            // album folder's path.
            image.setSize(file.length());
            image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            image.setBucketId(ImageDatabase.bucketId(album.getAbsolutePath()));
            image.setBucketName(name);
            // Rows are saved one by one, and the albums are queried and synced after the loop.
            ImageDatabase.getInstance().saveImage(image);
        }
        ImageDatabase.getInstance().syncAlbums(ImageDatabase.getInstance().queryAlbums(0));
        // Native graphics are first used here, on the main thread, before the gallery's loaders draw on theirs.
        Bitmap decoded = BitmapFactory.decodeFile(new File(album, "photo0.jpg").getPath());
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(0.5f, 0.5f);
        // The first photo is decoded and drawn at half scale through a filtering paint into a 10 x
        // 10 bitmap on the main thread.
        new android.graphics.Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)).drawBitmap(decoded, matrix, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        // The album is found by its bucket name; the method gives null if the database lists no
        // such album.
        for (GroupEntity group : ImageDatabase.getInstance().queryAlbums(0)) {
            if (name.equals(group.getBucketName())) return group;
        }
        return null;
    }

    /**
     * Depth-first walk that adds every view of the type, the root included, in child order; it
     * also descends into a match that is itself a group.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
        }
    }

    /** Taps the row of the latest dialog that shows the text. */
    /** The album's select-mode "more" button, then the menu's collage item. */
    private static void tapMoreMenuCollage(AlbumImageActivity album) {
        // The more button opens a popup whose ListView rb holds MenuItem2 entries.
        album.findViewById(R.id.more).performClick();
        android.widget.ListView items = shadowOf(album.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((actionmenu.MenuItem2) items.getAdapter().getItem(i)).getMenuId() == R.string.image_collage) {
                // The entry whose menu id is image_collage is clicked through performItemClick,
                // with a view freshly made by the adapter and the position used as the id.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        // Fails the test when no entry has the collage id.
        throw new AssertionError("no collage item");
    }

    /**
     * Collects every TextView under the latest dialog's window and clicks the first whose text
     * equals the string exactly; if none matches, the test fails.
     */
    private static void tapDialogRow(String text) {
        List<android.widget.TextView> rows = new ArrayList<>();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class, rows);
        for (android.widget.TextView row : rows) {
            if (text.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Checks every fourth pixel each way against the colour, with a tolerance under 40 per
     * channel; one match is enough.
     */
    private static boolean hasColor(File file, int red, int green, int blue) {
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        for (int y = 0; y < picture.getHeight(); y += 4) {
            for (int x = 0; x < picture.getWidth(); x += 4) {
                int p = picture.getPixel(x, y);
                if (Math.abs(Color.red(p) - red) < 40 && Math.abs(Color.green(p) - green) < 40 && Math.abs(Color.blue(p) - blue) < 40) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The picture the editor's save task (started after `before`) wrote into the gallery's Collages folder, emptied by the test first. */
    /** Taps the collage's Save (past its 500 ms tap guard) and returns the picture it writes. */
    private static File saveCollage(CollageActivity collage) throws InterruptedException {
        // Keeps the tap past the collage's 500 ms tap guard.
        Thread.sleep(600);
        // The Collages folder is emptied first, so the file found afterwards is this save's.
        emptyCollageFolder();
        // The task current before the tap lets savedCollage tell the new save task apart.
        Object before = SaveTaskManager.getInstance().getCurrentTask();
        collage.findViewById(R.id.btn_save).performClick();
        return savedCollage(before);
    }

    /**
     * Collages from the gallery's path are written to AlbumHelper.collageDir, not to outDir.
     */
    private static File savedCollage(Object before) throws InterruptedException {
        File dir = new File(app.gallery.album.AlbumHelper.collageDir);
        // listFiles gives null while the folder does not exist, hence the null check before the
        // length.
        waitFor(() -> SaveTaskManager.getInstance().getCurrentTask() != before
                && SaveTaskManager.getInstance().getCurrentTask().getProgress() == 100 && dir.listFiles() != null && dir.listFiles().length > 0);
        return dir.listFiles()[0];
    }

    /**
     * A missing folder gives null from listFiles and is treated as empty.
     */
    private static void emptyCollageFolder() {
        File[] files = new File(app.gallery.album.AlbumHelper.collageDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    /** Gallery album of the colours -> select both photos -> more -> collage -> grid collage -> done: the collage opened on them. */
    private static CollageActivity gridCollageOfAlbum(String name, int... colors) throws Exception {
        // Writes the album's photos and their database rows, then opens the album screen on it.
        GroupEntity group = galleryAlbum(name, colors);
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group)).setup().visible().get();
        List<RecyclerView> lists = new ArrayList<>();
        // Each poll gathers the window's RecyclerViews again and waits until the first, the photo
        // grid, has its two cells.
        waitFor(() -> {
            lists.clear();
            collect(album.getWindow().getDecorView(), RecyclerView.class, lists);
            return !lists.isEmpty() && lists.get(0).getChildCount() == 2;
        });
        // A long press starts select mode on the first photo, a tap adds the second; taps closer
        // than 500 ms apart are ignored, an earlier test's too.
        Thread.sleep(600);
        // A long press on cell 0 starts select mode, and a click on cell 1 adds the second photo.
        lists.get(0).getChildAt(0).performLongClick();
        lists.get(0).getChildAt(1).performClick();
        // The selection's "more" menu -> collage (image_collage), then the grid collage of the choice.
        tapMoreMenuCollage(album);
        // The dialog row named gallery_collage_photos leads to the collage picker.
        tapDialogRow(album.getString(R.string.gallery_collage_photos));
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class, shadowOf(album).getNextStartedActivity()).setup().visible().get();
        RecyclerView strip = picker.findViewById(R.id.selected_recycler);
        // Both selected photos reached the picker's strip.
        assertEquals(2, strip.getAdapter().getItemCount());
        // Done starts the collage, which is built from the picker's started intent.
        picker.findViewById(R.id.done_button).performClick();
        return Robolectric.buildActivity(CollageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void collageOfTwoSelectedAlbumPhotosIsSavedWithBoth() throws Exception {
        CollageActivity collage = gridCollageOfAlbum("Garden" + System.nanoTime(), 0xFFFF0000, 0xFF00FF00);
        // The layout tool opens by itself after 500 ms and slides the title bar (Save) away; its
        // close button brings the bar back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // A negative top margin means the title bar has slid up out of view.
        View titleBar = collage.findViewById(R.id.title_bar);
        assertTrue(((android.widget.LinearLayout.LayoutParams) titleBar.getLayoutParams()).topMargin < 0);
        collage.findViewById(R.id.layout_tool_close).performClick();
        // A second of looper time lets the bar slide back to margin 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(0, ((android.widget.LinearLayout.LayoutParams) titleBar.getLayoutParams()).topMargin);
        assertTrue(collage.findViewById(R.id.btn_save).isShown());
        File saved = saveCollage(collage);
        // The collage is square on screen, so the picture is 1080 x 1080.
        assertEquals(Arrays.toString(new int[]{1080, 1080}), Arrays.toString(size(saved)));
        assertTrue("the red photo is in the collage", hasColor(saved, 255, 0, 0));
        assertTrue("the green photo is in the collage", hasColor(saved, 0, 255, 0));
    }

    /** A palette colour picked in the background tool, whose close button brings Save back, is saved behind the photos. */
    @Test
    public void backgroundColourThenSaveKeepsIt() throws Exception {
        CollageActivity collage = gridCollageOfAlbum("Pond" + System.nanoTime(), 0xFFFF0000, 0xFF00FF00);
        // Tool tag 4 is the background tool, whose close button is looked up next.
        openCollageTool(collage, 4);
        View close = collage.findViewById(R.id.background_tool_close);
        // From the close button's parent, child 1 and then its child 0 is the colour row; its
        // child 7 matches repository colour 7.
        android.view.ViewGroup colours = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) close.getParent()).getChildAt(1)).getChildAt(0);
        // the palette's blue, a colour neither photo has
        int picked = color.ColorRepository.getInstance(collage).getColors().get(7).getColor();
        colours.getChildAt(7).performClick();
        // Close brings the title bar back; a second of looper time lets its slide finish.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(collage.findViewById(R.id.btn_save).isShown());
        File saved = saveCollage(collage);
        assertTrue("the background colour is in the collage", hasColor(saved, Color.red(picked), Color.green(picked), Color.blue(picked)));
    }

    /** Sticker tool -> a downloaded group's tab -> its sticker: the sticker is placed on the collage. */
    @Test
    public void stickerTappedInTheStickerToolIsPlaced() throws Exception {
        // A group folder "dots" under the sticker folder, holding one blank 40 x 40 PNG.
        File group = new File(UrlConstants.STICKER_DIR, "dots");
        group.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(group, "d1.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 100, 100, 0xFFFF0000))).setOutputDir(outDir.getPath());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                started(a -> PhotoEditorLauncher.openCollage(a, 2, params))).setup().visible().get();
        // Tool tag 5 opens the sticker panel.
        openCollageTool(collage, 5);
        // The panel: a row of group tabs (Recent, dots) over the row of the shown group's stickers.
        List<android.widget.TextView> texts = new ArrayList<>();
        // The dots tab is found by its text among every TextView of the window.
        collect(collage.getWindow().getDecorView(), android.widget.TextView.class, texts);
        View tab = texts.stream().filter(t -> "dots".contentEquals(t.getText())).findFirst().get();
        tab.performClick();
        // Three parents up from the tab is the panel; its child 1 holds the sticker row, whose
        // first cell is tapped.
        android.view.ViewGroup panel = (android.view.ViewGroup) tab.getParent().getParent().getParent();
        ((android.view.ViewGroup) ((android.view.ViewGroup) panel.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        com.prisario.photoeditor.view.sticker.StickerView stickers = collage.findViewById(R.id.sticker_view);
        // Exactly one sticker is placed on the collage.
        waitFor(() -> stickers.getStickerCount() == 1);
    }

    /** Text tool -> text typed -> confirm: the keyboard closes (its closing commits the text as a sticker). */
    @Test
    public void confirmInTheCollageTextInputClosesTheKeyboard() throws Exception {
        CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 100, 100, 0xFFFF0000))).setOutputDir(outDir.getPath());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                started(a -> PhotoEditorLauncher.openCollage(a, 2, params))).setup().visible().get();
        // Tool tag 7 opens the text input.
        openCollageTool(collage, 7);
        org.robolectric.shadows.ShadowInputMethodManager keyboard = shadowOf((android.view.inputmethod.InputMethodManager)
                collage.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        // The text tool opens with the soft keyboard shown.
        assertTrue(keyboard.isSoftInputVisible());
        ((android.widget.EditText) collage.findViewById(R.id.text_input)).setText("Hi");
        BrowserLaunch.tap(collage.findViewById(R.id.text_input_confirm));
        assertFalse(keyboard.isSoftInputVisible());
    }

    /** The border tool: the palette's second colour, applied; gives that colour. */
    private static int borderInSecondPaletteColour(PhotoEditorActivity editor) throws InterruptedException {
        // The bitmap is kept so the wait below can tell, by identity, when the border has replaced
        // it.
        Bitmap before = editor.getCurrentBitmap();
        editor.findViewById(R.id.editor_tool_border_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView palette = editor.findViewById(R.id.paletteRecycler);
        // More than one palette cell must be bound before cell 1 is tapped.
        waitFor(() -> palette.getChildCount() > 1);
        // Palette cell 1 matches repository colour 1.
        int picked = color.ColorRepository.getInstance(editor).getColors().get(1).getColor();
        palette.getChildAt(1).performClick();
        // fit_done applies the border to the editor's bitmap.
        editor.findViewById(R.id.fit_done).performClick();
        waitFor(() -> editor.getCurrentBitmap() != before);
        return picked;
    }

    /** Opens the collage's bottom tool tagged `tool` (taps closer than 500 ms apart are ignored, an earlier one's too). */
    private static void openCollageTool(CollageActivity collage, int tool) throws InterruptedException {
        // 600 ms of looper time gets past the layout tool's own opening at 500 ms, and the sleep
        // gives 600 ms of real time for the tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Thread.sleep(600);
        android.view.ViewGroup tools = collage.findViewById(R.id.navigation_layout);
        for (int i = 0; i < tools.getChildCount(); i++) {
            // Every bottom tool tagged with the value is clicked; the tag, not the position, picks
            // it.
            if (Integer.valueOf(tool).equals(tools.getChildAt(i).getTag())) tools.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the collage's first cell, then the tool of its strip tagged `tool`; returns the editor screen it started. */
    private static Intent tapFirstCellTool(CollageActivity collage, int tool) throws InterruptedException {
        com.prisario.photoeditor.view.collage.CollageView cells = collage.findViewById(R.id.collage_view);
        // The collage must be idle and laid out before the tap can fall on a cell.
        waitFor(() -> !cells.isBusy() && cells.getWidth() > 0);
        // The layout tool opens 500 ms after the collage; taps closer than 500 ms apart are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Thread.sleep(600);
        // Touch times use the uptime clock, the clock MotionEvent times are measured in.
        long now = android.os.SystemClock.uptimeMillis();
        // A quarter of the way in from the top left falls inside the first cell.
        float x = cells.getWidth() / 4f, y = cells.getHeight() / 4f;
        // Down, then up 50 ms later, makes a tap that selects the cell and shows its tool strip.
        cells.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup tools = collage.findViewById(R.id.toolNavigation);
        // Another 600 ms so the strip's tap is not refused by the tap guard.
        Thread.sleep(600);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (Integer.valueOf(tool).equals(tools.getChildAt(i).getTag())) tools.getChildAt(i).performClick();
        }
        // The screens started before (the collage) come first in the list of started screens.
        Intent editing;
        // Started screens come back in order, so earlier ones are skipped until the photo
        // editor's.
        do {
            editing = shadowOf(collage).getNextStartedActivityForResult().intent;
        } while (!PhotoEditorActivity.class.getName().equals(editing.getComponent().getClassName()));
        return editing;
    }

    @Test
    public void cellEditedInTheEditorComesBackIntoTheSavedCollage() throws Exception {
        CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 300, 150, 0xFFFF0000), photo("b.jpg", 150, 300, 0xFF00FF00)))
                .setOutputDir(outDir.getPath());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                started(a -> PhotoEditorLauncher.openCollage(a, 2, params))).setup().visible().get();
        com.prisario.photoeditor.view.collage.CollageView cells = collage.findViewById(R.id.collage_view);
        // "Edit" (tag 2) opens the photo editor on the cell.
        Intent editing = tapFirstCellTool(collage, 2);
        // The cell's path before editing, compared with its path after the result comes back.
        String cellPath = cells.getCurrentPhoto().getRealPath();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editing).setup().visible().get();
        waitFor(() -> editor.getCurrentBitmap() != null);
        // Gives the cell's photo a border in the palette's second colour.
        int picked = borderInSecondPaletteColour(editor);
        editor.findViewById(R.id.editor_save).performClick();
        waitFor(editor::isFinishing);
        // Hands the editor's result code and intent to the collage as the answer to the editing
        // request.
        shadowOf(collage).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String edited = cells.getCurrentPhoto().getRealPath();
        // The cell now points at a different file, the edited one.
        assertNotEquals(cellPath, edited);
        // The collage must be idle and the edited file written before it is saved.
        waitFor(() -> !cells.isBusy() && new File(edited).length() > 0);
        // Back closes the cell's tools; the sleep passes the tap guard before Save.
        collage.onBackPressed();
        Thread.sleep(600);
        collage.findViewById(R.id.btn_save).performClick();
        File saved = savedFile();
        assertTrue("the border of the edited photo is in the collage", hasColor(saved, Color.red(picked), Color.green(picked), Color.blue(picked)));
    }

    @Test
    public void cellCroppedFromTheCellStripIsTheCellsPhoto() throws Exception {
        CollageActivity collage = gridCollageOfAlbum("Harbour" + System.nanoTime(), 0xFFFF0000, 0xFF00FF00);
        com.prisario.photoeditor.view.collage.CollageView cells = collage.findViewById(R.id.collage_view);
        // "Crop" (tag 9) opens the editor's crop on the cell's picture; 60 x 40 is cut out and saved.
        Intent cropping = tapFirstCellTool(collage, 9);
        String cellPath = cells.getCurrentPhoto().getRealPath();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, cropping).setup().visible().get();
        waitFor(() -> editor.getCurrentBitmap() != null);
        // The editor opens straight into its crop layout.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_crop_layout).getVisibility());
        // Cuts 60 x 40 and saves it through the editor.
        cropToTypedSizeAndSave(editor, 60, 40);
        waitFor(editor::isFinishing);
        shadowOf(collage).receiveResult(cropping, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String cropped = cells.getCurrentPhoto().getRealPath();
        assertNotEquals(cellPath, cropped);
        // The cell's new file is exactly 60 x 40.
        assertEquals(Arrays.toString(new int[]{60, 40}), Arrays.toString(size(new File(cropped))));
        waitFor(() -> !cells.isBusy() && cells.getCurrentPhoto().getBitmap() != null);
        Bitmap cell = cells.getCurrentPhoto().getBitmap();
        // The cell's bitmap keeps the 3:2 shape: 60 * height must equal 40 * width within one
        // width. For a width of 300 that lets the height lie within 5 of 200.
        assertEquals(60 * cell.getHeight(), 40 * cell.getWidth(), cell.getWidth());
        assertTrue("the cropped part of the red photo", hasColor(new File(cropped), 255, 0, 0));
    }

    /** The collage picker's preview of a photo not yet picked -> its pick button in the title bar: the photo is picked. */
    @Test
    public void photoPickedWithThePreviewsPickButton() throws Exception {
        GroupEntity group = galleryAlbum("Dune" + System.nanoTime(), 0xFFFF0000, 0xFF00FF00);
        CollageSelectActivity picker = collagePickerOnAlbum(group, R.string.gallery_collage_photos);
        RecyclerView bucket = picker.findViewById(R.id.bucket_recycler);
        // The cell whose count layout is hidden is the photo not yet picked.
        View cell = bucket.getChildAt(0).findViewById(R.id.image_count_layout).getVisibility() == View.VISIBLE ? bucket.getChildAt(1) : bucket.getChildAt(0);
        // Its preview icon opens the preview.
        cell.findViewById(R.id.image_preview).performClick();
        // A finger's tap where the pick button shows: whatever lies over it would take the touch.
        BrowserLaunch.tapInWindow(picker.getWindow().getDecorView(), picker.findViewById(R.id.preview_select_button));
        // Both photos are now in the strip.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.selected_recycler)).getAdapter().getItemCount());
    }

    /**
     * The album of two photos -> long press on the first -> More -> the collage row named: the picker, whose Albums tab's
     * album row has opened its two photos over the tabs.
     */
    private CollageSelectActivity collagePickerOnAlbum(GroupEntity group, int collageRow) throws Exception {
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group)).setup().visible().get();
        List<RecyclerView> lists = new ArrayList<>();
        waitFor(() -> {
            lists.clear();
            collect(album.getWindow().getDecorView(), RecyclerView.class, lists);
            return !lists.isEmpty() && lists.get(0).getChildCount() == 2;
        });
        // The long press selects the first photo only.
        lists.get(0).getChildAt(0).performLongClick();
        tapMoreMenuCollage(album);
        tapDialogRow(album.getString(collageRow));
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class, shadowOf(album).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = picker.findViewById(R.id.view_pager);
        // Page 1 of the picker's pager is the albums list.
        RecyclerView albums = (RecyclerView) pager.getChildAt(1);
        // One album row is listed, this test's album.
        waitFor(() -> albums.getChildCount() == 1);
        // Tapping the album row opens its photos.
        albums.getChildAt(0).performClick();
        RecyclerView bucket = picker.findViewById(R.id.bucket_recycler);
        waitFor(() -> bucket.getChildCount() == 2);
        return picker;
    }

    @Test
    public void freestyleOfAnAlbumPhotoAndOnePickedFromThePickersAlbumsIsSavedWithBoth() throws Exception {
        GroupEntity group = galleryAlbum("Field" + System.nanoTime(), 0xFFFF0000, 0xFF00FF00);
        // The row gallery_collage_all leads to the freestyle canvas.
        CollageSelectActivity picker = collagePickerOnAlbum(group, R.string.gallery_collage_all);
        RecyclerView bucket = picker.findViewById(R.id.bucket_recycler);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bucket_layout).getVisibility());
        // Only cells not yet picked are clicked, so the photo already picked is not deselected.
        for (int i = 0; i < 2; i++) {
            View cell = bucket.getChildAt(i);
            if (cell.findViewById(R.id.image_count_layout).getVisibility() != View.VISIBLE) cell.performClick();
        }
        RecyclerView strip = picker.findViewById(R.id.selected_recycler);
        // Both photos are in the strip before done.
        assertEquals(2, strip.getAdapter().getItemCount());
        picker.findViewById(R.id.done_button).performClick();
        // Done starts freestyle, which is built from the picker's started intent.
        FreestyleActivity freestyle = Robolectric.buildActivity(FreestyleActivity.class, shadowOf(picker).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> freestyle.getFreeStyleView().getFreestylePhotos().size() == 2 && !freestyle.getFreeStyleView().isDirty());
        // Emptied before the save, so the file found afterwards is the freestyle's.
        emptyCollageFolder();
        Object before = SaveTaskManager.getInstance().getCurrentTask();
        freestyle.findViewById(R.id.done).performClick();
        File saved = savedCollage(before);
        // The saved canvas is 1080 wide and shows both photos' colours.
        assertEquals(1080, size(saved)[0]);
        assertTrue("the red photo is on the canvas", hasColor(saved, 255, 0, 0));
        assertTrue("the green photo is on the canvas", hasColor(saved, 0, 255, 0));
    }
}
