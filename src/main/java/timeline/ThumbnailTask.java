package timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.gallery.entity.ImageEntity;

import app.video.VideoFrameParser;

/**
 * Builds the frame strip shown behind the video cut screen's range bar: frames taken evenly over
 * the video's duration, drawn side by side at the size of the bar. The work runs on a background
 * thread; the listener hears back on the main thread.
 */
public class ThumbnailTask {

    public interface ThumbnailListener {
        /** position: index of the last frame drawn into bitmap. */
        void onBitmapLoaded(int position, ImageEntity info, Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoFrameParser parser = new VideoFrameParser();
    private ThumbnailListener listener;
    private volatile boolean released;

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /** Waits until the view is laid out, then builds a strip of its size. */
    public void load(final View view, final ImageEntity entity) {
        view.post(() -> start(view.getWidth(), view.getHeight(), entity));
    }

    private void start(final int width, final int height, final ImageEntity entity) {
        if (released || width <= 0 || height <= 0) {
            return;
        }
        new Thread(() -> buildStrip(width, height, entity)).start();
    }

    private void buildStrip(int width, int height, ImageEntity entity) {
        // Square-ish cells: as many frames as fit at the bar's height, at least one.
        int count = Math.max(1, width / height);
        int cellWidth = width / count;
        Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        int drawn = -1;
        long duration = entity.getDuration();
        for (int i = 0; i < count && !released; i++) {
            int time = (int) (duration * i / count);
            Bitmap frame = parser.getScaledFrameAt(entity, time, cellWidth, height);
            if (frame != null) {
                canvas.drawBitmap(frame, null, new Rect(i * cellWidth, 0, (i + 1) * cellWidth, height), null);
                frame.recycle();
                drawn = i;
            }
        }
        parser.release();
        if (released || drawn < 0) {
            return;
        }
        final int position = drawn;
        handler.post(() -> {
            if (!released && listener != null) {
                listener.onBitmapLoaded(position, entity, strip);
            }
        });
    }

    /** Stops the work; nothing is reported afterwards. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
