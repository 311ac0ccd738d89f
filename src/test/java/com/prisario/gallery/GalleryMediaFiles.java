package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.ImageDatabase;
import util.AppContext;

/** Photos written into the device storage and the gallery's database, as the media scan stores them. */
final class GalleryMediaFiles {

    private GalleryMediaFiles() {
    }

    /** Writes the files into DCIM/name and returns the album the gallery lists for them. */
    static GroupEntity writeAlbum(String name, String... fileNames) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        album.mkdirs();
        for (String fileName : fileNames) {
            File file = new File(album, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1024]);
            }
            ImageEntity image = new ImageEntity();
            image.setPath(file.getAbsolutePath());
            image.setSize(file.length());
            image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            image.setBucketId(ImageDatabase.bucketId(album.getAbsolutePath()));
            image.setBucketName(name);
            ImageDatabase.getInstance().saveImage(image);
        }
        ImageDatabase.getInstance().syncAlbums(ImageDatabase.getInstance().queryAlbums(0));
        return findAlbum(name);
    }

    static GroupEntity findAlbum(String name) {
        for (GroupEntity group : ImageDatabase.getInstance().queryAlbums(0)) {
            if (name.equals(group.getBucketName())) return group;
        }
        return null;
    }

    /** Runs the main looper (and lets the background loads finish) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
        }
    }
}
