/*
 * Renders a view into an RGB_565 bitmap on the AsyncTask background thread. The outcome goes to an
 * optional ImageCallback on the main thread: onCropped with the bitmap, or onCropFailed when the
 * view was already collected or drawing threw. The view is held through a WeakReference, so a
 * pending task does not keep it reachable.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ResourceLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final WeakReference<View> viewRef;
    private final ImageCallback listener;

    public ResourceLoadTask(@NonNull View view, @Nullable ImageCallback listener) {
        this.viewRef = new WeakReference<>(view);
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (viewRef.get() == null) {
            Log.e("BitmapCropTask", "Error,  View is null");
            return null;
        }
        Bitmap result;
        try {
            result = captureView();
        } catch (Exception e) {
            Log.e("BitmapCropTask", "Error,  Bitmap crop failed:" + e.getMessage());
            result = null;
        }
        return result;
    }

    @NonNull
    private Bitmap captureView() {
        View view = viewRef.get();
        // A view not yet laid out has zero width or height, which makes createBitmap throw;
        // doInBackground catches that and reports a failure.
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }

    @Override
    protected void onPostExecute(@Nullable Bitmap bitmap) {
        if (listener != null) {
            if (bitmap != null) {
                listener.onCropped(bitmap);
            } else {
                listener.onCropFailed();
            }
        }
    }
}
