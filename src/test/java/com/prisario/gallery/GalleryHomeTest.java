/*
 * Robolectric tests that drive the gallery screens over media prepared by GalleryMediaFiles and
 * check what they show or start. Each test seeds storage, the MediaStore rows or ImageDatabase,
 * builds an activity with setup(), then polls with waitFor until the activity's RecyclerViews hold
 * the loaded data. It then clicks views and asserts on adapters, popup menus, dialogs, requested
 * permissions or started intents. The private helpers find the photo grid and the album list among
 * the collected RecyclerViews by adapter type. ImageDatabase and AppPreferences keep their state
 * between tests, so names get a System.nanoTime suffix and the albums-tab tests reset the
 * remembered tab to 0.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.browser.R;
import com.prisario.browser.activity.VaultActivity;
import com.prisario.gallery.activity.GalleryActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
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

import actionmenu.MenuItem2;
import app.data.ImageDatabase;

import app.gallery.adapter.GroupAdapter;
import app.gallery.adapter.GroupImageAdapter;
import app.gallery.ui.AppPreferences;
import util.AppContext;

/** Gallery home: the photos tab lists the stored photos and the albums tab their album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryHomeTest {

    @Test
    public void homeShowsPhotosAndTheirAlbum() throws Exception {
        // The suffix keeps the album apart from albums earlier tests left in the database
        // singleton, so counts of three are this test's files only.
        String name = "Trip" + System.nanoTime();
        // These rows go straight into ImageDatabase with no MediaStore scan; the files are 1024
        // zero bytes, so only their paths and sizes matter.
        GalleryMediaFiles.writeAlbum(name, "a.jpg", "b.jpg", "c.jpg");

        // setup() runs create, start and resume, so the screen starts its loads here.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        // The lists are collected again on each poll because adapters can be set after the
        // background loads finish.
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
            // albums(lists) is null until a list with a GroupAdapter exists, so it is checked
            // before getGroups is called.
            return inAlbum(photos(lists), name).size() == 3 && albums(lists) != null && albums(lists).getGroups() != null
                    && !albums(lists).getGroups().isEmpty();
        });

        // The condition held, so this list already has three paths; the assertions below read the
        // same data once more.
        List<String> paths = inAlbum(photos(lists), name);
        assertEquals(3, paths.size());
        assertTrue(paths.get(0).endsWith(".jpg"));
        GroupEntity shown = null;
        // The last group with this bucket name is the one checked; with a unique name there is
        // one.
        for (GroupEntity group : albums(lists).getGroups()) {
            if (name.equals(group.getBucketName())) shown = group;
        }
        assertEquals(3, shown.getCount());

        // The photos tab shows the photos' cells; the albums tab's cell shows the album's name.
        View root = activity.getWindow().getDecorView();
        // Without a measure and layout the lists bind no cells and every text view has zero size.
        GalleryMediaFiles.layout(root);
        List<TextView> texts = new ArrayList<>();
        for (RecyclerView list : lists) {
            // The grid only has to have bound at least one cell; the album list's texts are
            // gathered for the checks below.
            if (list.getAdapter() instanceof GroupImageAdapter) assertTrue(list.getChildCount() > 0);
            if (list.getAdapter() instanceof GroupAdapter) GalleryMediaFiles.collect(list, TextView.class, texts);
        }
        // The album name must be on a laid-out label with a real size, not just in an unbound
        // view.
        assertTrue(texts.stream().anyMatch(text -> name.contentEquals(text.getText()) && text.getWidth() > 0 && text.getHeight() > 0));
        // The header above the albums that follow the system ones (Camera, Screenshots...) counts them; none is hidden.
        long others = albums(lists).getGroups().stream().filter(group -> group.getAlbumType() != 2).count();
        assertTrue(texts.stream().anyMatch(text -> ("Other albums: " + others).contentEquals(text.getText())));
    }

    /** The start: once the gallery is entered (storage access held), it holds the device's media. */
    @Test
    public void appStartScansTheDeviceMedia() throws Exception {
        // Grants the media permissions and empties the MediaStore rows, so the three files below
        // are its only rows, with ids 1 to 3.
        GalleryMediaFiles.device();
        File photo = GalleryMediaFiles.writePicture("DCIM/Camera", "IMG_1.jpg", 64, 48, null);
        File png = GalleryMediaFiles.writePicture("Pictures/Shots", "shot.png", 32, 32, null);
        File video = GalleryMediaFiles.writeVideo("Movies", "clip.mp4");

        // The gallery's way in from the browser home: the Vault tile (behind AndroidUtil's native guard) opens
        // VaultActivity, whose first load starts the media scan.
        Robolectric.buildActivity(VaultActivity.class).setup();
        // Polls until the scan has stored exactly the three files; after 60 s waitFor returns and
        // the lookups below fail instead.
        GalleryMediaFiles.waitFor(() -> ImageDatabase.getInstance().getAllImages().size() == 3);

        // 1 is MediaStore's MEDIA_TYPE_IMAGE; the height 48 matches the size written and recorded
        // for this file.
        assertEquals(1, ImageDatabase.getInstance().getImageByPath(photo.getAbsolutePath()).getMediaType());
        assertEquals(48, ImageDatabase.getInstance().getImageByPath(photo.getAbsolutePath()).getHeight());
        assertNotNull(ImageDatabase.getInstance().getImageByPath(png.getAbsolutePath()));
        // 3 is MediaStore's MEDIA_TYPE_VIDEO, so the mp4 row keeps its video type through the
        // scan.
        assertEquals(3, ImageDatabase.getInstance().getImageByPath(video.getAbsolutePath()).getMediaType());
    }

    /** Camera listed once; a long press shows the select bar, select-all takes every photo, back leaves selection. */
    @Test
    public void selectBarSelectsAllAndBackLeavesSelection() throws Exception {
        GalleryMediaFiles.device();
        GalleryMediaFiles.writePicture("DCIM/Camera", "a.jpg", 64, 48, null);
        GalleryMediaFiles.writePicture("DCIM/Camera", "b.png", 32, 32, null);
        GalleryMediaFiles.writeVideo("DCIM/Camera", "c.mp4");
        // The gallery database is filled before the activity starts, so its first load already
        // sees the three files.
        GalleryMediaFiles.scan();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
            return photos(lists).size() >= 3 && albums(lists) != null && albums(lists).getGroups() != null
                    && !albums(lists).getGroups().isEmpty();
        });
        // Counts groups whose album path is the Camera folder; exactly one means the folder is not
        // listed twice.
        int cameras = 0;
        for (GroupEntity group : albums(lists).getGroups()) {
            if (new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getAbsolutePath().equals(group.getAlbumPath())) cameras++;
        }
        assertEquals(1, cameras);

        RecyclerView photoList = null;
        // The photo grid is found by its adapter type; if several match, the last one is taken.
        for (RecyclerView list : lists) if (list.getAdapter() instanceof GroupImageAdapter) photoList = list;
        // The grid is laid out by itself so it has child cells to long-press.
        photoList.measure(1080, 1800);
        photoList.layout(0, 0, 1080, 1800);
        // A long press on the first cell enters selection mode; idling the looper runs what it
        // posts.
        photoList.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        // Child 1 of the flipper is shown in selection mode, child 0 after leaving it.
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(photoList.isShown());
        GroupImageAdapter adapter = (GroupImageAdapter) photoList.getAdapter();
        flipper.findViewById(R.id.select_all).performClick();
        // Select-all puts every entity of the adapter into the selection, so the two sizes match.
        assertEquals(adapter.getImageEntities().size(), adapter.getSelectManager().getSelected().size());

        // The first back press only leaves selection mode; the activity must still be running.
        activity.onBackPressed();
        assertFalse(adapter.getSelectManager().isSelectMode());
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(activity.isFinishing());
    }

    /** The overflow menu pops up (ActionMenu) and its "Sort by" opens the display-order dialog. */
    @Test
    public void moreMenuSortByOpensTheDisplayOrderDialog() throws Exception {
        GalleryMediaFiles.device();
        GalleryMediaFiles.writePicture("DCIM/Trip", "a.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // More opens the ActionMenu as a PopupWindow, which Robolectric records as the latest
        // popup.
        activity.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // R.id.rb is the ListView of the popup's rows, whose items are MenuItem2.
        ListView items = popup.getContentView().findViewById(R.id.rb);
        int sortBy = -1;
        // The Sort by row is found by its menu id, so the test does not depend on the row order.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem2) items.getAdapter().getItem(i)).getMenuId() == R.string.sort_by) sortBy = i;
        }
        // The item click goes through the list's listener with a view built by the adapter for
        // that row.
        items.performItemClick(items.getAdapter().getView(sortBy, null, items), sortBy, sortBy);
        shadowOf(Looper.getMainLooper()).idle();

        // The display-order dialog is the latest dialog once the looper has run the click.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(dialog.findViewById(R.id.item1_icon));
        // Picking the second order must mark its icon as selected.
        dialog.findViewById(R.id.item2).performClick();
        assertTrue(dialog.findViewById(R.id.item2_icon).isSelected());
    }

    /** Without storage access: the photos tab's Allow opens the prompt, whose worded Allow asks the system for it. */
    @Test
    public void allowWithoutAccessAsksForThePhotos() throws Exception {
        // Unlike the other tests, device() is not called, so no permission is granted and the
        // screen shows its Allow button.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.permission_allow).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The prompt is laid out so its button has a real size to check.
        GalleryMediaFiles.layout(prompt);
        TextView allow = prompt.findViewById(R.id.button_action);
        assertEquals(activity.getString(R.string.permission_label_allow), allow.getText().toString());
        assertTrue(allow.getWidth() > 0 && allow.getHeight() > 0);
        allow.performClick();

        // The worded Allow must ask the system for READ_MEDIA_IMAGES as the first requested
        // permission.
        assertEquals(android.Manifest.permission.READ_MEDIA_IMAGES,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The photos tab's menu row "Trash" opens the recycle bin. */
    @Test
    public void menuTrashOpensTheBin() throws Exception {
        GalleryMediaFiles.device();
        // No media is written; the menu rows don't depend on the photos.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        activity.findViewById(R.id.more).performClick();
        // The popup's row list, as in the Sort by test.
        ListView items = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb);
        int trash = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each row is built and its texts gathered, since the row is found by its label, not
            // by menu id.
            View row = items.getAdapter().getView(i, null, items);
            List<TextView> texts = new ArrayList<>();
            GalleryMediaFiles.collect(row, TextView.class, texts);
            // The row whose label is the hidden_files string is the Trash row; the last match
            // wins.
            if (texts.stream().anyMatch(text -> activity.getString(R.string.hidden_files).contentEquals(text.getText()))) trash = i;
        }
        items.performItemClick(items.getAdapter().getView(trash, null, items), trash, trash);
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity returns the intent of the activity the click started, if any.
        assertEquals(TrashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The albums tab's menu rows Trash and Settings (its last two) open the bin and the settings. */
    @Test
    public void albumsTabMenuOpensTheBinAndTheSettings() throws Exception {
        GalleryMediaFiles.device();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // The tab is remembered in preferences the gallery keeps across tests; the other tests start on the photos tab.
        AppPreferences.getInstance().setLastTabIndex(0);
        // Expected screens in the order of the last two rows: Trash, then Settings.
        String[] screens = {TrashActivity.class.getName(), com.prisario.gallery.activity.SettingActivity.class.getName()};
        for (int i = 0; i < 2; i++) {
            // Two taps on More follow each other within 500 ms, so the guard is reset before each.
            GalleryMediaFiles.clearTapGuard();
            activity.findViewById(R.id.more).performClick();
            ListView rows = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb);
            // The row is counted from the end: with 6 rows, i 0 taps row 4 and i 1 taps row 5.
            int row = rows.getAdapter().getCount() - 2 + i;
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
            shadowOf(Looper.getMainLooper()).idle();
            android.content.Intent next = shadowOf(activity).getNextStartedActivity();
            // If nothing was started, null is compared, so the assertion fails with the expected
            // class name shown.
            assertEquals(screens[i], next == null ? null : next.getComponent().getClassName());
        }
    }

    /** The albums tab's More > Group offers a new group or a new album; New group makes the group named as typed. */
    @Test
    public void albumsTabGroupMakesANewGroup() throws Exception {
        GalleryMediaFiles.device();
        GalleryMediaFiles.writePicture("DCIM/Trip", "a.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        AppPreferences.getInstance().setLastTabIndex(0);
        // A unique name tells this test's group apart from groups earlier tests made.
        String name = "Holidays" + System.nanoTime();
        // More > Group takes the albums the tab lists: once they are loaded.
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
            return albums(lists) != null && albums(lists).getGroups() != null && !albums(lists).getGroups().isEmpty();
        });
        // Opens More and taps the row whose menu id is menu_group_by.
        GalleryMediaFiles.pickMenuRow(activity, R.id.more, R.string.menu_group_by);
        shadowOf(Looper.getMainLooper()).idle();
        // The choice dialog's first button is New group, which opens the naming dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_first).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.dialog_edit)).setText(name);
        // Confirming saves the typed name as a new group in the database.
        naming.findViewById(R.id.dialog_ok).performClick();

        List<GroupEntity> made = new ArrayList<>();
        // The group is saved in the background, so the album list is polled until a row with this
        // name appears.
        GalleryMediaFiles.waitFor(() -> {
            made.clear();
            for (GroupEntity row : ImageDatabase.getInstance().queryAlbumList(true)) if (name.equals(row.getBucketName())) made.add(row);
            return !made.isEmpty();
        });
        // The new row must be a group, not an album.
        assertEquals(GroupParent.GROUP_TYPE_GROUP, made.get(0).getGroupType());
    }

    /** A tap on the albums tab's divider row folds the albums below it away. */
    @Test
    public void albumsTabDividerTapFoldsTheAlbumsBelowIt() throws Exception {
        GalleryMediaFiles.device();
        GalleryMediaFiles.writePicture("DCIM/Trip", "a.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        AppPreferences.getInstance().setLastTabIndex(0);
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
            return albums(lists) != null && albums(lists).getGroups() != null && !albums(lists).getGroups().isEmpty();
        });
        RecyclerView albumList = null;
        // The album list is found by its adapter type.
        for (RecyclerView list : lists) if (list.getAdapter() instanceof GroupAdapter) albumList = list;
        // Laid out by itself so its rows are bound as child views.
        albumList.measure(1080, 1800);
        albumList.layout(0, 0, 1080, 1800);
        View divider = null;
        for (int i = 0; i < albumList.getChildCount(); i++) {
            // View type 2 is the divider row; the last one shown is tapped.
            if (albumList.getChildViewHolder(albumList.getChildAt(i)).getItemViewType() == 2) divider = albumList.getChildAt(i);
        }
        assertNotNull(divider);
        // The row count before the tap, to compare with after it.
        int rows = albumList.getAdapter().getItemCount();

        divider.performClick();
        // Folding removes the rows below the divider from the adapter, so it reports fewer items.
        assertTrue(albumList.getAdapter().getItemCount() < rows);
    }

    /**
     * Returns the photo grid's entities, or an empty list while no grid with a GroupImageAdapter
     * exists, so polls never see null.
     */
    private static List<ImageEntity> photos(List<RecyclerView> lists) {
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof GroupImageAdapter) return ((GroupImageAdapter) list.getAdapter()).getImageEntities();
        }
        return new ArrayList<>();
    }

    /**
     * Matches "/" + name + "/" as a whole folder segment: ".../DCIM/Trip12/a.jpg" matches Trip12,
     * but ".../DCIM/Trip123/a.jpg" does not.
     */
    private static List<String> inAlbum(List<ImageEntity> images, String name) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getPath().contains("/" + name + "/")) paths.add(image.getPath());
        }
        return paths;
    }

    /**
     * Returns the first GroupAdapter among the lists, or null while the album list has none.
     */
    private static GroupAdapter albums(List<RecyclerView> lists) {
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof GroupAdapter) return (GroupAdapter) list.getAdapter();
        }
        return null;
    }
}
