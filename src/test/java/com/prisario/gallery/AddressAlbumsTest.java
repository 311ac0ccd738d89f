package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.data.ImageDatabase;
import app.gallery.adapter.AlbumAdapter;
import util.AppContext;

/** G07 albums by place: a geotagged photo's town is listed as an album and counted in the header. */
@RunWith(RobolectricTestRunner.class)
public class AddressAlbumsTest {

    private static boolean contains(List<GroupEntity> groups, String name) {
        for (GroupEntity group : groups) {
            if (name.equals(group.getBucketName())) return true;
        }
        return false;
    }

    @Test
    public void placesOfPhotosAreListedAndCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        String name = "Harbour" + System.nanoTime();
        String town = "Town" + System.nanoTime();
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        album.mkdirs();
        File file = new File(album, "boat.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ImageEntity image = new ImageEntity();
        image.setPath(file.getAbsolutePath());
        image.setSize(file.length());
        image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        image.setBucketId(ImageDatabase.bucketId(album.getAbsolutePath()));
        image.setBucketName(name);
        image.setAddrCountry("Portugal");
        image.setAddrLocality(town);
        ImageDatabase.getInstance().saveImage(image);
        ImageDatabase.getInstance().syncAlbums(ImageDatabase.getInstance().queryAlbums(0));

        AddressAlbumActivity activity = Robolectric.buildActivity(AddressAlbumActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.folder_all_recycler_view);
        AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
        for (int i = 0; i < 100 && !contains(adapter.getVisibleGroups(), town); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(contains(adapter.getVisibleGroups(), town));
        // the folder album itself is not a place
        assertFalse(contains(adapter.getVisibleGroups(), name));
        int shown = adapter.getVisibleGroups().size();
        String expected = shown > 1 ? activity.getString(R.string.address_count_plural, shown)
                : activity.getString(R.string.address_count_single, shown);
        assertEquals(expected, ((TextView) activity.findViewById(R.id.video_count_view)).getText().toString());
    }
}
