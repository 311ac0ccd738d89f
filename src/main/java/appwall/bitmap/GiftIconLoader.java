/*
 * Fetches an absent image through GiftFetcher, then hands it to BitmapDiskLoader for decoding.
 * Like the disk loader, it keeps a shared list of in-flight tasks keyed by url and key, so
 * concurrent requests join one fetch. Each task runs on the network-image executor, leaves the
 * list, and posts success or failure to MainThreadExecutor. On success it also looks up the
 * matching gift through the app wall's GiftDataSource and reports it as changed.
 */
package appwall.bitmap;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import util.MainThreadExecutor;
import util.StringUtils;

import app.concurrent.ThreadPools;
import app.prinolia.GiftDataSource;

import app.gift.select.GiftRequest;

import appwall.download.GiftFetchRequest;
import appwall.download.GiftFetcher;

import app.wall.AppWallManager;

public class GiftIconLoader {
    private static final Executor executor = ThreadPools.getNetImageExecutor();
    /**
     * In-flight fetches. Entries are removed before results are posted, so a request after that
     * point starts a new fetch.
     */
    private static final List<GiftLoadTask> tasks = new ArrayList<>();

    /**
     * Both key and url must match; the same url under another key counts as a separate fetch.
     */
    private static GiftLoadTask findTask(String url, String path) {
        synchronized (tasks) {
            for (GiftLoadTask task : tasks) {
                if (StringUtils.isEqual(path, task.key) && StringUtils.isEqual(url, task.url)) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * key is the resolved local path when called from AppWallBitmapLoader. A null callback still
     * fetches, which is how prefetch gets the file without displaying it.
     */
    public static void load(BitmapCallback callback, String url, String key) {
        GiftLoadTask task = findTask(url, key);
        if (task == null) {
            task = new GiftLoadTask(url, key);
            if (callback != null) {
                task.addCallback(callback);
            }
            synchronized (tasks) {
                tasks.add(task);
            }
            executor.execute(task);
        } else if (callback != null) {
            task.addCallback(callback);
        }
    }

    private static class GiftLoadTask implements Runnable {
        private final String url;
        private final String key;
        private final List<BitmapCallback> callbacks;

        public GiftLoadTask(String url, String key) {
            this.url = url;
            this.key = key;
            this.callbacks = new ArrayList<>();
        }

        public void addCallback(BitmapCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        /**
         * Reports failure to each waiting callback, then drops them so this task no longer holds
         * them.
         */
        private void notifyFailed() {
            for (BitmapCallback callback : callbacks) {
                callback.onLoadFailed(url);
            }
            callbacks.clear();
        }

        /**
         * Success delivers no bitmap here. The same callbacks are passed to a disk decode of the
         * fetched file, which later calls onLoaded or onLoadFailed. After that, the gift whose
         * request matches this url is queried and, when found, announced through the data source's
         * callback.
         */
        private void notifySuccess() {
            BitmapDiskLoader.loadAll(callbacks, url, key);

            GiftDataSource dataSource = AppWallManager.getInstance().getGiftDataSource();
            GiftEntity entity = dataSource.queryGifts(new GiftRequest(url));
            if (entity != null) {
                dataSource.getCallback().notifyGiftChanged(entity);
            }
        }

        @Override
        public void run() {
            // Runs on the network-image executor and reports only whether the fetch succeeded.
            boolean fetched = GiftFetcher.fetch(new GiftFetchRequest(url, key));
            removeTask(this);
            if (fetched) {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifySuccess();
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

    private static void removeTask(GiftLoadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }
}
