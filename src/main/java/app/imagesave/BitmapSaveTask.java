/*
 * Takes one bitmap from the provider on the save thread and writes it out. The output is a direct
 * file on older or legacy storage, or a MediaStore entry otherwise. The path is recorded only when
 * compression succeeds. Then the save listener is told once, and a final progress of 100 is
 * posted, which also fires onSaveFinished on the main thread.
 */
package app.imagesave;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;

import app.bridge.BitmapProvider;
import gallery.media.EventBusHolder;
import gallery.media.ImageSearch;
import util.AppContext;
import util.MainThreadExecutor;

/**
 * Saves the one bitmap an editor renders (collage, edited photo, stitched image...) as a jpg or
 * png file in the output folder.
 */
public class BitmapSaveTask extends BaseSaveTask {
    private final BitmapProvider bitmapProvider;
    private final String folderName;
    private final String format;
    private final Context context;

    public BitmapSaveTask(BitmapProvider bitmapProvider, String folderName, String format) {
        this.bitmapProvider = bitmapProvider;
        this.folderName = folderName;
        this.format = format;
        // The context comes from the app-wide holder, so the task can be built and run without an
        // Activity.
        this.context = AppContext.getInstance().getContext();
    }

    private void notifyProgress(int value) {
        this.progress = value;
        // The listener is copied to a local before posting, so the posted callback uses the
        // listener set at this moment even if another is set later.
        final SaveProgressListener listener = this.saveProgressListener;
        if (listener != null) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSaveProgress(value);
                    if (value == 100) {
                        listener.onSaveFinished();
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        notifyProgress(0);
        Bitmap bitmap = bitmapProvider.getBitmap();
        // A null bitmap or an early cancel skips writing, but the save listener and the final
        // progress still run, so callers always hear the end, with an empty path list.
        if (bitmap != null && !cancelSignal.isCancelled()) {
            PhotoSaveInfo saveInfo = ImageSaveUtil.createSaveInfo(context, bitmap, folderName, format, null);
            OutputTarget target = (Build.VERSION.SDK_INT < 29 || ImageSaveUtil.isLegacyStorage()) ? new FileOutput(saveInfo) : new MediaStoreOutput(saveInfo);
            boolean saved = false;
            OutputStream stream = null;
            try {
                stream = target.openStream();
                if (stream != null) {
                    // jpg and jpeg are written as JPEG, anything else as PNG.
                    boolean jpeg = format.equals(ImageSearch.imageExtensions[0]) || format.equals(ImageSearch.imageExtensions[1]);
                    saved = bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, stream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // finish runs even when openStream or compress throws, and then gets saved=false,
                // as it does when the stream is null.
                target.finish(stream, saved);
            }
            if (saved) {
                savedPaths.add(saveInfo.getFilePath());
            }
            EventBusHolder.getInstance().refresh();
        }
        if (saveListener != null) {
            saveListener.onSaveComplete(savedPaths);
            // Cleared after the call so a second run cannot report to the same listener again.
            saveListener = null;
        }
        // Posted after onSaveComplete, so onSaveFinished reaches the progress listener last.
        notifyProgress(100);
    }
}
