/*
 * Drives gallery screens end to end under Robolectric: an image opened from another app, search,
 * adding albums to groups, moving or copying photos into albums, and setting a wallpaper. Each
 * test writes its own uniquely named albums through GalleryMediaFiles, builds the screen from the
 * Intent the app sends, taps views or passes menu rows, waits for the asynchronous work, then
 * checks the database, the files on storage or the shown views. MediaRows and BusyMediaRows answer
 * the media store queries, and WallpaperAt35 records the bitmaps given to WallpaperManager. The
 * helpers cell, addFromTheAlbum, albumCounts and confirm hold the list, picker and dialog steps
 * that several tests share.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.browser.R;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GalleryActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import actionmenu.MenuItem2;
import app.data.ImageDatabase;
import app.gallery.adapter.GroupAdapter;
import app.gallery.adapter.GroupListAdapter2;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.adapter.SearchResultAdapter;
import app.gallery.ui.AppFlags;
import app.res.IdRes;
import app.res.StringIds2;

/** Gallery jobs (an image from another app, search, album groups, a new album, wallpaper) started the way the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryGroupJobsTest {

    /** The system media store as the gallery reads it: one row for the asked path, in its folder's bucket. */
    public static class MediaRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_size", "date_modified", "datetaken",
                    "media_type", "bucket_id", "bucket_display_name", "width", "height", "duration"});
            if (args != null && args.length > 0) {
                File file = new File(args[0]);
                // The size comes from the real file and the bucket id and name from its parent
                // folder, so the row falls into that folder's album; media_type 1 is the
                // MediaStore image type, and the 8 by 8 size and zero duration are fixed.
                cursor.addRow(new Object[]{1L, file.getAbsolutePath(), file.length(), 1700000000L, 0L, 1,
                        ImageDatabase.bucketId(file.getParent()), file.getParentFile().getName(), 8, 8, 0L});
            }
            return cursor;
        }

        /**
         * This and the remaining operations do nothing and report no type, no new row and no rows
         * changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * WallpaperManager as the SDK 35 device keeps it: Robolectric 4.18.1's own wallpaper shadow
     * holds fields of android.app.wallpaper.WallpaperDescription, a class SDK 35 does not have, so
     * the manager cannot even be loaded with it. This one keeps what setBitmap was given, per screen.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperAt35 {
        /**
         * Keyed by FLAG_SYSTEM or FLAG_LOCK; static, because Robolectric creates the shadow and
         * the test reads the map afterwards.
         */
        static final java.util.Map<Integer, Bitmap> SET = new java.util.HashMap<>();

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // Stores a copy under each flag bit set in which: FLAG_SYSTEM | FLAG_LOCK stores under
            // both keys, FLAG_SYSTEM alone under one. The copy is a separate bitmap, so the stored
            // pixels survive whatever the caller then does with its own.
            for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
                if ((which & flag) != 0) SET.put(flag, bitmap.copy(bitmap.getConfig(), false));
            }
            // Returns 1 as the wallpaper id; WallpaperManager uses 0 for a failed set, so any
            // positive id reads as success.
            return 1;
        }
    }

    /** An image opened from another app is shown among the other photos of its album. */
    @Test
    public void viewIntentShowsTheImageWithItsAlbum() throws Exception {
        String name = "Shared" + System.nanoTime();
        // Three files make the album, so the pager must show all three, with b.jpg named as the
        // current one.
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "a.jpg", "b.jpg", "c.jpg");
        // Registers MediaRows under the media authority, so the screen's query for the opened file
        // gets its one row.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        Uri uri = Uri.fromFile(new File(album.getAlbumPath(), "b.jpg"));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoPreviewIntentActivity.class);

        PhotoPreviewIntentActivity activity = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(IdRes.preview_pager);
        // Waits until the pager has an adapter before counting its items.
        GalleryMediaFiles.waitFor(() -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals("b.jpg", ((TextView) activity.findViewById(IdRes.preview_name)).getText().toString());
    }

    /** The media store still busy: its answer waits until the test lets it go. */
    public static class BusyMediaRows extends MediaRows {
        /**
         * A count of one: the first countDown lets every waiting query go, and queries that come
         * later pass at once.
         */
        static final java.util.concurrent.CountDownLatch GO = new java.util.concurrent.CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // Waits at most 30 s, so a test that never counts down still ends; an interrupt is
                // swallowed, and the rows are returned either way.
                GO.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The info button tapped while the image from another app still loads leaves the screen up, and the image then shows. */
    @Test
    public void infoTappedWhileLoadingKeepsThePreview() throws Exception {
        GroupEntity album = GalleryMediaFiles.writeAlbum("Busy" + System.nanoTime(), "a.jpg");
        Robolectric.setupContentProvider(BusyMediaRows.class, "media");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(album.getAlbumPath(), "a.jpg")), "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoPreviewIntentActivity.class);
        PhotoPreviewIntentActivity activity = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, intent).setup().get();

        Thread.sleep(600); // past the screen's 500 ms tap guard
        try {
            activity.findViewById(IdRes.preview_info).performClick();
        } finally {
            BusyMediaRows.GO.countDown();
        }
        ViewPager2 pager = activity.findViewById(IdRes.preview_pager);
        GalleryMediaFiles.waitFor(() -> pager.getAdapter() != null);

        // The screen is not finishing, so the tap made during the load did not close it.
        assertFalse(activity.isFinishing());
        assertEquals("a.jpg", ((TextView) activity.findViewById(IdRes.preview_name)).getText().toString());
    }

    /** A typed query lists the matching photos. */
    @Test
    public void searchFindsPhotosOfTheAlbum() throws Exception {
        String name = "Holiday" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "h1.jpg", "h2.jpg");
        for (String file : new String[]{"h1.jpg", "h2.jpg"}) {
            // the media scan marks photos without a place this way
            ImageEntity photo = ImageDatabase.getInstance().getImageByPath(new File(album.getAlbumPath(), file).getAbsolutePath());
            photo.setAddress("unknow_address");
            ImageDatabase.getInstance().saveImage(photo);
        }

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = activity.findViewById(IdRes.search_edit);
        edit.setText(name);
        // The first idle handles the text change; idleFor then moves the main looper's clock 600
        // ms ahead without waiting in real time.
        shadowOf(Looper.getMainLooper()).idle();
        // the search starts 500 ms after the last edit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView results = activity.findViewById(IdRes.result_recycler_view);
        GalleryMediaFiles.waitFor(() -> ((SearchResultAdapter) results.getAdapter()).getDisplayedImages().size() > 1);

        List<ImageEntity> found = ((SearchResultAdapter) results.getAdapter()).getDisplayedImages();
        assertEquals(2, found.size());
        // Only the first result is checked: its path must run through the album's folder to a file
        // starting with h.
        assertTrue(found.get(0).getPath().contains("/" + name + "/h"));
    }

    /** Albums picked on the group screen are saved under the group. */
    @Test
    public void pickedAlbumsGoIntoTheGroup() throws Exception {
        String name = "Trip" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "t.jpg");
        // a group folder as the "new group" dialog stores it
        GroupEntity group = new GroupEntity();
        group.setBucketName("Travel");
        // The nanoTime suffix keeps the group's path unique in the shared database.
        group.setAlbumPath("Travel_" + System.nanoTime());
        group.setGroupType(GroupParent.GROUP_TYPE_GROUP);
        ImageDatabase.getInstance().saveAlbum(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupOperationActivity.class)
                .putExtra("group_entity", group).putExtra("data_type", AppFlags.pendingAction).putExtra("operation_type", 1);

        GroupOperationActivity activity = Robolectric.buildActivity(GroupOperationActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(IdRes.recyclerView);
        GalleryMediaFiles.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Finds the album's position among the listed items, since the list can hold other albums
        // too.
        List<GroupEntity> shown = ((GroupListAdapter2) list.getAdapter()).getItems();
        int position = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (album.getAlbumPath().equals(shown.get(i).getAlbumPath())) position = i;
        }
        assertTrue(position >= 0);
        // Scrolls and lays out so the row at that position has a view holder;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(position);
        GalleryMediaFiles.layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        activity.findViewById(IdRes.groupSave).performClick();
        // Saving is asynchronous, so the test waits for the group to hold an album before reading
        // it.
        GalleryMediaFiles.waitFor(() -> !ImageDatabase.getInstance().getAlbumsInGroup(group).isEmpty());

        List<GroupEntity> inGroup = ImageDatabase.getInstance().getAlbumsInGroup(group);
        assertEquals(1, inGroup.size());
        assertEquals(album.getAlbumPath(), inGroup.get(0).getAlbumPath());
    }

    /** On the albums tab, an album picked and added to a new group ("Add to album") is listed in that group. */
    @Test
    public void albumAddedToANewGroupFromTheAlbumsTab() throws Exception {
        GalleryMediaFiles.device();
        File trip = GalleryMediaFiles.writePicture("DCIM/Trip" + System.nanoTime(), "t.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        String groupName = "Holidays" + System.nanoTime();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = gallery.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        View root = activity.getWindow().getDecorView();
        // A one-element array, since the lambda cannot assign a local variable; if several lists
        // have a GroupAdapter, the last one found is kept.
        RecyclerView[] albums = new RecyclerView[1];
        GalleryMediaFiles.waitFor(() -> {
            List<RecyclerView> lists = new ArrayList<>();
            GalleryMediaFiles.collect(root, RecyclerView.class, lists);
            for (RecyclerView list : lists) if (list.getAdapter() instanceof GroupAdapter) albums[0] = list;
            return albums[0] != null && cell(albums[0], trip.getParentFile().getName()) != null;
        });
        // a long press on Trip's cell selects it
        cell(albums[0], trip.getParentFile().getName()).performLongClick();
        // the selection's "Add to album" menu row, as the activity's menus hand it on to the albums page
        activity.onItemClick(MenuItem2.createFromResId(R.string.add_to_album), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdRes.dialog_edit)).setText(groupName);
        dialog.findViewById(IdRes.dialog_ok).performClick();
        // The new group shows as its own cell once the add is done.
        GalleryMediaFiles.waitFor(() -> cell(albums[0], groupName) != null);

        GroupEntity group = null;
        for (GroupEntity shown : ((GroupAdapter) albums[0].getAdapter()).getGroups()) {
            if (groupName.equals(shown.getBucketName())) group = shown;
        }
        List<GroupEntity> inGroup = ImageDatabase.getInstance().getAlbumsInGroup(group);
        assertEquals(1, inGroup.size());
        assertEquals(trip.getParent(), inGroup.get(0).getAlbumPath());
        // The album now inside the group no longer has a cell of its own on the tab.
        assertNull(cell(albums[0], trip.getParentFile().getName()));
        // Closed, its pages drop their loads: a reload on a later test's data change would reach that test's set-up.
        gallery.destroy();
    }

    /** The laid-out cell of the list that shows the name. */
    private static View cell(RecyclerView list, String name) {
        // Measures and lays out the list at a fixed 1080 by 4000 px on each call, so newly bound
        // rows become children; returns the first child holding a TextView whose text equals the
        // name, or null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> texts = new ArrayList<>();
            GalleryMediaFiles.collect(list.getChildAt(i), TextView.class, texts);
            if (texts.stream().anyMatch(text -> name.contentEquals(text.getText()))) return list.getChildAt(i);
        }
        return null;
    }

    /** Albums picked inside a group go into a new group, named as typed in the dialog. */
    @Test
    public void pickedAlbumsGoIntoANewGroup() throws Exception {
        String name = "Coast" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "c.jpg");
        GroupEntity parent = new GroupEntity();
        parent.setBucketName("Summer");
        parent.setAlbumPath("Summer_" + System.nanoTime());
        parent.setGroupType(GroupParent.GROUP_TYPE_GROUP);
        ImageDatabase.getInstance().saveAlbum(parent);
        List<GroupEntity> rows = new ArrayList<>();
        for (GroupEntity row : ImageDatabase.getInstance().queryAlbumList(false)) {
            if (album.getAlbumPath().equals(row.getAlbumPath())) rows.add(row);
        }
        // saveGroupsUnder returns 1 for the single album row, placed under Summer before the
        // screen opens.
        assertEquals(1, ImageDatabase.getInstance().saveGroupsUnder(rows, parent));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class)
                .putExtra("group_entity", new GroupDirectory(parent)).putExtra("data_type", AppFlags.pendingAction);

        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(IdRes.recyclerView);
        GalleryMediaFiles.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Only the album placed under Summer is listed in that group's screen.
        assertEquals(1, list.getAdapter().getItemCount());
        // Menu rows are passed straight to onActionClick: select first, then the tap on row 0,
        // then add_to_group, which opens the name dialog.
        activity.onActionClick(MenuItem2.createFromResId(StringIds2.select), null);
        GalleryMediaFiles.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.onActionClick(MenuItem2.createFromResId(StringIds2.add_to_group), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GalleryMediaFiles.layout(dialog.getWindow().getDecorView());
        // A positive height shows the dialog's OK button was laid out and shown.
        assertTrue(dialog.findViewById(IdRes.dialog_ok).getHeight() > 0);
        ((EditText) dialog.findViewById(IdRes.dialog_edit)).setText("Beach");
        dialog.findViewById(IdRes.dialog_ok).performClick();
        // Both the child group and its album are written asynchronously, so the wait covers both
        // before the checks.
        GalleryMediaFiles.waitFor(() -> {
            List<GroupEntity> groups = ImageDatabase.getInstance().getChildGroups(parent);
            return !groups.isEmpty() && !ImageDatabase.getInstance().getAlbumsInGroup(groups.get(0)).isEmpty();
        });

        List<GroupEntity> made = ImageDatabase.getInstance().getChildGroups(parent);
        assertEquals(1, made.size());
        assertEquals("Beach", made.get(0).getBucketName());
        List<GroupEntity> inGroup = ImageDatabase.getInstance().getAlbumsInGroup(made.get(0));
        assertEquals(1, inGroup.size());
        assertEquals(album.getAlbumPath(), inGroup.get(0).getAlbumPath());
    }

    /** The photos picked for a new album (here: select all) are moved into its folder. */
    @Test
    public void pickedPicturesMoveIntoTheNewAlbum() throws Exception {
        String name = "Loose" + System.nanoTime();
        GroupEntity source = GalleryMediaFiles.writeAlbum(name, "p.jpg");
        File target = new File(Environment.getExternalStorageDirectory(), "Pictures/Fresh" + System.nanoTime());
        GroupEntity album = new GroupEntity();
        album.setAlbumPath(target.getAbsolutePath());
        // The folder is not created here; the bucket id is computed from the lower-cased path's
        // hash code, so the album carries an id before any photo is in it.
        album.setBucketId(target.getAbsolutePath().toLowerCase().hashCode());
        album.setBucketName(target.getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSelectPictureActivity.class)
                .putExtra("group_entity", album).putExtra("data_type", AppFlags.pendingAction);

        AddSelectPictureActivity activity = Robolectric.buildActivity(AddSelectPictureActivity.class, intent).setup().get();
        // registerStats gives the storage root and the target 100000 total, free and available
        // blocks, so StatFs queries on those paths report room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(target, 100000, 100000, 100000);
        RecyclerView photos = activity.findViewById(IdRes.recycler_view);
        GalleryMediaFiles.waitFor(() -> photos.getAdapter().getItemCount() > 0);
        // Select all then the edit button opens the move dialog that confirm handles.
        activity.findViewById(IdRes.button_select_all).performClick();
        activity.findViewById(IdRes.button_edit).performClick();
        confirm(activity, true);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // With the box ticked the photo is moved: present in the target folder, gone from the
        // source.
        assertTrue(new File(target, "p.jpg").exists());
        assertFalse(new File(source.getAlbumPath(), "p.jpg").exists());
    }

    /**
     * An album's "+" opens the picker; a photo tapped there and moved, then another copied, join the album: the
     * albums count them in their new folder (Camera 1 / Trip 4), and the picker offers none of the album's photos.
     */
    @Test
    public void photoPickedFromTheAlbumsAddButtonJoinsIt() throws Exception {
        GroupEntity source = GalleryMediaFiles.writeAlbum("Camera" + System.nanoTime(), "a.jpg", "b.jpg");
        GroupEntity trip = GalleryMediaFiles.writeAlbum("Trip" + System.nanoTime(), "t1.jpg", "t2.jpg");

        // Worked counts: Camera and Trip start with 2 photos each; moving a.jpg gives Camera 1,
        // Trip 3; copying b.jpg then leaves Camera 1 and gives Trip 4.
        addFromTheAlbum(trip, new File(source.getAlbumPath(), "a.jpg"), true);
        assertTrue(new File(trip.getAlbumPath(), "a.jpg").exists());
        assertFalse(new File(source.getAlbumPath(), "a.jpg").exists());
        assertEquals("[" + source.getBucketName() + " 1, " + trip.getBucketName() + " 3]", albumCounts(source, trip));

        addFromTheAlbum(trip, new File(source.getAlbumPath(), "b.jpg"), false);
        assertTrue(new File(trip.getAlbumPath(), "b.jpg").exists());
        assertTrue(new File(source.getAlbumPath(), "b.jpg").exists());
        assertEquals("[" + source.getBucketName() + " 1, " + trip.getBucketName() + " 4]", albumCounts(source, trip));
    }

    /**
     * Opens the album, taps its "+", checks the picker offers only photos of other folders, taps the photo's cell and
     * adds it: moved with the dialog's box ticked, copied without.
     */
    private static void addFromTheAlbum(GroupEntity target, File photo, boolean move) throws Exception {
        // Cleared first because the test calls this helper twice in a row, with taps close
        // together.
        GalleryMediaFiles.clearTapGuard();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", target);
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, open).setup().get();
        album.findViewById(IdRes.addItem).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(AddSelectPictureActivity.class.getName(), next.getComponent().getClassName());

        AddSelectPictureActivity activity = Robolectric.buildActivity(AddSelectPictureActivity.class, next).setup().get();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        RecyclerView photos = activity.findViewById(IdRes.recycler_view);
        GalleryMediaFiles.waitFor(() -> photos.getAdapter().getItemCount() > 0);
        ImageGridAdapter offered = (ImageGridAdapter) photos.getAdapter();
        for (ImageEntity image : offered.getImageEntities()) {
            // The photo's path is the failure message, naming any offered photo that already sits
            // in the target folder.
            assertFalse(image.getPath(), target.getAlbumPath().equals(new File(image.getPath()).getParent()));
        }
        // The photo is found through its database row; scrolling and laying out the window give
        // its cell a view holder and a size before the tap.
        int position = offered.indexOfImage(ImageDatabase.getInstance().getImageByPath(photo.getAbsolutePath()));
        photos.scrollToPosition(position);
        GalleryMediaFiles.layout(activity.getWindow().getDecorView());
        View cell = photos.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(cell.getWidth() > 0 && cell.getHeight() > 0);
        cell.performClick();
        View add = activity.findViewById(IdRes.button_edit);
        // After the photo's tap, the add button must be on screen before it is pressed.
        assertTrue(add.isShown());
        add.performClick();
        confirm(activity, move);
    }

    /** The two albums as the gallery lists them: name and count. */
    private static String albumCounts(GroupEntity first, GroupEntity second) {
        List<String> shown = new ArrayList<>();
        // Matches albums by bucket id rather than name; the list is sorted, so the expected string
        // does not depend on query order, with Camera names before Trip names.
        for (GroupEntity album : ImageDatabase.getInstance().queryAlbums(0)) {
            if (album.getBucketId() == first.getBucketId() || album.getBucketId() == second.getBucketId()) {
                shown.add(album.getBucketName() + " " + album.getCount());
            }
        }
        java.util.Collections.sort(shown);
        return shown.toString();
    }

    /** The picked photo becomes the home-screen wallpaper. */
    @Test
    @Config(shadows = WallpaperAt35.class)
    public void photoBecomesTheHomeWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "wall.png");
        // A 16 by 16 solid blue PNG in the app's files directory, opened by its file Uri.
        Bitmap source = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, SetWallpaperActivity.class).setData(Uri.fromFile(photo))
                .putExtra("home_screen", true).putExtra("lock_screen", false);

        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        // Waits for the content view to become visible; its tap sets the wallpaper, and the screen
        // then finishes.
        GalleryMediaFiles.waitFor(() -> activity.findViewById(IdRes.content_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(IdRes.content_layout).performClick();
        GalleryMediaFiles.waitFor(activity::isFinishing);

        assertNotNull(WallpaperAt35.SET.get(WallpaperManager.FLAG_SYSTEM));
        assertFalse(WallpaperAt35.SET.containsKey(WallpaperManager.FLAG_LOCK));
    }

    /** Ticks the move dialog's box to move (else it copies) and confirms (both shown, with a size); the picker screen then sets its result. */
    private static void confirm(Activity activity, boolean move) throws InterruptedException {
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Lays out the dialog so heights are real; both the box and the OK button must be shown.
        GalleryMediaFiles.layout(confirm.getWindow().getDecorView());
        View box = confirm.findViewById(IdRes.dialog_check);
        View ok = confirm.findViewById(IdRes.dialog_confirm);
        assertTrue(box.getHeight() > 0 && ok.getHeight() > 0);
        // Clicking the box ticks it; left alone, the dialog copies instead of moving.
        if (move) box.performClick();
        try {
            ok.performClick();
            GalleryMediaFiles.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        } catch (UnsatisfiedLinkError expected) {
            // the screen closes through the app's native guard (see README), after the result is set
        }
    }
}
