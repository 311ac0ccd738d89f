/*
 * Robolectric tests of the gallery's recycle bin. They cover the bin screen's list, deletes from
 * the photos tab and from an album footer that move a photo into the bin, and restores from the
 * bin's selection bar and from its preview menu. Each test drives real activities, then polls the
 * hide database and the file system while idling the main looper, because deletes, restores and
 * list loads finish on worker pools. binnedPhoto prepares a binned photo that two tests share, and
 * confirm and longPressFirst make the dialog and selection taps. The @After method drains both
 * pools so that no load spills into the next test.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GalleryActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import actionmenu.MenuItem2;
import app.data.ImageDatabase;

import app.database3.HideDbManager;
import app.gallery.adapter.TrashAdapter;
import app.gallery.ui.AppFlags;
import app.res.StringIds2;
import concurrent.ThreadPools;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import util.AppContext;

/** Recycle bin: the bin lists the trashed items whose file is still on disk. */
@RunWith(RobolectricTestRunner.class)
public class TrashListTest {

    /**
     * The entity looks as if it was trashed just now: it has the given file's path, the image
     * media type, and the current wall time as its trash time, so its keeping time has only begun.
     * The file need not exist, and the first test relies on that for its missing entry.
     */
    private static ImageEntity trashed(File file) {
        ImageEntity image = new ImageEntity();
        image.setPath(file.getAbsolutePath());
        image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        image.setTrashTime(System.currentTimeMillis());
        return image;
    }

    /**
     * The gallery pages reload on the pools after a delete or restore; those loads end and are
     * delivered within this test, so none reaches the next one before its activity thread exists.
     */
    @After
    public void finishPageLoads() throws Exception {
        // Twice, as a delivery on the main thread may start another load.
        for (int round = 0; round < 2; round++) {
            // Both pools are cast to ThreadPoolExecutor so their active count and queue can be
            // read.
            for (Executor executor : new Executor[]{ThreadPools.getPrimaryExecutor(), ThreadPools.getSecondaryExecutor()}) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                // The loop waits while the pool has a running or queued task, for at most 250
                // polls of 20 ms. That is about 5 seconds per pool in each round, after which it
                // moves on whether or not the pool is idle.
                for (int i = 0; i < 250 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                    Thread.sleep(20);
                }
            }
            // Runs what the workers posted to the main looper, which is where a finished load is
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void binListsTrashedItemsWhoseFileExists() throws Exception {
        // AppContext must hold the test application before the hide database is used.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/bin");
        dir.mkdirs();
        File kept = new File(dir, "kept.jpg");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            // The file holds 512 zero bytes; the test only needs the file to exist.
            out.write(new byte[512]);
        }
        // gone.jpg is never written, so its entry points at a path with no file behind it.
        File gone = new File(dir, "gone.jpg");
        HideDbManager.getInstance().insertImage(trashed(kept));
        HideDbManager.getInstance().insertImage(trashed(gone));
        // Both entries are in the database, so any filtering happens on the bin screen's side.
        assertEquals(2, HideDbManager.getInstance().getTrashImages().size());

        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        GalleryRecyclerView list = activity.findViewById(R.id.recycler_view);
        TrashAdapter adapter = (TrashAdapter) list.getAdapter();
        // The adapter fills on a worker. Each round sleeps 20 ms and then delivers main-looper
        // work, for up to 100 rounds (about 2 seconds), and stops as soon as an entry appears.
        for (int i = 0; i < 100 && adapter.getEntries().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Of the two trashed entries, only the one whose file exists is listed.
        assertEquals(1, adapter.getEntries().size());
        assertEquals(kept.getAbsolutePath(), adapter.getEntries().get(0).getPath());
        // trashed today: the whole keeping time but the current day is left
        list.measure(1080, 1800);
        // The activity is never made visible, so the list gets no layout pass of its own, and
        // without measure and layout getChildAt(0) would be null.
        list.layout(0, 0, 1080, 1800);
        // The shown text is compared in full against the trash_days_left format filled with
        // AppFlags.timeoutSeconds minus one.
        assertEquals(activity.getString(R.string.trash_days_left, String.valueOf(AppFlags.timeoutSeconds - 1)),
                ((TextView) list.getChildAt(0).findViewById(R.id.image_date)).getText().toString());
    }

    private static void confirm() {
        // Precondition: a dialog has been shown during this test and contains
        // dialog_builder_positive; otherwise the lookup yields null and the click throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_builder_positive).performClick();
    }

    private static void longPressFirst(RecyclerView list) {
        // Lays the list out at 1080 by 1800 so that its first item has a child view to press.
        list.measure(1080, 1800);
        list.layout(0, 0, 1080, 1800);
        // The long press starts selection with this item picked, and idling runs what that posts.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo written to folder, then deleted from the gallery's photos tab into the bin. */
    private static File binnedPhoto(String folder) throws Exception {
        GalleryMediaFiles.device();
        // Registers 100000 total, free and available blocks for external storage, so a StatFs
        // query there during the delete reports room instead of zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File photo = GalleryMediaFiles.writePicture(folder, "a.jpg", 64, 48, null);
        // The scan comes before the gallery is built, so the gallery's first load can find the new
        // picture.
        GalleryMediaFiles.scan();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        // The RecyclerViews are collected again on each poll because the tab lists may appear
        // after setup. The condition holds once the first list has an adapter with at least one
        // item.
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(gallery.getWindow().getDecorView(), RecyclerView.class, lists);
            return lists.get(0).getAdapter() != null && lists.get(0).getAdapter().getItemCount() > 0;
        });
        longPressFirst(lists.get(0));
        // The delete button is looked up inside the flipper view, which holds the selection
        // actions after the long press.
        gallery.findViewById(R.id.flipper).findViewById(R.id.delete).performClick();
        confirm();
        // The wait ends when the file has left its folder and the bin has an entry. The returned
        // File is the original path, which is now absent.
        GalleryMediaFiles.waitFor(() -> !photo.exists() && !HideDbManager.getInstance().getTrashImages().isEmpty());
        return photo;
    }

