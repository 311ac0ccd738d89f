package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.GalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GroupAdapter;
import app.gallery.adapter.GroupImageAdapter;

/** G01 gallery home: the photos tab lists the stored photos and the albums tab their album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryHomeTest {

    @Test
    public void homeShowsPhotosAndTheirAlbum() throws Exception {
        String name = "Trip" + System.nanoTime();
        GalleryMediaFiles.writeAlbum(name, "a.jpg", "b.jpg", "c.jpg");

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
            return inAlbum(photos(lists), name).size() == 3 && albums(lists) != null && !albums(lists).getGroups().isEmpty();
        });

        List<String> paths = inAlbum(photos(lists), name);
        assertEquals(3, paths.size());
        assertTrue(paths.get(0).endsWith(".jpg"));
        GroupEntity shown = null;
        for (GroupEntity group : albums(lists).getGroups()) {
            if (name.equals(group.getBucketName())) shown = group;
        }
        assertEquals(3, shown.getCount());
    }

    private static List<ImageEntity> photos(List<RecyclerView> lists) {
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof GroupImageAdapter) return ((GroupImageAdapter) list.getAdapter()).getImageEntities();
        }
        return new ArrayList<>();
    }

    private static List<String> inAlbum(List<ImageEntity> images, String name) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getPath().contains("/" + name + "/")) paths.add(image.getPath());
        }
        return paths;
    }

    private static GroupAdapter albums(List<RecyclerView> lists) {
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof GroupAdapter) return (GroupAdapter) list.getAdapter();
        }
        return null;
    }
}
