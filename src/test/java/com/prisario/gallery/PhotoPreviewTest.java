/*
 * Tests AlbumImageActivity's full-screen preview and slideshow under Robolectric. Most tests write
 * real picture or video files into a DCIM folder through GalleryMediaFiles and scan them into
 * albums; the first saves entities straight into ImageDatabase. Each test opens the album screen
 * with its GroupEntity under "group_entity", then drives previewLayout either directly or through
 * real taps. After every step the main looper is idled so posted work runs before the assertions.
 * Assertions cover which bar controls show, the shown file name and the next activity started.
 * Folder names carry a System.nanoTime suffix, so each test's album is told apart from albums
 * already stored.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.data.ImageDatabase;
import util.AppContext;

/** Full-screen preview: opens on the tapped photo and follows a swipe to its neighbour. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

    @Test
    public void previewShowsTappedPhotoAndFollowsSwipe() throws Exception {
        // The application goes into the AppContext singleton before any database or activity code
        // runs.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        // Registers the external storage root with Robolectric's environment shadow as an external
        // directory.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The nanoTime suffix gives a fresh album name, so the lookup below finds only this run's
        // album.
        String name = "Park" + System.nanoTime();
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        album.mkdirs();
        List<ImageEntity> photos = new ArrayList<>();
        for (String fileName : new String[]{"first.jpg", "second.jpg"}) {
            File file = new File(album, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is 1024 zero bytes and is never decoded; setSize below records that
                // 1024 from file.length().
                out.write(new byte[1024]);
            }
            ImageEntity image = new ImageEntity();
            image.setPath(file.getAbsolutePath());
            image.setSize(file.length());
            image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // Both photos get the bucket id derived from the same folder path, so they fall into
            // one album named after the folder.
            image.setBucketId(ImageDatabase.bucketId(album.getAbsolutePath()));
            image.setBucketName(name);
            // The entity is saved straight to the database; no media scan takes place in this
            // test.
            ImageDatabase.getInstance().saveImage(image);
            photos.add(image);
        }
        // syncAlbums is given the current album query, so the stored albums include the new bucket
        // before the lookup just below queries again.
        ImageDatabase.getInstance().syncAlbums(ImageDatabase.getInstance().queryAlbums(0));
        GroupEntity group = null;
        // If several albums carry the name, the last match is kept; assertNotNull fails the test
        // if none does.
        for (GroupEntity g : ImageDatabase.getInstance().queryAlbums(0)) {
            if (name.equals(g.getBucketName())) group = g;
        }
        assertNotNull(group);
        Intent intent = new Intent(app, AlbumImageActivity.class).putExtra("group_entity", group);
        // setup() drives the activity through create, start and resume.
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();

        // A tap on the second photo of the grid opens the preview on it.
        activity.previewLayout.showInAlbum(activity, photos, 1, group);
        // Idling runs the work the preview posted, so the name label is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shownName = activity.previewLayout.findViewById(R.id.previewName);
        assertEquals(View.VISIBLE, activity.previewLayout.getVisibility());
        assertEquals("second.jpg", shownName.getText().toString());
        // A photo is not played, and its edit button is the photo editor's (the trimmer's stays hidden).
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(View.VISIBLE, activity.previewLayout.findViewById(R.id.previewVideoEdit).getVisibility());
        assertEquals(View.GONE, activity.previewLayout.findViewById(R.id.previewEdit).getVisibility());

        ViewPager2 pager = activity.previewLayout.findViewById(R.id.previewPager);
        // Jumping to page 0 without smooth scrolling lands on first.jpg, as a swipe back would;
        // the idle then lets the page change update the name label.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first.jpg", shownName.getText().toString());
    }

    /** A new photo in its own DCIM folder, scanned, its album opened and the photo shown in the album's preview. */
    private static AlbumImageActivity previewOfANewPhoto(String folder, String file) throws Exception {
        // The device is prepared before any file is written.
        GalleryMediaFiles.device();
        // The picture is 64 by 48 pixels.
        GalleryMediaFiles.writePicture("DCIM/" + folder, file, 64, 48, null);
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(folder);
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group)).setup().visible().get();
        // Index 0 is the folder's only photo.
        activity.previewLayout.showInAlbum(activity, ImageDatabase.getInstance().getGroupImages(group, 0), 0, group);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A photo tapped in the album grid fills the screen in the preview (its pager and page laid out over
     * the grid); the bottom bar's edit and collage controls show, sized and labelled, and edit opens the editor.
     */
    @Test
    public void tappedPhotoFillsThePreviewAndItsEditButtonOpensTheEditor() throws Exception {
        GalleryMediaFiles.device();
        String name = "Tap" + System.nanoTime();
        GalleryMediaFiles.writePicture("DCIM/" + name, "sea.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(name);
        // visible() is needed here because the width and height checks below compare real laid-out
        // sizes.
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group)).setup().visible().get();
        List<androidx.recyclerview.widget.RecyclerView> grids = new ArrayList<>();
        // The grid may bind its cells only after further passes, so this polls until a
        // RecyclerView exists and holds exactly the one photo.
        GalleryMediaFiles.waitFor(() -> {
            // The list is cleared on every poll; without this, repeated passes would append the
            // same grid again.
            grids.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class, grids);
            return !grids.isEmpty() && grids.get(0).getChildCount() == 1;
        });
        // A real click on the grid cell, unlike the tests that call showInAlbum directly, so the
        // grid's own click path is covered.
        grids.get(0).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        ViewPager2 pager = activity.previewLayout.findViewById(R.id.previewPager);
        assertEquals(View.VISIBLE, activity.previewLayout.getVisibility());
        // A pager the same size as the decor view means the preview covers the whole window, not
        // only the grid area.
        assertEquals(decor.getWidth(), pager.getWidth());
        assertEquals(decor.getHeight(), pager.getHeight());
        // The image page may appear only after more main-looper passes, so this waits for its
        // scale view to reach full window height.
        GalleryMediaFiles.waitFor(() -> pager.findViewById(R.id.scale_image_view) != null
                && pager.findViewById(R.id.scale_image_view).getHeight() == decor.getHeight());
        assertEquals(decor.getWidth(), pager.findViewById(R.id.scale_image_view).getWidth());
        for (int id : new int[]{R.id.previewVideoEdit, R.id.previewCollage}) {
            TextView control = activity.previewLayout.findViewById(id);
            assertEquals(View.VISIBLE, control.getVisibility());
            // Each control must be visible, laid out with a nonzero size, and labelled.
            assertTrue(control.getWidth() > 0 && control.getHeight() > 0 && control.getText().length() > 0);
        }
        assertEquals(activity.getString(R.string.edit), ((TextView) activity.previewLayout.findViewById(R.id.previewVideoEdit)).getText().toString());

        activity.previewLayout.findViewById(R.id.previewVideoEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot, so
        // ".activity.PhotoEditorActivity" becomes "PhotoEditorActivity" whatever the package.
        assertEquals("PhotoEditorActivity", editor.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    /** On a video the preview's bottom bar offers the trimmer (the video's edit), which opens on it. */
    @Test
    public void videoPreviewsTrimButtonOpensTheTrimmer() throws Exception {
        GalleryMediaFiles.device();
        String name = "Clip" + System.nanoTime();
        // The folder holds only a video, so the single preview page is that video.
        GalleryMediaFiles.writeVideo("DCIM/" + name, "run.mp4");
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(name);
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group)).setup().visible().get();
        activity.previewLayout.showInAlbum(activity, ImageDatabase.getInstance().getGroupImages(group, 0), 0, group);
        shadowOf(Looper.getMainLooper()).idle();

        TextView trim = activity.previewLayout.findViewById(R.id.previewEdit);
        assertEquals(View.VISIBLE, trim.getVisibility());
        // This is the reverse of the photo case: for a video previewEdit shows and
        // previewVideoEdit is GONE.
        assertEquals(View.GONE, activity.previewLayout.findViewById(R.id.previewVideoEdit).getVisibility());
        assertTrue(trim.getWidth() > 0 && trim.getHeight() > 0 && trim.getText().length() > 0);
        trim.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        // The full class name is compared here, package included.
        assertEquals(com.prisario.gallery.activity.VideoCutActivity.class.getName(), trimmer.getComponent().getClassName());
    }

    /** The preview's top-bar menu button opens the photo's menu, whose Copy to album opens the album picker. */
    @Test
    public void previewTopBarMenuCopyOpensTheAlbumPicker() throws Exception {
        AlbumImageActivity activity = previewOfANewPhoto("Menu" + System.nanoTime(), "sun.jpg");

        // The helper is given the menu button's id and the string resource of the row to choose.
        GalleryMediaFiles.pickMenuRow(activity, R.id.previewPopupMenu, R.string.copyToAlbum);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.prisario.gallery.activity.MoveToAlbumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An album's slideshow (the album menu's showPreviewInGroup) plays its photos in the slide pager. */
    @Test
    public void slideshowPlaysTheAlbumPhotos() throws Exception {
        GalleryMediaFiles.device();
        String name = "Show" + System.nanoTime();
        GalleryMediaFiles.writePicture("DCIM/" + name, "one.jpg", 64, 48, null);
        // The second picture is PNG and 48 by 64 pixels, so the album mixes formats and
        // orientations.
        GalleryMediaFiles.writePicture("DCIM/" + name, "two.png", 48, 64, null);
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group);
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();

        // showPreviewInGroup starts the slideshow over the given list, not the single-photo
        // preview.
        activity.showPreviewInGroup(ImageDatabase.getInstance().getGroupImages(group, 0), group);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.previewLayout.findViewById(R.id.slideTouchLayout).getVisibility());
        ViewPager pager = activity.previewLayout.findViewById(R.id.slide_view_pager);
        // At least two pages are needed for the pager to move away from the first.
        assertTrue(pager.getAdapter().getCount() >= 2);
        int first = pager.getCurrentItem();
        // Advancing the looper clock by 15 seconds runs every delayed post due in that span, so
        // one slide step within it is enough to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(pager.getCurrentItem() != first);
    }

    /** Closing the preview while its slideshow plays stops the slideshow: the hidden slide pager stays put. */
    @Test
    public void closingThePreviewStopsItsSlideshow() throws Exception {
        GalleryMediaFiles.device();
        String name = "Close" + System.nanoTime();
        // Three photos give the slideshow room to move if it kept running after the close.
        for (String file : new String[]{"one.jpg", "two.jpg", "three.jpg"}) {
            GalleryMediaFiles.writePicture("DCIM/" + name, file, 64, 48, null);
        }
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group);
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();
        activity.showPreviewInGroup(ImageDatabase.getInstance().getGroupImages(group, 0), group);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.previewLayout.findViewById(R.id.slide_view_pager);
        int shown = pager.getCurrentItem();

        activity.previewLayout.hidePreview();
        // The same 15 seconds as the playing test; any slideshow callback still queued would move
        // the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.GONE, activity.previewLayout.getVisibility());
        assertEquals(shown, pager.getCurrentItem());
    }

    /** An album's slideshow over no photos (an empty album) leaves the preview closed. */
    @Test
    public void slideshowOfAnEmptyListLeavesThePreviewClosed() throws Exception {
        GalleryMediaFiles.device();
        String name = "Empty" + System.nanoTime();
        // The album itself holds a photo; only the empty list handed to showPreviewInGroup decides
        // the outcome.
        GalleryMediaFiles.writePicture("DCIM/" + name, "one.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        GroupEntity group = GalleryMediaFiles.findAlbum(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", group);
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();

        activity.showPreviewInGroup(new ArrayList<>(), group);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.previewLayout.getVisibility());
    }

    /**
     * After the app's start (the browser's skin in force, which the gallery screens read as ThemeColors): the
     * album preview's collage button offers the collage choice, whose grid row opens the collage picker; back
     * closes the preview.
     */
    @Test
    public void previewUnderTheBrowserSkinOpensTheCollagePickerFromItsCollageButton() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        AlbumImageActivity album = previewOfANewPhoto("Skin" + System.nanoTime(), "a.jpg");

        album.previewLayout.findViewById(R.id.previewCollage).performClick();
        List<TextView> rows = new ArrayList<>();
        // The collage choice is the latest dialog shown; every TextView in its window is gathered
        // so the row can be found by its label.
        GalleryMediaFiles.collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, rows);
        for (TextView row : rows) {
            // contentEquals compares the characters of the row's CharSequence text, so any styling
            // spans on it do not matter.
            if (album.getString(R.string.gallery_collage_photos).contentEquals(row.getText())) row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CollageSelectActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // handleBackPressed returns true when the preview takes the back press and closes itself.
        assertTrue(album.previewLayout.handleBackPressed());
    }

    /** The preview's star puts the photo into the Favorites album (it stays in its own); a second tap unstars it. */
    @Test
    public void starFavoritesThePhotoAndASecondTapUnstarsIt() throws Exception {
        String name = "Star" + System.nanoTime();
        AlbumImageActivity album = previewOfANewPhoto(name, "a.jpg");
        GroupEntity group = GalleryMediaFiles.findAlbum(name);
        // A GroupEntity built with FAVORITE_ID is used only to query the Favorites album's images.
        GroupEntity favorites = new GroupEntity(GroupEntity.FAVORITE_ID, "Favorites");
        View star = album.previewLayout.findViewById(R.id.previewFavorite);

        star.performClick();
        // The favorite may be written only after further passes, so this polls for up to its limit
        // before asserting.
        GalleryMediaFiles.waitFor(() -> ImageDatabase.getInstance().getGroupImages(favorites, 0).size() == 1);
        assertEquals(1, ImageDatabase.getInstance().getGroupImages(favorites, 0).size());
        // The photo's own album still counts one, so starring copies the photo into Favorites
        // rather than moving it.
        assertEquals(1, ImageDatabase.getInstance().getGroupImages(group, 0).size());
        // Drawn filled (not selected) while starred.
        assertTrue(!star.isSelected());

        // The tap guard is cleared before the second click, which comes right after the first.
        GalleryMediaFiles.clearTapGuard();
        star.performClick();
        GalleryMediaFiles.waitFor(() -> ImageDatabase.getInstance().getGroupImages(favorites, 0).isEmpty());
        assertTrue(ImageDatabase.getInstance().getGroupImages(favorites, 0).isEmpty());
        // After unstarring, the star is drawn as selected again, the reverse of the starred state
        // checked above.
        assertTrue(star.isSelected());
    }
}
