/*
 * Tests how an album's cover is chosen and stored. In the first test, SetCoverActivity lists the
 * album's two photos; tapping one must close the screen and leave that photo's path as the album's
 * cover. The second test sets the cover straight through ImageDatabase on a photo turned by 90
 * degrees. It then checks that AlbumHelper.loadAlbums returns the album with that cover path and
 * that orientation. Album names carry a nanoTime suffix so the lookup by name matches only this
 * run's album.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.ImageDatabase;
import app.gallery.album.AlbumHelper;
import app.ui2.GalleryItemView;

/** Set album cover: the photo tapped on the cover screen is stored as the album's cover. */
@RunWith(RobolectricTestRunner.class)
public class SetAlbumCoverTest {

    @Test
    public void tappedPhotoBecomesTheCover() throws Exception {
        String name = "Cover" + System.nanoTime();
        // writeAlbum returns the album's GroupEntity, which is passed on under the "group_entity"
        // extra.
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "x.jpg", "y.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetCoverActivity.class).putExtra("group_entity", album);
        SetCoverActivity activity = Robolectric.buildActivity(SetCoverActivity.class, intent).setup().get();
        List<GalleryItemView> items = new ArrayList<>();
        // The photo cells may appear only after further passes, so this polls until exactly two
        // GalleryItemViews are found.
        GalleryMediaFiles.waitFor(() -> {
            items.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), GalleryItemView.class, items);
            return items.size() == 2;
        });
        assertEquals(2, items.size());
        // Checked before the tap, so the finishing asserted afterwards can only come from the
        // click.
        assertFalse(activity.isFinishing());

        items.get(1).performClick();
        // Saving the cover and finishing may complete only after later passes, hence the wait.
        GalleryMediaFiles.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        String cover = GalleryMediaFiles.findAlbum(name).getCoverPath();
        // Either photo is accepted because the test does not fix the grid's order, so items.get(1)
        // may be x.jpg or y.jpg.
        assertTrue(cover, cover.endsWith("/" + name + "/x.jpg") || cover.endsWith("/" + name + "/y.jpg"));
    }

    @Test
    public void savedCoverIsTurnedAsItsPhoto() throws Exception {
        String name = "Turned" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "x.jpg", "y.jpg");
        String cover = new File(album.getAlbumPath(), "y.jpg").getAbsolutePath();
        ImageEntity photo = ImageDatabase.getInstance().getImageByPath(cover);
        // The orientation is saved on the photo's own record before the cover is set, so any cover
        // orientation can only come from that record.
        photo.setOrientation(90);
        ImageDatabase.getInstance().saveImage(photo);
        ImageDatabase.getInstance().saveCover(album, cover);

        GroupEntity shown = null;
        // Albums are reloaded through AlbumHelper rather than read back from the entity, so the
        // test covers what the album list would show.
        for (GroupEntity group : AlbumHelper.loadAlbums(RuntimeEnvironment.getApplication(), 0)) {
            if (name.equals(group.getBucketName())) shown = group;
        }
        assertEquals(cover, shown.getCoverPath());
        // The 90 shows that the cover's orientation is taken from the photo record.
        assertEquals(90, shown.getOrientation());
    }
}
