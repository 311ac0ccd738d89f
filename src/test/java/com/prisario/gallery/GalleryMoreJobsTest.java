/*
 * Robolectric tests that run gallery jobs on a simulated device. Each test writes its media under
 * external storage and builds the screen with Robolectric. It then drives the screen through its
 * views, menus and dialogs and checks the started intent, the stored preference or the files left
 * on disk. AppPreferences keeps its values from one test to the next, so the tests that change the
 * video-album layout set it back to false.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.browser.R;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.ImageDatabase;
import app.gallery.ui.AppPreferences;
import app.gallery.adapter.AlbumGridAdapter;
import app.gallery.ui.ImageOperations;
import app.res.IdRes;
import app.shortcut.ShortcutUtil;
import dialogs.SortPopup;
import util.ActionHelper;
import util.BundleUtil;

/** Gallery jobs (videos as albums, album shortcuts, photos for a collage) started the way the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryMoreJobsTest {

    /** The videos screen lists the folders holding videos, each with its video count. */
    @Test
    public void videoAlbumListsTheVideoFolders() throws Exception {
        GalleryMediaFiles.device();
        // The nanoTime suffix gives this folder a name no other test uses, so the path match below
        // can only find this folder.
        String name = "Clips" + System.nanoTime();
        File first = GalleryMediaFiles.writeVideo("Movies/" + name, "v1.mp4");
        GalleryMediaFiles.writeVideo("Movies/" + name, "v2.mp4");
        // A still picture goes in a Pictures folder of the same name: the video count must leave
        // it out, and the delete must leave it on disk.
        GalleryMediaFiles.writePicture("Pictures/" + name, "still.jpg", 64, 48, null);
        // The scan runs after all three files are written, so the listing holds every one of them.
        GalleryMediaFiles.scan();

        VideoAlbumActivity activity = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        // The first RecyclerView under the decor view is taken as the folder grid.
        AlbumGridAdapter folders = (AlbumGridAdapter) lists.get(0).getAdapter();
        // The folders load after setup, so this polls until the adapter has items; checking at
        // once would find an empty grid.
        GalleryMediaFiles.waitFor(() -> folders.getItems() != null && !folders.getItems().isEmpty());

        GroupEntity clips = null;
        for (GroupEntity folder : folders.getItems()) {
            assertTrue(folder.getVideoCount() > 0);
            // Folders are matched on the parent directory of v1.mp4. If none matches, clips stays
            // null and the next assertion throws instead of failing.
            if (folder.getAlbumPath().equals(first.getParent())) clips = folder;
        }
        // Two videos give a count of 2; the still picture is not counted.
        assertEquals(2, clips.getCount());

        // the folder's cell shows; a long press selects it, and the select bar's delete removes its videos
        View root = activity.getWindow().getDecorView();
        // Laying out gives the cells real sizes, which the width check below depends on.
        GalleryMediaFiles.layout(root);
        RecyclerView list = lists.get(0);
        View cell = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> texts = new ArrayList<>();
            GalleryMediaFiles.collect(list.getChildAt(i), TextView.class, texts);
            // The cell must show the folder name in a TextView wider than zero, so a label that
            // was never measured does not count.
            if (texts.stream().anyMatch(text -> name.contentEquals(text.getText()) && text.getWidth() > 0)) cell = list.getChildAt(i);
        }
        cell.performLongClick();
        // Running the queued main-thread work lets the long press bring up the select bar.
        shadowOf(Looper.getMainLooper()).idle();
        View delete = activity.findViewById(com.prisario.browser.R.id.album_select_del);
        // The page is laid out again once the select bar appears, so the delete button has a
        // width.
        GalleryMediaFiles.layout(root);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        GalleryMediaFiles.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.prisario.browser.R.id.dialog_builder_positive).performClick();
        // The delete finishes later, so the test waits until v1.mp4 is gone.
        GalleryMediaFiles.waitFor(() -> !first.exists());
        assertFalse(first.exists());
        // The still picture is still on disk, so only the videos were removed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/" + name + "/still.jpg").exists());
    }

    /** The videos screen's Display options switches its layout, and that layout's Sort by opens the sort choice. */
    @Test
    public void videoMenuSwitchesLayoutAndSorts() throws Exception {
        GalleryMediaFiles.device();
        GalleryMediaFiles.writeVideo("Movies/Clips" + System.nanoTime(), "v.mp4");
        GalleryMediaFiles.scan();
        // The layout starts as false, so ticking option_yes has to change the stored value to
        // true.
        AppPreferences.getInstance().setVideoAlbumShowType(false);
        VideoAlbumActivity activity = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();

        GalleryMediaFiles.pickMenuRow(activity, R.id.menu_more, R.string.display_options);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.option_yes).performClick();
        // The choice is stored only when OK is pressed after the option is ticked.
        choice.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance().isVideoAlbumShowType());

        GalleryMediaFiles.pickMenuRow(activity, R.id.menu_more, R.string.sort_by);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SortPopup && ShadowDialog.getLatestDialog().isShowing());
        // The layout choice is kept across tests (AppPreferences); the one-column page is the default.
        AppPreferences.getInstance().setVideoAlbumShowType(false);
    }

    /** With no slideshow maker installed, the videos menu's Slideshow opens the maker's store page. */
    @Test
    public void videoMenuSlideshowOpensTheStorePage() throws Exception {
        GalleryMediaFiles.device();
        // The Slideshow row is picked from the menu with the layout preference set to true.
        AppPreferences.getInstance().setVideoAlbumShowType(true);
        Intent market = ActionHelper.buildMarketIntent("photo.video.maker.music.slideshow");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a store activity for the market intent lets the package manager resolve it.
        // The slideshow package itself stays uninstalled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        VideoAlbumActivity activity = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();

        GalleryMediaFiles.pickMenuRow(activity, R.id.menu_more, R.string.slideshow);
        // The layout is reset before any assertion, so a failing check cannot carry true into
        // later tests.
        AppPreferences.getInstance().setVideoAlbumShowType(false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // Only the data URIs are compared, since the started intent is a separate object from the
        // one built here.
        assertEquals(market.getData(), next.getData());
    }

    /** An album shortcut is pinned with the gallery's shortcut action, opening the album screen. */
    @Test
    public void albumShortcutIsPinned() throws Exception {
        String name = "Pin" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "s.jpg");
        Application app = RuntimeEnvironment.getApplication();

        // An 8 by 8 bitmap is enough to serve as the shortcut icon.
        ShortcutUtil.createShortcut(app, album, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // FLAG_MATCH_PINNED lists the pinned shortcuts, and exactly one must exist.
        List<ShortcutInfoCompat> pinned = ShortcutManagerCompat.getShortcuts(app, ShortcutManagerCompat.FLAG_MATCH_PINNED);
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        assertEquals("com.prisario.gallery.ACTION_SHORTCUT", intent.getAction());
        assertEquals(AlbumImageActivity.class.getName(), intent.getComponent().getClassName());
        // The album travels as JSON in extra_data; jsonToEntity reads it back, and the bucket name
        // must match.
        assertEquals(name, ShortcutUtil.jsonToEntity(intent.getStringExtra("extra_data")).getBucketName());
        assertTrue(ShortcutUtil.isShortcutIntent(intent));
    }

    /** Photos picked for a collage are handed to the collage picker; videos are left out. */
    @Test
    public void pickedPhotosGoToTheCollagePicker() throws Exception {
        String name = "Collage" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "c1.jpg", "c2.jpg", "c3.mp4");
        List<ImageEntity> picked = new ArrayList<>();
        for (String file : new String[]{"c1.jpg", "c2.jpg", "c3.mp4"}) {
            // Each entity is looked up in ImageDatabase by its absolute path.
            picked.add(ImageDatabase.getInstance().getImageByPath(new File(album.getAlbumPath(), file).getAbsolutePath()));
        }
        // The third item is marked as a video directly, so the filter sees it as one whatever type
        // the lookup gave it.
        picked.get(2).setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // SetCoverActivity hosts the call and gets the album under group_entity.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SetCoverActivity.class).putExtra("group_entity", album);
        SetCoverActivity activity = Robolectric.buildActivity(SetCoverActivity.class, start).setup().get();

        assertTrue(ImageOperations.startCollageFiltered(activity, picked));
        // The collage picker starts after the call returns, so the test waits for a started
        // intent.
        GalleryMediaFiles.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // The picked list reaches the picker through BundleUtil under selected_images_data, not as
        // an intent extra.
        List<ImageEntity> handed = BundleUtil.get("selected_images_data", false);
        assertEquals(2, handed.size());
        // Three picks minus the video leave 2, in order, so c2.jpg is second.
        assertTrue(handed.get(1).getPath().endsWith("/c2.jpg"));
    }
}