    /** A photo deleted from the photos tab goes to the bin; the bin's restore puts it back. */
    @Test
    public void deletedPhotoGoesToTheBinAndRestoreBringsItBack() throws Exception {
        File photo = binnedPhoto("DCIM/Trip");
        assertFalse(photo.exists());
        // The delete also takes the photo out of the gallery's image database.
        assertEquals(null, ImageDatabase.getInstance().getImageByPath(photo.getAbsolutePath()));
        // getOriginalPath gives where the photo came from, while getPath, used next, gives its
        // stored copy in the bin.
        assertEquals(photo.getAbsolutePath(), HideDbManager.getInstance().getTrashImages().get(0).getOriginalPath());

        // The next gallery start purges only what has stayed in the bin past its keeping time.
        File stored = new File(HideDbManager.getInstance().getTrashImages().get(0).getPath());
        // Only the start-up work of this new gallery matters, so the activity is not kept. The
        // loop then gives the workers about 2 seconds (100 polls of 20 ms) and delivers their
        // results.
        Robolectric.buildActivity(GalleryActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The photo was trashed moments ago, so it is well inside its keeping time and both its
        // stored file and its row must survive.
        assertTrue(stored.exists());
        assertEquals(1, HideDbManager.getInstance().getTrashImages().size());

        TrashActivity bin = Robolectric.buildActivity(TrashActivity.class).setup().get();
        GalleryRecyclerView list = bin.findViewById(R.id.recycler_view);
        GalleryMediaFiles.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The long press picks the single bin item, so the restore button acts on it.
        longPressFirst(list);
        bin.findViewById(R.id.restore).performClick();
        confirm();


        GalleryMediaFiles.waitFor(photo::exists);
        assertTrue(photo.exists());
        // The file and the bin row are awaited separately, as the row may leave the database after
        // the file is back.
        GalleryMediaFiles.waitFor(() -> HideDbManager.getInstance().getTrashImages().isEmpty());
        assertTrue(HideDbManager.getInstance().getTrashImages().isEmpty());
        restoreAnnounced();
    }

    /** Waits for the restore's end, its "restored" message, so that nothing of it runs in the next test. */
    private static void restoreAnnounced() throws Exception {
        // restoreSucceeded is a string resource id, and the waiter compares the latest toast's
        // text against it in full.
        String restored = RuntimeEnvironment.getApplication().getString(StringIds2.restoreSucceeded);
        GalleryMediaFiles.waitFor(() -> restored.equals(ShadowToast.getTextOfLatestToast()));
    }
    /** The album page's footer Delete moves the selected photo into the bin, whence it can be restored. */
    @Test
    public void albumFooterDeleteMovesThePhotoIntoTheBin() throws Exception {
        GalleryMediaFiles.device();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The nanoTime suffix makes the folder name unique, so findAlbum matches only this test's
        // album even when folders from earlier tests remain on the same storage.
        String name = "Footer" + System.nanoTime();
        File photo = GalleryMediaFiles.writePicture("DCIM/" + name, "a.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        // The album page is started with its group entity under "group_entity". visible() attaches
        // the window so the page's views get laid out.
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AlbumImageActivity.class).putExtra("group_entity", GalleryMediaFiles.findAlbum(name))).setup().visible().get();
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(album.getWindow().getDecorView(), RecyclerView.class, lists);
            return !lists.isEmpty() && lists.get(0).getAdapter() != null && lists.get(0).getAdapter().getItemCount() > 0;
        });
        longPressFirst(lists.get(0));
        // The footer button that reads Delete.
        List<TextView> labels = new ArrayList<>();
        GalleryMediaFiles.collect(album.getWindow().getDecorView(), TextView.class, labels);
        // Keeps only the labels whose text equals action_delete, and get(0) takes the first of
        // them in view-tree order.
        labels.removeIf(label -> !album.getString(R.string.action_delete).contentEquals(label.getText()));
        labels.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test does not require a confirm dialog here; it taps through one only if one was
        // shown.
        if (ShadowDialog.getLatestDialog() != null) confirm();

        GalleryMediaFiles.waitFor(() -> !HideDbManager.getInstance().getTrashImages().isEmpty());
        assertFalse(photo.exists());
        // The bin entry records the photo's former place as its original path.
        assertEquals(photo.getAbsolutePath(), HideDbManager.getInstance().getTrashImages().get(0).getOriginalPath());
    }

    /** A binned photo opened from the bin is put back by its preview menu's Restore row. */
    @Test
    public void binPreviewRestoreRowPutsThePhotoBack() throws Exception {
        // A unique folder keeps this photo apart from pictures written by other tests.
        File photo = binnedPhoto("DCIM/Bin" + System.nanoTime());

        TrashActivity bin = Robolectric.buildActivity(TrashActivity.class).setup().get();
        GalleryRecyclerView list = bin.findViewById(R.id.recycler_view);
        GalleryMediaFiles.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1800);
        list.layout(0, 0, 1080, 1800);
        // A plain tap on a bin item opens its preview. Robolectric records the start instead of
        // running it, so the recorded intent is used to build the preview activity.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(bin).getNextStartedActivity();
        PhotoPreviewTrashActivity preview = Robolectric.buildActivity(PhotoPreviewTrashActivity.class, open).setup().get();
        GalleryMediaFiles.clearTapGuard();
        preview.findViewById(R.id.preview_more).performClick();
        // The "more" tap opens a popup window, whose list with id rb holds the MenuItem2 rows.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb);
        int row = 0;
        while (!preview.getString(R.string.trash_action_restore).equals(preview.getString(((MenuItem2) rows.getAdapter().getItem(row)).getMenuId()))) row++;
        // performItemClick needs a row view, a position and an id. A freshly made adapter view
        // serves as the row view, and the row index is used for both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Restore asks first, so the dialog's positive button is tapped.
        confirm();

        // The wait ends only when both the file is back and the bin is empty.
        GalleryMediaFiles.waitFor(() -> photo.exists() && HideDbManager.getInstance().getTrashImages().isEmpty());
        assertTrue(photo.exists());
        assertTrue(HideDbManager.getInstance().getTrashImages().isEmpty());
        restoreAnnounced();
    }
}
