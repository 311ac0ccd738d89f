package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prisario.gallery.activity.PickPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui2.GalleryItemView;

/** Pick a photo for another app: the tapped photo goes back to the caller with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    @Test
    public void tappedPhotoIsReturnedToTheCaller() throws Exception {
        String name = "Pick" + System.nanoTime();
        GalleryMediaFiles.writeAlbum(name, "p.jpg");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        PickPhotoActivity activity = Robolectric.buildActivity(PickPhotoActivity.class, intent).setup().get();
        List<GalleryItemView> items = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            items.clear();
            GalleryMediaFiles.collect(activity.getWindow().getDecorView(), GalleryItemView.class, items);
            return !items.isEmpty();
        });
        GalleryItemView item = items.get(0);
        // The screen then closes through AndroidUtil.end, whose native library is not in the
        // sources (see README): the result is set before that call.
        try {
            item.performClick();
        } catch (UnsatisfiedLinkError expected) {
            // the app's native guard
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String picked = shadowOf(activity).getResultIntent().getData().getPath();
        assertTrue(picked, picked.endsWith(".jpg"));
    }
}
