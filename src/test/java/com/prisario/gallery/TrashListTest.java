package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.browser.R;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.database3.HideDbManager;
import app.gallery.adapter.TrashAdapter;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import util.AppContext;

/** G15 recycle bin: the bin lists the trashed items whose file is still on disk. */
@RunWith(RobolectricTestRunner.class)
public class TrashListTest {

    private static ImageEntity trashed(File file) {
        ImageEntity image = new ImageEntity();
        image.setPath(file.getAbsolutePath());
        image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        image.setTrashTime(System.currentTimeMillis());
        return image;
    }

    @Test
    public void binListsTrashedItemsWhoseFileExists() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/bin");
        dir.mkdirs();
        File kept = new File(dir, "kept.jpg");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[512]);
        }
        File gone = new File(dir, "gone.jpg");
        HideDbManager.getInstance().insertImage(trashed(kept));
        HideDbManager.getInstance().insertImage(trashed(gone));
        assertEquals(2, HideDbManager.getInstance().getTrashImages().size());

        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        GalleryRecyclerView list = activity.findViewById(R.id.recycler_view);
        TrashAdapter adapter = (TrashAdapter) list.getAdapter();
        for (int i = 0; i < 100 && adapter.getEntries().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, adapter.getEntries().size());
        assertEquals(kept.getAbsolutePath(), adapter.getEntries().get(0).getPath());
    }
}
