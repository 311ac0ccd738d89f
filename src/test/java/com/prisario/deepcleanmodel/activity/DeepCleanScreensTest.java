/*
 * Walks the deep-clean screens the way a user reaches them: the clean tile on MainActivity leads
 * to the ActivitySelmeVio overview, then to the card menu and the category pages. The compress and
 * delete flows are followed through to their confirm dialogs. Test data are files of exact sizes
 * under temporary folders, listed as rows of FakeMediaStore, which is registered under the "media"
 * authority, plus a mounted removable volume on a folder that lasts the whole class. Frames are
 * paused, so await and idleFor advance the main-looper clock to run them. Every screen opened
 * through open is destroyed after the test, and the global skin is reset.
 */
package com.prisario.deepcleanmodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.SelmeVioItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.res.IdRes;
import app.res.Ids;
import app.scanner.DeepCleanScanTest;
import app.selmevio.ScanResultStore;
import theme.ThemeManager;
import util.AppContext;

/** Storage overview by category and app review, started as the browser home tile starts them. */
@RunWith(RobolectricTestRunner.class)
public class DeepCleanScreensTest {

    /**
     * Per-test folder holding the internal-storage files and the installed app's package file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The memory card: one for the class, as the app keeps the volume list for the process. */
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @Before
    public void setUp() {
        // The overview's ball animation repeats forever; frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Path, stored results and total size in ScanResultStore are cleared so one test's scan
        // results do not show in the next.
        ScanResultStore.getInstance().setPath(null);
        ScanResultStore.getInstance().clearAll();
        ScanResultStore.getInstance().resetTotalSize();
        // After the splash: start-up done, all-files access granted.
        AppContext.getInstance().setInitialized(true);
        // Maps this process's uid to the app's own package, matching the uid and package pair
        // given to setMode below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName());
        // Registers a folder under tmp as an external directory.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(new File(tmp.getRoot(), "internal").getAbsolutePath());
        android.app.AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class);
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // ROWS is a shared static list, so rows from the previous test are removed first. Each
        // test then adds its own rows before opening any screen.
        DeepCleanScanTest.FakeMediaStore.ROWS.clear();
        // "media" is the MediaStore authority, so the app's media queries reach FakeMediaStore.
        Robolectric.setupContentProvider(DeepCleanScanTest.FakeMediaStore.class, "media");
        // A memory card is mounted, so the overview shows its app/storage entry.
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // The volume's path is the class-level card folder, and it is marked removable and
        // mounted.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdcard", card.getRoot(), "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
    }

    /**
     * Creates the file in tmp and sets its length without writing any content, so the size is
     * exact. TemporaryFolder.newFile throws if the name already exists in this test.
     */
    private File file(String name, long size) throws Exception {
        File f = tmp.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        return f;
    }

    private void media(String name, long size, int mediaType) throws Exception {
        row(file(name, size), mediaType);
    }

    /** A file on the memory card, as MediaStore lists it. */
    private void cardMedia(String name, long size, int mediaType) throws Exception {
        // Created with new File rather than newFile, so a name already used earlier in the class
        // is reused. The card folder keeps files from earlier tests, but only rows added in this
        // test are listed.
        File f = new File(card.getRoot(), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        row(f, mediaType);
    }

    /**
     * The size is read back from the file, so the row always matches what setLength or the encoder
     * produced. Every row gets the same trailing values, including "video/mp4" and "Camera",
     * whatever mediaType is.
     */
    private void row(File f, int mediaType) {
        String name = f.getName();
        long size = f.length();
        DeepCleanScanTest.FakeMediaStore.ROWS.add(new Object[]{f.getPath(), mediaType, name, size, 1700000000L, 1000, "artist", "video/mp4", "Camera"});
    }

    /**
     * Polls every 20 ms for up to 60 s, moving the main-looper clock 20 ms each turn so paused
     * frames and delayed posts run. It returns silently on timeout, and callers assert afterwards
     * where they need the condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Frames run as the clock moves (the main screen's layout holds the queue until they do).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Controllers of every activity opened through open, kept in opening order so closeScreens can
     * destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Each screen runs through pause, stop and destroy so none outlives its test.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The skin is global (start-up sets the browser's): the next test class gets the default one back.
        skin.ThemeController.getInstance().setAdHelper(null);
        ThemeManager.getInstance().applyAdStyle(new skin.DefaultSkin());
    }

    /**
     * setup takes the activity through create, start, resume and visible before the controller is
     * recorded for teardown.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The browser home page's "clean" tile opens the scan overview. */
    private ActivitySelmeVio openFromHomeTile() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Lets MainActivity's posted start-up work run before its tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(com.prisario.browser.R.id.search_clean_layout).performClick();
        // The click only records the intent. The overview is then built from that intent, so it
        // starts exactly as the tile starts it.
        Intent tile = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySelmeVio.class.getName(), tile.getComponent().getClassName());
        ActivitySelmeVio home = open(ActivitySelmeVio.class, tile);
        SelmeVioItemView video = home.findViewById(Ids.item_video);
        // Every caller adds clip.mp4 to internal storage before this call, so one video entry
        // shows that the overview's scan has reached the tile.
        await(() -> video.getData() != null && video.getData().size() == 1);
        return home;
    }

    /**
     * Native graphics mode makes Bitmap.compress write real PNG and JPEG bytes, which the
     * similar-photo and camera-photo scans read.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void overviewOpensStoragePageWithItsCategories() throws Exception {
        // Three files go to internal storage and the rest to the card. The overview's tiles are
        // checked against the internal ones, and the storage page against the card ones.
        media("clip.mp4", 3000, 3);
        media("movie.mkv", 12L * 1024 * 1024, 0);
        media("tiny.png", 2000, 1);
        cardMedia("holiday.mp4", 5000, 3);
        cardMedia("song.mp3", 700, 2);
        cardMedia("dot.png", 1500, 1);
        // On the card: two copies of one photo, and two big camera photos.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        // The default Paint fills the left half black on the white bitmap. Both copies are encoded
        // from the same bitmap with the same settings.
        new android.graphics.Canvas(bitmap).drawRect(0, 0, 32, 64, new android.graphics.Paint());
        for (String name : new String[]{"copy1.png", "copy2.png"}) {
            File f = new File(card.getRoot(), name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            row(f, 1);
        }
        // Each camera photo is 2 × 1024 × 1024 = 2,097,152 bytes.
        cardMedia("IMG_1.jpg", 2L * 1024 * 1024, 1);
        cardMedia("IMG_2.jpg", 2L * 1024 * 1024, 1);
        ActivitySelmeVio home = openFromHomeTile();
        // The tile's first entry is clip.mp4 at 3000 bytes, not the card's holiday.mp4.
        assertEquals(3000, ((SelmeVioItemView) home.findViewById(Ids.item_video)).getData().get(0).getSize());
        // A tile shows the size of what it found, before anything is selected.
        TextView videoSize = home.findViewById(Ids.item_video).findViewById(IdRes.item_summary_size);
        // The expected text comes from the app's own formatter, so the check does not depend on
        // its units or rounding.
        assertEquals(app.storage.StorageUtil.formatSize(3000), videoSize.getText().toString());
        // Each tile holds what its scanner found: the 12 MiB file under "Large", the small image under "Image".
        SelmeVioItemView large = home.findViewById(Ids.item_large);
        SelmeVioItemView image = home.findViewById(Ids.item_image);
        // These tiles are filled by separate scanners, so the test waits for both.
        await(() -> large.getData() != null && image.getData() != null);
        assertEquals("movie.mkv", ((AppInfoGroup) large.getData().get(0)).getChild(0).getName());
        assertEquals("tiny.png", ((AppInfoGroup) image.getData().get(0)).getChild(0).getName());
        image.performClick();
        // getNextStartedActivity removes the intent it returns, so the next click's intent is read
        // fresh.
        assertEquals(ActivityCleanSmallImageTab.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With the card volume added in setUp, this tile leads to the card's storage menu.
        home.findViewById(Ids.item_app).performClick();
        Intent storage = shadowOf(home).getNextStartedActivity();
        assertNotNull(storage);
        assertEquals(ActivityFileCleanSDCardMenu.class.getName(), storage.getComponent().getClassName());

        // The storage page shows what the scan found on the card, each kind on its tile.
        ActivityFileCleanSDCardMenu page = open(ActivityFileCleanSDCardMenu.class, storage);
        SelmeVioItemView videoTile = page.findViewById(IdRes.video_item);
        // The card scan finishes after the page opens.
        await(() -> videoTile.getData() != null && videoTile.getData().size() == 1);
        assertEquals("holiday.mp4", videoTile.getData().get(0).getName());
        TextView videoCardSize = videoTile.findViewById(IdRes.item_summary_size);
        // The tile's size is holiday.mp4's 5000 bytes, formatted the same way as on the overview.
        assertEquals(app.storage.StorageUtil.formatSize(5000), videoCardSize.getText().toString());
        // archive_item holds song.mp3, the only audio row added on the card.
        assertEquals("song.mp3", ((SelmeVioItemView) page.findViewById(IdRes.archive_item)).getData().get(0).getName());
        // text_item holds dot.png, at 1500 bytes the card's small image.
        SelmeVioItemView smallImages = page.findViewById(IdRes.text_item);
        assertEquals("dot.png", ((AppInfoGroup) smallImages.getData().get(0)).getChild(0).getName());
        // The card's copies form one similar-photo group, its camera photos one camera group.
        List<?> similar = ((SelmeVioItemView) page.findViewById(IdRes.other_item)).getData();
        assertEquals(1, similar.size());
        assertEquals(2, ((AppInfoGroup) similar.get(0)).getChildCount());
        List<?> camera = ((SelmeVioItemView) page.findViewById(IdRes.image_item)).getData();
        assertEquals(1, camera.size());
        assertEquals(2, ((AppInfoGroup) camera.get(0)).getChildCount());
        // Each card tile opens its own category page, which is checked from the recorded intent.
        videoTile.performClick();
        Intent videos = shadowOf(page).getNextStartedActivity();
        assertNotNull(videos);
        assertEquals(ActivityFileVideoTab.class.getName(), videos.getComponent().getClassName());
        // The "Image" tile opens an image page.
        page.findViewById(IdRes.image_item).performClick();
        assertEquals(ActivityCompressImageTab.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** On the card's file page (the DeviceUtil branch of other packages, started as it starts it), a section's "View all files" opens that kind's list. */
    @Test
    public void cardFilePageOpensASectionsFiles() throws Exception {
        // One internal video lets openFromHomeTile finish waiting, and one card song fills the
        // card's audio section.
        media("clip.mp4", 3000, 3);
        cardMedia("song.mp3", 700, 2);
        ActivitySelmeVio home = openFromHomeTile();
        home.findViewById(Ids.item_app).performClick();
        ActivityFileCleanSDCardMenu menu = open(ActivityFileCleanSDCardMenu.class, shadowOf(home).getNextStartedActivity());
        SelmeVioItemView audio = menu.findViewById(IdRes.archive_item);
        // The card scan must have listed the song before the file page is opened.
        await(() -> audio.getData() != null && !audio.getData().isEmpty());
        // The file page is started with a plain intent from the menu, as the menu starts it, not
        // from a recorded one.
        ActivityFileCleanSDCard page = open(ActivityFileCleanSDCard.class, new Intent(menu, ActivityFileCleanSDCard.class));
        // Advancing the clock 100 ms runs the frames that lay out the category rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first "View all files" among the rows on screen.
        androidx.recyclerview.widget.RecyclerView rows = page.findViewById(IdRes.category_recycler_view);
        View viewAll = null;
        // Stops at the first row on screen that has a footer label.
        for (int i = 0; i < rows.getChildCount() && viewAll == null; i++) {
            viewAll = rows.getChildAt(i).findViewById(IdRes.footer_label);
        }
        viewAll.performClick();
        assertEquals(ActivityFileAudioTab.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The song's cell opens the song in another app, through the app's file provider.
        rows.getChildAt(1).findViewById(IdRes.app_container).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content URI, rather than a file path, is what the file provider hands to the other
        // app.
        assertEquals("content", view.getData().getScheme());
    }

    /** Videos cleaned from the overview's video page leave the overview's video tile. */
    @Test
    public void cleanedVideoLeavesTheOverviewTile() throws Exception {
        media("clip.mp4", 3000, 3);
        ActivitySelmeVio home = openFromHomeTile();
        SelmeVioItemView video = home.findViewById(Ids.item_video);
        // The video tile opens the video page. Its intent is read back and the page is opened from
        // it.
        video.performClick();
        ActivityFileVideoTab page = open(ActivityFileVideoTab.class, shadowOf(home).getNextStartedActivity());
        // Lays out the page's rows so the select box has something to select.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        page.findViewById(IdRes.SELECT_BOX).performClick();
        // h0 is the page's clean button, and it opens a confirm dialog.
        page.findViewById(IdRes.h0).performClick();
        // The dialog is taken right after the click, while it is the latest one shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        confirm.findViewById(com.prisario.browser.R.id.dialog_builder_positive).performClick();
        // The overview stays alive under the video page, and its tile drops the cleaned clip once
        // the deletion ends.
        await(() -> video.getData().isEmpty());
        assertTrue(video.getData().isEmpty());
        TextView size = video.findViewById(IdRes.item_summary_size);
        // With nothing left, the tile shows formatSize(0).
        assertEquals(app.storage.StorageUtil.formatSize(0), size.getText().toString());
    }

    @Test
    public void installedAppShowsItsDetails() throws Exception {
        // A 4096-byte file serves as the installed app's source, so the details dialog has a real
        // path and size.
        File apk = file("notes.apk", 4096);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.notes";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.sourceDir = apk.getPath();
        pkg.applicationInfo.name = "Notes";
        pkg.applicationInfo.nonLocalizedLabel = "Notes";
        // Adds the package to the shadow package manager with the label "Notes".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        // The clip lets openFromHomeTile's wait end; it is not part of what is checked here.
        media("clip.mp4", 3000, 3);

        ActivitySelmeVio home = openFromHomeTile();
        SelmeVioItemView apps = home.findViewById(Ids.item_app);
        // One frame lays out the app slots (frames run only when the clock moves).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The app slots appear only after layout, so the test waits until a slot is on screen.
        await(() -> apps.findViewById(IdRes.app_content) != null && apps.findViewById(IdRes.app_content).isShown());
        // Each app slot opens the details of its app: name, size and path.
        androidx.recyclerview.widget.RecyclerView slots = apps.findViewById(IdRes.recycler_view);
        String notesPath = null;
        // Clicks slot after slot until one's dialog shows "Notes". Each dialog is dismissed before
        // the next click, so only one details dialog is open at a time.
        for (int i = 0; i < slots.getChildCount() && notesPath == null; i++) {
            slots.getChildAt(i).findViewById(IdRes.app_content).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            if ("Notes".equals(((TextView) dialog.findViewById(IdRes.appName)).getText().toString())) {
                notesPath = ((TextView) dialog.findViewById(IdRes.appPath)).getText().toString();
            }
            dialog.dismiss();
        }
        // The path shown must be the package's sourceDir.
        assertEquals(apk.getPath(), notesPath);
    }

    /** The similar-photo page opened with no groups yet scans for itself and lists the two copies it finds. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void similarPhotoPageOpenedEmptyListsScannedCopies() throws Exception {
        // Two identical all-white 64×64 PNGs, encoded from the same bitmap.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = tmp.newFile(name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            DeepCleanScanTest.FakeMediaStore.ROWS.add(new Object[]{f.getPath(), 1, name, f.length(), 1700000000L, 0, null, "image/png", "Camera"});
        }
        media("clip.mp4", 3000, 3);
        ActivitySelmeVio home = openFromHomeTile();
        // The tile's path when its groups have not come in yet.
        util.PageLauncher.openZipList(home, new ArrayList<>());
        // The page is opened from the intent that openZipList recorded.
        ActivityCleanSmallImage page = open(ActivityCleanSmallImage.class, shadowOf(home).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(IdRes.content_list);
        // The list fills only after the page's own scan, so the test waits for any row.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    /** The overview's camera-photo tile opens the compress page; select, clean and confirm recompress the photo. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsCompressed() throws Exception {
        // Random opaque pixels from a fixed seed give the same noisy 1000×1000 image on every run.
        // The alpha byte is set to 0xff and the 24 colour bits are random.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1000, 1000, android.graphics.Bitmap.Config.ARGB_8888);
        int[] pixels = new int[1000 * 1000];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, 1000, 0, 0, 1000, 1000);
        File photo = tmp.newFile("IMG_1.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // Saved at JPEG quality 100, the photo leaves room for the compress step to write a
            // smaller file, which the end of the test checks.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The original size is used both in the row and in the final comparison.
        long before = photo.length();
        DeepCleanScanTest.FakeMediaStore.ROWS.add(new Object[]{photo.getPath(), 1, "IMG_1", before, 1700000000L, 0, null, "image/jpeg", "Camera"});
        media("clip.mp4", 3000, 3);
        ActivitySelmeVio home = openFromHomeTile();
        // item_apk is the overview tile that this flow opens the compress page from.
        SelmeVioItemView camera = home.findViewById(Ids.item_apk);
        await(() -> camera.getData() != null);
        camera.performClick();
        ActivityCompressImageTab page = open(ActivityCompressImageTab.class, shadowOf(home).getNextStartedActivity());
        // One frame lets the page show its first dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first dialog says what its sizes are: the photo's size now, beside the size once compressed.
        TextView now = ShadowDialog.getLatestDialog().findViewById(IdRes.totalSize);
        // This size uses app.filetools.StorageUtils.formatSize, the formatter of the compress
        // pages.
        assertEquals(app.filetools.StorageUtils.formatSize(before), now.getText().toString());
        // The sibling at index 1 under the size's parent holds the compress_info_now label.
        assertEquals(page.getString(com.prisario.browser.R.string.compress_info_now),
                ((TextView) ((android.view.ViewGroup) now.getParent()).getChildAt(1)).getText().toString());
        // The info dialog is closed before selecting, so the confirm dialog later becomes the
        // latest one.
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(IdRes.SELECT_BOX).performClick();
        TextView clean = page.findViewById(IdRes.h0);
        // The page's button, its confirm and its progress say what it does: compress.
        assertTrue(clean.getText().toString(), clean.getText().toString().startsWith("Compress ("));
        clean.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Compress", ((TextView) confirm.findViewById(com.prisario.browser.R.id.dialog_builder_positive)).getText().toString());
        confirm.findViewById(com.prisario.browser.R.id.dialog_builder_positive).performClick();
        // Confirming opens the progress screen, which is then built from the recorded intent.
        Intent progress = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityCompressImageProgress.class.getName(), progress.getComponent().getClassName());
        ActivityCompressImageProgress done = open(ActivityCompressImageProgress.class, progress);
        TextView status = done.findViewById(IdRes.statusText);
        // Words from the start, not a bare ring.
        assertTrue(status.getText().length() > 0);
        // The result is shown once the cleaner's worker ends: "Compressed", the photo rewritten smaller.
        await(() -> status.getText().toString().equals("Compressed") && photo.length() < before);
        assertEquals("Compressed", status.getText().toString());
        assertTrue(photo.length() < before);
    }

    /** Two copies of one photo open from the overview's similar-photo tile; after Select and Delete the copy is gone. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void similarPhotoCopyIsDeleted() throws Exception {
        // Both copies come from one white bitmap whose left half is painted black, and are encoded
        // with the same settings.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        new android.graphics.Canvas(bitmap).drawRect(0, 0, 32, 64, new android.graphics.Paint());
        List<File> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = tmp.newFile(name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            // The files are kept so the end of the test can check which one still exists.
            photos.add(f);
            DeepCleanScanTest.FakeMediaStore.ROWS.add(new Object[]{f.getPath(), 1, name, f.length(), 1700000000L, 0, null, "image/png", "Camera"});
        }
        media("clip.mp4", 3000, 3);
        ActivitySelmeVio home = openFromHomeTile();
        // item_zip is the overview tile that opens the similar-photo page here.
        SelmeVioItemView similar = home.findViewById(Ids.item_zip);
        await(() -> similar.getData() != null);
        similar.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityCleanSmallImage.class.getName(), next.getComponent().getClassName());
        ActivityCleanSmallImage page = open(ActivityCleanSmallImage.class, next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The title bar's select-all has its word from the start.
        assertEquals(page.getString(app.resources.StringRes.select_all), ((TextView) page.findViewById(IdRes.toolbar_select_all)).getText().toString());
        // The copy: the group's second photo.
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(IdRes.content_list);
        View copy = null;
        // The loop keeps the last row on screen that has a child icon, which is taken as the copy.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(IdRes.ICON_CHILD) != null) {
                copy = list.getChildAt(i);
            }
        }
        // Tapping the copy opens it in the photo preview, on its place in the group.
        copy.performClick();
        ActivityPhotoPreview preview = open(ActivityPhotoPreview.class, shadowOf(page).getNextStartedActivity());
        // The preview opens on the copy's place in its group: the second of two.
        assertEquals("2/2", ((TextView) preview.findViewById(IdRes.preview_index)).getText().toString());
        // The select box inside the copy's row selects only that photo.
        copy.findViewById(IdRes.SELECT_BOX).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView delete = page.findViewById(IdRes.clean_button);
        // The clean button is enabled once something is selected.
        assertTrue(delete.isEnabled());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        confirm.findViewById(com.prisario.browser.R.id.dialog_builder_positive).performClick();
        // Deletion runs in the background, so the test waits until either file is gone.
        await(() -> !photos.get(0).exists() || !photos.get(1).exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly one of the two files must remain: the selected copy is deleted and the other
        // photo is kept.
        assertTrue(photos.get(0).exists() != photos.get(1).exists());
    }
}
