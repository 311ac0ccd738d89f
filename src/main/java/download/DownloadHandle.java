/*
 * Runs one download for a DownloadItem and keeps that item, its database row and the registered
 * callbacks in step. start marks the item WAITING, saves it and submits the handle to the
 * controller's pool; run opens the HTTP call, retrying and resuming from the bytes already on
 * disk, copies the body in writeBody and ends in finish or ERROR. pause, restart and remove cancel
 * the future and the OkHttp call and set PAUSE under the handle's lock, which run checks before
 * LOADING and writeBody after each read. Each state change reaches the callbacks through post on
 * the main thread.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import net.AppContextHolder;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: fetches the URL with OkHttp into folder/fileName, resuming with a Range request
 * after a pause, keeps its DownloadItem up to date in DownloadDatabase and reports to the
 * registered callbacks on the main thread.
 */
public class DownloadHandle implements Runnable {

    /**
     * One handler on the main looper shared by all handles; every callback is delivered through
     * it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The live item: callbacks receive this same object, so they see fields that the worker thread
     * may still be changing.
     */
    public final DownloadItem progress;
    private final FileRequest<?> request;
    private final List<DownloadCallback> callbacks = new ArrayList<>();
    /**
     * Set by start and read by pause on other threads, hence volatile; cancelling it interrupts
     * the worker.
     */
    private volatile Future<?> future;
    /**
     * The OkHttp call of the current attempt, replaced on each retry; pause cancels whichever is
     * current so a blocked read fails at once.
     */
    private volatile Call call;

    DownloadHandle(DownloadItem progress, FileRequest<?> request) {
        this.progress = progress;
        this.request = request;
    }

    public DownloadHandle setFileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadHandle setFolder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadHandle setExtra(Serializable extra) {
        progress.extra = extra;
        return this;
    }

    public DownloadHandle register(DownloadCallback callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
        return this;
    }

