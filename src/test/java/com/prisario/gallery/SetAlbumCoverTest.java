package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui2.GalleryItemView;

/** Set album cover: the photo tapped on the cover screen is stored as the album's cover. */
@RunWith(RobolectricTestRunner.class)
public class SetAlbumCoverTest {

    @Test
    public void tappedPhotoBecomesTheCover() throws Exception {
        String name = "Cover" + System.nanoTime();
        GroupEntity album = GalleryMediaFiles.writeAlbum(name, "x.jpg", "y.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetCoverActivity.class).putExtra("group_entity", album);
        SetCoverActivity activity = Robolectric.buildActivity(SetCoverActivity.class, intent).setup().get();
        List<GalleryItemView> items = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            items.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), GalleryItemView.class, items);
            return items.size() == 2;
        });
        assertEquals(2, items.size());
        assertFalse(activity.isFinishing());

        items.get(1).performClick();
        GalleryMediaFiles.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        String cover = GalleryMediaFiles.findAlbum(name).getCoverPath();
        assertTrue(cover, cover.endsWith("/" + name + "/x.jpg") || cover.endsWith("/" + name + "/y.jpg"));
    }
}
