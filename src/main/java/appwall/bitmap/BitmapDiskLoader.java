/*
 * Decodes image files off the calling thread and fans each result out to every callback waiting on
 * the same url and path. A request for a pair already in flight joins the existing DiskLoadTask
 * instead of starting a second decode. Each task runs on the IO pool, leaves the shared task list,
 * and then posts its result to MainThreadExecutor. There the callbacks are notified and a decoded
 * bitmap is stored in BitmapMemoryCache.
 */
package appwall.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import appwall.util.DebugFlags;

import util.MainThreadExecutor;
import util.StringUtils;

import app.concurrent.ThreadPools;

public class BitmapDiskLoader {

    /**
     * In-flight tasks, guarded by the list's own monitor; a task stays here from scheduling until
     * its decode finishes.
     */
    private static final List<DiskLoadTask> tasks = new ArrayList<>();

    /**
     * Linear scan that must match both path and url; returns null when no task for that pair is
     * queued or running.
     */
    private static DiskLoadTask findTask(String url, String path) {

        synchronized (tasks) {
            for (DiskLoadTask task : tasks) {
                if (StringUtils.isEqual(path, task.path) &&
                        StringUtils.isEqual(url, task.url)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * A null callback still schedules the decode, which then only fills the memory cache.
     */
    public static void load(BitmapCallback callback, String url, String path) {
        DiskLoadTask task = findTask(url, path);
        if (task == null) {
            task = new DiskLoadTask(url, path);
            if (callback != null) {
                task.addCallback(callback);
            }
            synchronized (tasks) {
                tasks.add(task);
            }
            // Removal happens in run before the result is posted, so a later request starts a new
            // task instead of joining one whose callbacks were already notified.
            ThreadPools.getIoExecutor().execute(task);
        } else if (callback != null) {
            task.addCallback(callback);
        }
    }

    /**
     * Same join-or-start logic as load, but adds a whole list; GiftIconLoader calls it once a
     * fetched file is in place. The elements are copied into the task, so the caller's list is not
     * kept.
     */
    public static void loadAll(List<BitmapCallback> callbacks, String url, String path) {
        DiskLoadTask task = findTask(url, path);
        if (task == null) {
            task = new DiskLoadTask(url, path);
            task.addCallbacks(callbacks);
            synchronized (tasks) {
                tasks.add(task);
            }
            ThreadPools.getIoExecutor().execute(task);
        } else {
            task.addCallbacks(callbacks);
        }
    }

    /**
     * One decode for a url and path pair. Its callback list has its own lock because other threads
     * add callbacks while the result is being delivered.
     */
    private static class DiskLoadTask implements Runnable {
        private final String url;
        private final String path;
        private final List<BitmapCallback> callbacks;

        public DiskLoadTask(String url, String path) {
            this.url = url;
            this.path = path;
            this.callbacks = new ArrayList<>();
        }

        public void addCallback(BitmapCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        public void addCallbacks(List<BitmapCallback> callbacks) {
            synchronized (this.callbacks) {
                this.callbacks.addAll(callbacks);
            }
        }

        /**
         * Snapshots and clears the callbacks under the lock, then notifies them outside it, so
         * each waiting callback is told once and none runs while the lock is held.
         */
        private void notifyFailed() {
            List<BitmapCallback> copies;
            synchronized (callbacks) {
                copies = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (BitmapCallback callback : copies) {
                callback.onLoadFailed(url);
            }
        }

        /**
         * Same snapshot-and-clear pattern as notifyFailed; the bitmap is cached even when no
         * callback was waiting.
         */
        private void notifySuccess(Bitmap bitmap) {
            List<BitmapCallback> copies;
            synchronized (callbacks) {
                copies = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (BitmapCallback callback : copies) {
                callback.onLoaded(url, bitmap);
            }
            BitmapMemoryCache.put(url, bitmap);
        }

        @Override
        public void run() {
            // Decoding runs on the executor thread; only notification is posted to
            // MainThreadExecutor.
            Bitmap bitmap = decodeFile(url, path);
            removeTask(this);
            // notify all
            if (bitmap != null) {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifySuccess(bitmap);
                    }
                });
            } else {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailed();
                    }
                });
            }
        }
    }

    /**
     * Synchronous decode, also used by AppWallBitmapLoader.load. url only picks the pixel format
     * and must be non-null. For example, "icon.jpg" decodes as RGB_565 at 2 bytes per pixel, while
     * "icon.png" or "icon.JPG" decode as ARGB_8888 at 4, so a 100x100 JPEG takes 20,000 bytes
     * instead of 40,000. Any exception or OutOfMemoryError yields null; an OutOfMemoryError also
     * requests garbage collection.
     */
    public static Bitmap decodeFile(String url, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false; // 取消抖动
        options.inPreferredConfig = url.endsWith(".jpg") ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        options.inMutable = false;

        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            if (DebugFlags.isEnabled()) {
                Log.e("AppWallDiskLoader", e.getMessage());
            }
        } catch (OutOfMemoryError e) {
            if (DebugFlags.isEnabled()) {
                Log.e("AppWallDiskLoader", e.getMessage());
            }
            System.gc();
        }
        return null;
    }

    private static void removeTask(DiskLoadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }
}
