/*
 * Keeps one process-wide registry of running keys and listeners, where a key is a URL or a group
 * name. A download call registers its listener under the key and claims the key. It then copies on
 * the net executor pool and posts start, progress and finish to the main thread. A second call for
 * a running key only adds its listener, so that listener hears the download already under way.
 * Files are written through a temporary file, so a target appears only after its copy ends without
 * an exception, which the state methods rely on. Per-key listeners are dropped when their download
 * finishes; global listeners stay until removed or cleared.
 */
package resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.concurrent.ThreadPools;
import downloader.DownloadListener;
import util.ToastUtils;

/**
 * Downloads the material shop's files: single resources (a font, frame, template...) by URL, and
 * groups (stickers, backgrounds) as lists of URLs into a folder named after the group. States:
 * 0 not downloaded, 1 downloading, 2 partly downloaded, 3 downloaded. Finish codes: 0 done,
 * 1 network failure, 2 storage failure. Listeners are called on the main thread.
 */
public class DownloadHelper {
    /**
     * Bound to the main looper at class load, so downloads started from any thread report on the
     * main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keys of downloads in progress, guarded by the class lock; a key present here is reported as
     * state 1.
     */
    private static final Set<String> running = new HashSet<>();
    /**
     * Listeners per key; a key's list is removed from the map when that key's download finishes.
     */
    private static final Map<String, List<DownloadListener>> listeners = new HashMap<>();
    /**
     * Listeners told about every key, after that key's own listeners.
     */
    private static final List<DownloadListener> globalListeners = new ArrayList<>();

    /** The file name a URL is stored under in a group folder. */
    /** Told once a downloaded archive is unpacked (on the unpacking thread). */
    public interface Callback {
        void onSuccess();
    }

    /** The archive of url, downloaded next to its unpack folder dir. */
    private static String archivePath(String url, String dir) {
        // For example, url .../abc.zip?v=3 with dir /data/fonts/abc gives /data/fonts/abc.zip; if
        // dir has no parent, the result is the bare file name.
        return new File(new File(dir).getParentFile(), getFileName(url)).getPath();
    }

