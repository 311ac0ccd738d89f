package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the editors' pickers and cell tools lead: other photo sources (the Google Photos app or
 * any image picker, answered with request code 53), and the photo editor for one photo.
 */
public class CollageNavigator {
    public static final int REQUEST_PICK_IMAGE = 53;
    private static final String GOOGLE_PHOTOS = "com.google.android.apps.photos";

    private static void pick(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            if (packageName != null) {
                pick(activity, null);
            }
        }
    }

    /** The Google Photos entry of the bucket list. */
    public static void openCamera(Activity activity) {
        pick(activity, GOOGLE_PHOTOS);
    }

    public static void openGooglePhotos(Activity activity) {
        pick(activity, GOOGLE_PHOTOS);
    }

    public static void startCamera(Activity activity) {
        pick(activity, GOOGLE_PHOTOS);
    }

    /** The "other" entry of the bucket list: any app that picks images. */
    public static void openAlbumPicker(Activity activity) {
        pick(activity, null);
    }

    public static void openOtherSource(Activity activity) {
        pick(activity, null);
    }

    public static void openSystemGallery(Activity activity) {
        pick(activity, null);
    }

    public static void startSystemGallery(Activity activity) {
        pick(activity, null);
    }

    /** Edits one photo in the photo editor. */
    public static void openEditor(Activity activity, String path, int requestCode) {
        ImageEntity image = new ImageEntity();
        image.setPath(path);
        image.setDataPath(path);
        PhotoEditorActivity.launch(activity, requestCode, new EditorParams().setImageEntity(image)
                .setOutputDir(new File(path).getParent()));
    }

    /** Crops the bitmap in the photo editor (its crop function), from a copy in the cache. */
    public static void openCrop(Activity activity, int requestCode, Bitmap bitmap, CropConfig cropConfig) {
        if (bitmap == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), "crop_source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ImageEntity image = new ImageEntity();
        image.setPath(file.getPath());
        image.setDataPath(file.getPath());
        PhotoEditorActivity.launch(activity, requestCode, new EditorParams().setImageEntity(image)
                .setOpenFunctionName("crop").setOutputDir(activity.getCacheDir().getPath()));
    }
}
