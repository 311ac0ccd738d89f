/*
 * Extracts video frames on a priority thread pool and hands each result to one listener on the
 * main thread. requestFrame queues a task carrying a priority and a time in milliseconds. The task
 * asks the shared FrameParser for the bitmap, and dispatchFrame reposts the result to the main
 * looper when it runs on another thread. The stopped flag is checked before queuing, before
 * extraction and before delivery.
 */
package app.videoplay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;

import app.concurrent.ThreadPools;

import app.priority.PriorityRunnable;
import app.priority.PriorityThreadPool;

public class FrameLoader {

    private final PriorityThreadPool executor = new PriorityThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FrameParser frameParser = new FrameParser();
    private FrameListener editor;
    private boolean stopped;

    /**
     * Delivers only on the main thread, and the frame may be null if extraction failed; the repost
     * re-enters this method, which then checks stopped and the listener at delivery time.
     */
    private void dispatchFrame(int priority, MediaItem item, Bitmap frame) {
        if (ThreadPools.isMainThread()) {
            if (!stopped && editor != null) {
                editor.onFrame(priority, item, frame);
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLoader.this.dispatchFrame(priority, item, frame);
            }
        });
    }

    private class FrameTask extends PriorityRunnable {
        private MediaItem item;
        private int timeMs;

        public FrameTask(int priority, MediaItem item, int timeMs) {
            super(priority);
            this.item = item;
            this.timeMs = timeMs;
        }

        @Override
        public void onRun() {
            if (stopped) return;
            Bitmap frame = frameParser.getFrame(item, timeMs);
            dispatchFrame(getPriority(), item, frame);
        }

    }

    public void requestFrame(int priority, MediaItem item, int timeMs) {
        if (!stopped) {
            executor.execute(new FrameTask(priority, item, timeMs));
        }
    }

    public void load(int priority, MediaItem item, int timeMs) {
        requestFrame(priority, item, timeMs);
    }

    public void setListener(FrameListener editor) {
        this.editor = editor;
    }

    public interface FrameListener {
        void onFrame(int priority, MediaItem item, Bitmap frame);
    }
}
