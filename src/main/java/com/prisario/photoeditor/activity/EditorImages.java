package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.BaseParams;

import app.bridge.BitmapProvider;
import app.imagesave.BaseSaveTask;
import app.imagesave.BitmapSaveTask;
import app.imagesave.SaveProgressListener;
import app.imagesave.SaveTaskManager;

/**
 * What the editor screens written here share: decoding a photo no larger than needed, and the
 * save step (save task, then the share delegate, else back to the caller).
 */
final class EditorImages {

    private EditorImages() {
    }

    /** Decodes the file, sampled down by powers of two while its larger side exceeds maxSide. */
    static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        return decodeStream(path, options);
    }

    /**
     * Submits the save of the provided bitmap into the params' output folder; the screen then
     * hands over to the share delegate, or, once saved, returns RESULT_OK with the saved path to
     * the screen that opened it.
     */
    static BaseSaveTask save(final Activity activity, BaseParams<?> params, BitmapProvider provider, String format) {
        final BaseSaveTask saveTask = new BitmapSaveTask(provider, params.getOutputDir(), format);
        saveTask.setSaveListener(params.getPhotoSaveListener());
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                // The saved picture's path, under the names the collage reads for its cell's edit (request 66)
                // and for its crops of a cell or a sticker (requests 65 and 97).
                Intent data = new Intent();
                if (!saveTask.getSavedPaths().isEmpty()) {
                    data.putExtra("MOSAIC_PATH", saveTask.getSavedPaths().get(0));
                    data.putExtra("key_crop_path", saveTask.getSavedPaths().get(0));
                }
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        };
        IGoShareDelegate goShareDelegate = params.getGoShareDelegate();
        if (goShareDelegate == null) {
            // Without a share screen the caller gets the result once the picture is written.
            saveTask.setSaveProgressListener(new SaveProgressListener() {
                @Override
                public void onSaveFinished() {
                    done.run();
                }

                @Override
                public void onSaveProgress(int progress) {
                }
            });
        }
        SaveTaskManager.getInstance().submit(saveTask);
        if (goShareDelegate != null) {
            goShareDelegate.goShare(activity, done);
        }
        return saveTask;
    }

    /** Decodes from a stream of the file; null when it cannot be read. */
    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