    /** Unpacks the downloaded archive of url into dir in the background, then tells the callback. */
    public static void prepare(String url, String dir, final Callback callback) {
        // Only unpacks; the archive must already have been downloaded to the path derived from url
        // and dir.
        files.UnzipHelper.unzip(archivePath(url, dir), dir, new files.UnzipHelper.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    public static void prepareQuietly(String url, String dir) {
        files.UnzipHelper.unzipQuietly(archivePath(url, dir), dir);
    }

    /** Whether the archive of url is unpacked into dir. */
    public static boolean isPrepared(String url, String dir) {
        return files.UnzipHelper.isUnzipped(archivePath(url, dir), dir);
    }

    public static String getFileName(String url) {
        // Keeps the text after the last '/' and cuts any query, so .../s/a.png?v=2 gives a.png;
        // with no '/', lastIndexOf is -1 and the whole url is kept.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    /**
     * A running key wins over the file check; otherwise the result is only 0 or 3, never 2, since
     * the file is created by the final rename in fetch.
     */
    public static synchronized int getState(String url, String savePath) {
        if (running.contains(url)) {
            return 1;
        }
        return new File(savePath).exists() ? 3 : 0;
    }

    public static int getStatus(String url, String savePath) {
        return getState(url, savePath);
    }

    public static int getFileState(String url, String localPath) {
        return getState(url, localPath);
    }

    /**
     * For example, three urls with one file present give 2 and with all three give 3; an empty
     * list gives 0, as found stays 0. Files are matched by getFileName inside dir, the same names
     * the group download writes.
     */
    public static synchronized int getState(String groupName, String dir, List<String> urls) {
        if (running.contains(groupName)) {
            return 1;
        }
        int found = 0;
        for (String url : urls) {
            if (new File(dir, getFileName(url)).exists()) {
                found++;
            }
        }
        if (found == 0) {
            return 0;
        }
        return found == urls.size() ? 3 : 2;
    }

    public static int getGroupState(String groupName, String dir, List<String> urls) {
        return getState(groupName, dir, urls);
    }

    public static synchronized void addListener(String key, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        // A listener already in the key's list is not added twice (compared by equals).
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void addGroupListener(String groupName, DownloadListener listener) {
        addListener(groupName, listener);
    }

    /** A listener told about every download. */
    public static synchronized void addGlobalListener(DownloadListener listener) {
        if (!globalListeners.contains(listener)) {
            globalListeners.add(listener);
        }
    }

    /** Stops telling the listener about any download. */
    public static synchronized void removeListener(DownloadListener listener) {
        // Empty per-key lists left behind stay in the map until their key finishes or
        // clearListeners runs.
        globalListeners.remove(listener);
        for (List<DownloadListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public static synchronized void clearListeners() {
        // Also drops the listeners of downloads still running, which then finish with no listener
        // told.
        globalListeners.clear();
        listeners.clear();
    }

    private static synchronized List<DownloadListener> listenersOf(String key) {
        List<DownloadListener> list = listeners.get(key);
        // A fresh copy made under the lock, the key's own listeners first and then global ones, so
        // callbacks may add or remove listeners while the copy is iterated. A listener that is
        // both global and per-key appears twice.
        List<DownloadListener> result = list == null ? new ArrayList<>() : new ArrayList<>(list);
        result.addAll(globalListeners);
        return result;
    }

    private static synchronized boolean begin(String key) {
        // Set.add returns false when the key is already running, so only the first caller starts a
        // worker.
        return running.add(key);
    }

    private static void notifyStart(final String key) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listenersOf(key)) {
                    // Each listener is called through all three start methods.
                    l.onDownloadStart(key);
                    l.onDownloadStarted(key);
                    l.onStart(key);
                }
            }
        });
    }

    private static void notifyProgress(final String key, final long current, final long total) {
        // One main-thread post per call: a single download posts once per buffer read, a group
        // download once per file.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listenersOf(key)) {
                    l.onDownloadProgress(key, current, total);
                    l.onProgress(key, current, total);
                }
            }
        });
    }

    private static void finish(final String key, final int status) {
        synchronized (DownloadHelper.class) {
            // Cleared before the post, so getState already reports the file state while the finish
            // callbacks are still queued.
            running.remove(key);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken before the key's list is removed, so this download's
                // listeners are still told; a later download of the same key needs its listeners
                // added again.
                List<DownloadListener> list = listenersOf(key);
                synchronized (DownloadHelper.class) {
                    listeners.remove(key);
                }
                {
                    for (DownloadListener l : list) {
                        // Every listener gets all six finish methods with the same status.
                        l.onDownloadFinish(key, status);
                        l.onDownloadEnd(key, status);
                        l.onDownloadStateChanged(key, status);
                        l.onStateChanged(key, status);
                        l.onComplete(key, status);
                        l.onFinish(key, status);
                    }
                }
            }
        });
    }

    /** Copies url to target through a ".tmp" file; returns 0, 1 (network) or 2 (storage). */
    private static int fetch(String url, File target, ProgressSink sink) {
        HttpURLConnection connection = null;
        // Copying into target.tmp and renaming at the end keeps a half-written file from ever
        // sitting at target; the finally delete clears a leftover temp and does nothing after a
        // successful rename.
        File temp = new File(target.getPath() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; a timeout throws IOException and is reported as
            // 1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns 1 before anything is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            // Is -1 when the server sends no length, and is passed on unchanged as total.
            long total = connection.getContentLength();
            File parent = target.getParentFile();
            // A missing parent folder is created; failing to create it returns 2.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return 2;
            }
            try (InputStream in = connection.getInputStream()) {
                OutputStream out;
                try {
                    out = new FileOutputStream(temp);
                } catch (IOException e) {
                    // Failing to open the temp file returns 2; an IOException while writing later
                    // reaches the outer catch and returns 1.
                    return 2;
                }
                try {
                    byte[] buffer = new byte[16384];
                    long done = 0;
                    int n;
                    // Each read gives at most 16384 bytes and done is cumulative, so a 40000-byte
                    // body read in full buffers reports 16384, 32768, then 40000.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        sink.onBytes(n, done, total);
                    }
                } finally {
                    out.close();
                }
            }
            // A failed rename is reported as a storage failure.
            return temp.renameTo(target) ? 0 : 2;
        } catch (IOException e) {
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            temp.delete();
        }
    }

    /**
     * Per-chunk callback from fetch; the single download forwards it as progress, and the group
     * download passes one that does nothing.
     */
    private interface ProgressSink {
        void onBytes(int read, long done, long total);
    }

    /** Downloads one resource to savePath; the listener is keyed by the URL, which DownloadTracker keeps as started. */
    public static void download(final String url, final String savePath, boolean notify, DownloadListener listener) {
        // Runs on every call, including one for a URL that is already downloading.
        download.DownloadTracker.getInstance().track(url);
        if (listener != null) {
            addListener(url, listener);
        }
        // For a URL already running, the listener just added stays and will hear that download's
        // progress and finish.
        if (!begin(url)) {
            return;
        }
        notifyStart(url);
        // fetch runs on the net pool, and finish then reports whatever status it returned.
        ThreadPools.getNetExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int status = fetch(url, new File(savePath), new ProgressSink() {
                    @Override
                    public void onBytes(int read, long done, long total) {
                        notifyProgress(url, done, total);
                    }
                });
                finish(url, status);
            }
        });
    }

    /** One resource reported to a shop screen's listener (progress, then onEnd with the finish code). */
    public static void download(String url, String savePath, boolean notify, final app.download4.DownloadListener listener) {
        // Adapts the shop screen listener: progress passes through, and on finish onStart is
        // called only for status 0, just before onEnd; the real start notification is not
        // forwarded.
        download(url, savePath, notify, new DownloadListener() {
            @Override
            public void onDownloadProgress(String key, long current, long total) {
                listener.onProgress(key, current, total);
            }

            @Override
            public void onDownloadFinish(String key, int status) {
                if (status == 0) {
                    listener.onStart(key);
                }
                listener.onEnd(key, status);
            }
        });
    }

    public static void start(String url, String savePath, boolean notify, DownloadListener listener) {
        download(url, savePath, notify, listener);
    }

    /**
     * Downloads the files of a group not yet in dir; the listener is keyed by the group name and
     * progress counts files.
     */
    public static void download(final String groupName, final List<String> urls, final String dir, DownloadListener listener) {
        // Registered before the running check, as for single downloads, so a caller for a running
        // group joins it.
        if (listener != null) {
            addListener(groupName, listener);
        }
        if (!begin(groupName)) {
            return;
        }
        notifyStart(groupName);
        ThreadPools.getNetExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                // Stops after the first failed file, and files fetched before it stay in dir, so a
                // retry skips them. For example, four urls with the second failing report progress
                // 1/4 and 2/4, then finish with that code.
                for (int i = 0; i < urls.size() && status == 0; i++) {
                    String url = urls.get(i);
                    File target = new File(dir, getFileName(url));
                    // An existing file is not fetched again but still counts as done in progress.
                    if (!target.exists()) {
                        status = fetch(url, target, new ProgressSink() {
                            @Override
                            public void onBytes(int read, long done, long total) {
                            }
                        });
                    }
                    // Progress counts files, not bytes, and is sent for the failed file too.
                    notifyProgress(groupName, i + 1, urls.size());
                }
                finish(groupName, status);
            }
        });
    }

    /** Group download reported to a shop screen's listener (progress, then onEnd with the finish code). */
    public static void downloadGroup(final String groupName, List<String> urls, String dir, final app.download4.DownloadListener listener) {
        // Same adapter as the single download: onStart only on success, just before onEnd.
        download(groupName, urls, dir, new DownloadListener() {
            @Override
            public void onDownloadProgress(String key, long current, long total) {
                listener.onProgress(key, current, total);
            }

            @Override
            public void onDownloadFinish(String key, int status) {
                if (status == 0) {
                    listener.onStart(key);
                }
                listener.onEnd(key, status);
            }
        });
    }

    public static void showFailure(Context context) {
        // Each error method below shows this same editor_download_failed toast.
        ToastUtils.showToast(context, com.prisario.browser.R.string.editor_download_failed);
    }

    public static void showError(Context context) {
        showFailure(context);
    }

    public static void handleError(Context context) {
        showFailure(context);
    }

    public static void handleDownloadError(Context context) {
        showFailure(context);
    }

    public static void handleDownloadFailed(Context context) {
        showFailure(context);
    }

    public static void showDownloadError(Context context) {
        showFailure(context);
    }

    public static void showDownloadFailed(Context context) {
        showFailure(context);
    }
}