    /** Replaces the callbacks registered under the same tag by this one. */
    public DownloadHandle setCallback(DownloadCallback callback) {
        synchronized (callbacks) {
            // Walks backwards so removing by index does not skip the next element; a callback with
            // a null tag is never matched and stays registered.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                Object tag = callbacks.get(i).tag;
                if (tag != null && tag.equals(callback.tag)) {
                    callbacks.remove(i);
                }
            }
        }
        return register(callback);
    }

    public void unRegister(DownloadCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public DownloadHandle save() {
        // filePath is derived once from folder and fileName and then kept, so setFolder or
        // setFileName after the first save do not move the target file.
        if (progress.filePath == null && progress.folder != null && progress.fileName != null) {
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
        }
        DownloadDatabase.getInstance().replace(progress);
        return this;
    }

    public void start() {
        // Only NONE, PAUSE and ERROR may start; a queued, running or finished task is left alone,
        // and restart resets the status to NONE to get past this.
        if (progress.status == DownloadItem.WAITING || progress.status == DownloadItem.LOADING
                || progress.status == DownloadItem.FINISH) {
            return;
        }
        progress.status = DownloadItem.WAITING;
        save();
        // Submitted only after the WAITING row is saved; the returned future is what pause
        // cancels.
        future = DownloadController.getInstance().getExecutor().submit(this);
    }

    public void resume() {
        start();
    }

    public void pause() {
        Future<?> f = future;
        if (f != null) {
            // cancel(true) drops a queued run or interrupts a running one; cancelling the call
            // breaks a blocking read inside OkHttp.
            f.cancel(true);
        }
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        // Locked together with run's check so a pause cannot slip between run reading the status
        // and setting LOADING; only WAITING or LOADING become PAUSE, so pausing a finished or
        // failed task changes nothing.
        synchronized (this) {
            if (progress.status == DownloadItem.WAITING || progress.status == DownloadItem.LOADING) {
                progress.status = DownloadItem.PAUSE;
                progress.speed = 0;
                DownloadDatabase.getInstance().replace(progress);
                post(CallbackKind.PROGRESS, null);
            }
        }
    }

    public void restart() {
        pause();
        // pause comes first so the worker stops writing before the partial file is deleted and the
        // counters reset.
        if (progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        progress.currentSize = 0;
        progress.fraction = 0;
        // NONE rather than PAUSE or FINISH, so start below queues the download afresh.
        progress.status = DownloadItem.NONE;
        progress.exception = null;
        start();
    }

    public void remove(boolean deleteFile) {
        pause();
        if (deleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        // The row and the controller's map entry go together, so a later request with the same tag
        // builds a new handle; REMOVE is posted after both.
        DownloadDatabase.getInstance().delete(progress);
        DownloadController.getInstance().removeTask(progress.tag);
        post(CallbackKind.REMOVE, null);
    }

    @Override
    public void run() {
        // save fills filePath if it is still unset, so the File below has a path.
        save();
        File file = new File(progress.filePath);
        // Bytes already on disk decide the resume point: 1000 bytes saved with totalSize 1000
        // finishes at once without a request, while 400 of 1000 resumes from byte 400.
        long start = file.exists() ? file.length() : 0;
        if (start > 0 && progress.totalSize > 0 && start >= progress.totalSize) {
            finish(file);
            return;
        }
        // If pause ran while the task waited in the queue, the status is already PAUSE and the
        // task ends here without a request.
        synchronized (this) {
            if (progress.status == DownloadItem.PAUSE) {
                return;
            }
            progress.status = DownloadItem.LOADING;
        }
        post(CallbackKind.START, null);
        Request.Builder builder = new Request.Builder().url(progress.url);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (start > 0) {
            // Asks for the rest of the file, e.g. bytes=400- after 400 saved bytes.
            builder.header("Range", "bytes=" + start + "-");
        }
        // A retry count of 2 gives three attempts; each attempt is skipped once pause has set
        // PAUSE.
        int attempts = AppContextHolder.getInstance().getRetryCount() + 1;
        for (int attempt = 0; attempt < attempts; attempt++) {
            if (progress.status == DownloadItem.PAUSE) {
                return;
            }
            if (attempt > 0) {
                // A failed attempt may have appended bytes, so the resume point is reread from the
                // file each time; an empty file drops the Range header and fetches from the start.
                start = file.length();
                if (start > 0) {
                    builder.header("Range", "bytes=" + start + "-");
                } else {
                    builder.removeHeader("Range");
                }
            }
            try {
                call = AppContextHolder.getInstance().getHttpClient().newCall(builder.build());
                Response response = call.execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Appends only when the server answered the range with 206 Partial Content; a
                    // 200 carries the whole body, so the file is rewritten from byte 0 and
                    // currentSize restarts at 0.
                    boolean append = start > 0 && response.code() == 206;
                    ResponseBody body = response.body();
                    long length = body.contentLength();
                    progress.currentSize = append ? start : 0;
                    // Content-Length counts only the bytes sent, so the total adds the resume
                    // point: 400 on disk plus a 600-byte partial body gives 1000. An unknown
                    // length keeps totalSize at -1 and writeBody then leaves fraction unchanged.
                    progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    writeBody(body.byteStream(), file, append);
                } finally {
                    // Closing the response in finally releases the connection on every path,
                    // including a non-2xx code or a failed write.
                    response.close();
                }
                finish(file);
                return;
            } catch (Exception e) {
                // A paused or interrupted task returns quietly without ERROR, since pause has
                // already stored and reported PAUSE; other failures are kept in exception and the
                // next attempt runs.
                if (progress.status == DownloadItem.PAUSE || Thread.currentThread().isInterrupted()) {
                    return;
                }
                progress.exception = e;
            }
        }
        // Reached only after every attempt failed; exception holds the last failure for the
        // callbacks.
        progress.status = DownloadItem.ERROR;
        progress.speed = 0;
        DownloadDatabase.getInstance().replace(progress);
        post(CallbackKind.ERROR, null);
    }

    private void writeBody(InputStream in, File file, boolean append) throws IOException {
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            long lastTime = SystemClock.elapsedRealtime();
            long lastSize = progress.currentSize;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after every read so a pause stops the copy within one buffer; run
                // catches this IOException, sees PAUSE and returns.
                if (progress.status == DownloadItem.PAUSE) {
                    throw new IOException("paused");
                }
                out.write(buffer, 0, read);
                progress.currentSize += read;
                if (progress.totalSize > 0) {
                    progress.fraction = progress.currentSize * 1f / progress.totalSize;
                }
                long now = SystemClock.elapsedRealtime();
                // Progress is posted at most once per 300 ms, and speed is bytes per second over
                // that window: 150000 bytes in 300 ms gives 500000.
                if (now - lastTime >= 300) {
                    progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                    lastTime = now;
                    lastSize = progress.currentSize;
                    post(CallbackKind.PROGRESS, null);
                }
            }
        } finally {
            // Both streams are closed whether the copy ends, pauses or fails.
            out.close();
            in.close();
        }
    }

    private void finish(File file) {
        // Sizes come from the file actually on disk, so the stored total matches what was written
        // even when the server sent no length.
        progress.currentSize = file.length();
        progress.totalSize = file.length();
        progress.fraction = 1f;
        progress.speed = 0;
        progress.status = DownloadItem.FINISH;
        DownloadDatabase.getInstance().replace(progress);
        post(CallbackKind.FINISH, file);
    }

    private enum CallbackKind {START, PROGRESS, ERROR, FINISH, REMOVE}

    private void post(final CallbackKind kind, final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadCallback> list;
                synchronized (callbacks) {
                    // A snapshot, so a callback may register or unregister while being called
                    // without disturbing this dispatch.
                    list = new ArrayList<>(callbacks);
                }
                for (DownloadCallback callback : list) {
                    switch (kind) {
                        case START:
                            callback.onStart(progress);
                            break;
                        case PROGRESS:
                            callback.onProgress(progress);
                            break;
                        case ERROR:
                            callback.onError(progress);
                            break;
                        case FINISH:
                            callback.onFinish(file, progress);
                            break;
                        case REMOVE:
                            callback.onRemove(progress);
                            break;
                    }
                }
            }
        });
    }
}
