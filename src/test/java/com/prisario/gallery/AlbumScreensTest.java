/*
 * Covers the album screens that read the gallery database: hiding and showing an album on the
 * exclude screen, the album details screen, the photo details opened from the preview, and adding
 * a label to a photo. Before each test, writePhotos points the app context at the new Robolectric
 * application, drops the cached database singleton, writes two 1024-byte files into a uniquely
 * named DCIM folder and stores them as image rows, then syncs the albums. The last two tests also
 * write real pictures and scan them through GalleryMediaFiles. The waitFor, tripVisible, rowOf and
 * shownRow helpers poll until asynchronous work shows in the database or in a laid-out list.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.DetailLabelActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.data.ImageDatabase;
import util.AppContext;

/** Exclude albums and album details on photos written into the device storage. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {

    /**
     * The DCIM folder holding this test's two photos; the details test expects its absolute path
     * on the path row.
     */
    private File album;
    /** Each test writes its own album (the gallery database outlives a single test). */
    private final String name = "Trip" + System.nanoTime();

    @Before
    public void writePhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the app context must be pointed at it
        // before the database is touched.
        AppContext.getInstance().setApplication(app);
        // The database singleton would still point at the previous test's app directory.
        java.lang.reflect.Field instance = ImageDatabase.class.getDeclaredField("instance");
        // getDeclaredField finds the field whatever its access, setAccessible lets it be written,
        // and set(null, null) clears the static field, the first null standing for the absent
        // owning object.
        instance.setAccessible(true);
        instance.set(null, null);
        album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        album.mkdirs();
        // Two files of 1024 zero bytes each: the exclude test expects a count of 2, and the
        // details test expects 2048 bytes in all.
        for (String fileName : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(album, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1024]);
            }
            // The media sync stores each MediaStore row in the gallery database like this.
            ImageEntity image = new ImageEntity();
            image.setPath(file.getAbsolutePath());
            image.setSize(file.length());
            image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // Both rows get the same bucket id, computed from the folder's absolute path, and the
            // same bucket name, so they form one album.
            image.setBucketId(ImageDatabase.bucketId(album.getAbsolutePath()));
            image.setBucketName(name);
            ImageDatabase.getInstance().saveImage(image);
        }
        // Albums are synced only after both images are saved, so the album is stored with both
        // photos.
        ImageDatabase.getInstance().syncAlbums(ImageDatabase.getInstance().queryAlbums(0));
    }

    /**
     * Polls up to 100 times, 20 ms apart, idling the main looper between polls so work posted
     * there runs; the final assert fails the test if the condition is still false after about 2 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the album list from the database on every call, so it reflects a hide or show as soon
     * as that is stored.
     */
    private boolean tripVisible() {
        for (GroupEntity group : ImageDatabase.getInstance().queryAlbums(0)) {
            if (name.equals(group.getBucketName())) return true;
        }
        return false;
    }

    /**
     * Looks only at the list's current children, so it returns null until the row has been laid
     * out; every child is expected to have an item_name TextView.
     */
    private View rowOf(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) return row;
        }
        return null;
    }

    /** The album's row once the screen's list has loaded. */
    private View shownRow(ExcludeAlbumActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> {
            // Lays the list out on each poll, so rows bound after the screen's asynchronous load
            // become children that rowOf can see.
            GalleryMediaFiles.layout(list);
            return rowOf(list) != null;
        });
        return rowOf(list);
    }

    @Test
    public void excludeAlbumHidesItsPhotosAndShowsThemAgain() throws Exception {
        ActivityController<ExcludeAlbumActivity> screen = Robolectric.buildActivity(ExcludeAlbumActivity.class).setup();
        View row = shownRow(screen.get());
        assertTrue(tripVisible());

        ImageView hide = row.findViewById(R.id.item_hide);
        // The toggle shows beside the name, and its picture tells on from off.
        View nameView = row.findViewById(R.id.item_name);
        int[] nameAt = new int[2];
        int[] hideAt = new int[2];
        nameView.getLocationInWindow(nameAt);
        hide.getLocationInWindow(hideAt);
        // The toggle's left edge is at or past the name's right edge and its top is above the
        // name's bottom, so it sits beside the name on the same line, with a visible height.
        assertTrue(hide.getHeight() > 0 && hideAt[0] >= nameAt[0] + nameView.getWidth() && hideAt[1] < nameAt[1] + nameView.getHeight());
        // getCurrent gives the drawable for the present state; after the tap a different object
        // must be current, so the picture changed with the state.
        Drawable off = hide.getDrawable().getCurrent();
        hide.performClick();
        assertTrue(hide.isSelected());
        assertNotSame(off, hide.getDrawable().getCurrent());
        // The hide is stored asynchronously, so the test waits for the album to leave
        // queryAlbums(0).
        waitFor(() -> !tripVisible());
        // The screen is destroyed and a new one built, so the second half checks what was stored
        // rather than what the first screen held in memory.
        screen.pause().stop().destroy();

        // Opened again, the screen shows the album off, with its count; a tap shows it again.
        screen = Robolectric.buildActivity(ExcludeAlbumActivity.class).setup();
        row = shownRow(screen.get());
        // images_count formatted with "2": the two written photos are still counted while the
        // album is hidden.
        assertEquals(screen.get().getString(R.string.images_count, "2"), ((TextView) row.findViewById(R.id.item_count)).getText().toString());
        hide = row.findViewById(R.id.item_hide);
        assertTrue(hide.isSelected());
        hide.performClick();
        assertFalse(hide.isSelected());
        // The second tap clears the selection, and the album must return to queryAlbums(0).
        waitFor(this::tripVisible);
        screen.pause().stop().destroy();
    }

    @Test
    public void albumDetailsShowNameCountSizeAndFolder() {
        GroupEntity trip = null;
        for (GroupEntity group : ImageDatabase.getInstance().queryAlbums(0)) {
            // Picks the album by the test's unique name; the GroupEntity reaches the screen as the
            // preview_detail extra.
            if (name.equals(group.getBucketName())) trip = group;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailAlbumActivity.class)
                .putExtra("preview_detail", trip);
        DetailAlbumActivity activity = Robolectric.buildActivity(DetailAlbumActivity.class, intent).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.detail_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.detail_count)).getText().toString().contains("2"));
        // Two 1024-byte files make 2048 bytes; at 1000 bytes per kB that is 2.048, shown rounded
        // as 2.05 kB.
        assertEquals("2.05 kB", ((TextView) activity.findViewById(R.id.detail_size)).getText().toString());
        // The path row shows the folder that holds the album's photos.
        assertEquals(album.getAbsolutePath(), ((TextView) activity.findViewById(R.id.detail_path)).getText().toString());
    }

    /** The preview's info button opens the photo's details (file name, resolution, path). */
    @Test
    public void previewInfoShowsThePhotoDetails() throws Exception {
        // Writes a 64 by 48 picture with no coordinates and scans it, so its album and image row
        // come from the scan rather than from writePhotos.
        GalleryMediaFiles.device();
        String folder = "Info" + System.nanoTime();
        File photo = GalleryMediaFiles.writePicture("DCIM/" + folder, "view.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(folder);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group);
        AlbumImageActivity albumScreen = Robolectric.buildActivity(AlbumImageActivity.class, open).setup().get();
        // Opens the preview on the group's first image; idling the looper lets posted view work
        // finish before the info tap.
        albumScreen.previewLayout.showInAlbum(albumScreen, ImageDatabase.getInstance().getGroupImages(group, 0), 0, group);
        shadowOf(Looper.getMainLooper()).idle();

        albumScreen.previewLayout.findViewById(R.id.previewInfo).performClick();
        // The info tap only records the started Intent; the details screen is then built from it.
        Intent details = shadowOf(albumScreen).getNextStartedActivity();
        assertEquals(DetailLabelActivity.class.getName(), details.getComponent().getClassName());
        DetailLabelActivity activity = Robolectric.buildActivity(DetailLabelActivity.class, details).setup().get();
        assertEquals("view.jpg", ((TextView) activity.findViewById(R.id.detail_name)).getText().toString());
        // The resolution text only has to contain 64, the width the picture was written with.
        assertTrue(((TextView) activity.findViewById(R.id.detail_resolution)).getText().toString().contains("64"));
        assertEquals(photo.getAbsolutePath(), ((TextView) activity.findViewById(R.id.detail_path)).getText().toString());
    }

    /** The label row of a photo's details asks for a label and stores it on the photo. */
    @Test
    public void labelRowStoresTheTypedLabel() throws Exception {
        GalleryMediaFiles.device();
        File photo = GalleryMediaFiles.writePicture("DCIM/Label" + System.nanoTime(), "tag.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        Intent details = new Intent(RuntimeEnvironment.getApplication(), DetailLabelActivity.class)
                .putExtra("group_entity", ImageDatabase.getInstance().getImageByPath(photo.getAbsolutePath()));
        DetailLabelActivity activity = Robolectric.buildActivity(DetailLabelActivity.class, details).setup().get();

        activity.findViewById(R.id.detail_label_layout).performClick();
        // The label row's tap opens an input dialog, taken as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.label_add), ((TextView) dialog.findViewById(R.id.input_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.input_edit)).setText("Beach");
        dialog.findViewById(R.id.dialog_confirm).performClick();

        // Confirming the label starts no other screen; the label is stored on the photo, shown on
        // the row, and the row's status switches to the edit text.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Beach", ImageDatabase.getInstance().getImageByPath(photo.getAbsolutePath()).getLabel());
        assertEquals("Beach", ((TextView) activity.findViewById(R.id.detail_label)).getText().toString());
        assertEquals(activity.getString(R.string.label_edit), ((TextView) activity.findViewById(R.id.detail_label_status)).getText().toString());
    }
}
