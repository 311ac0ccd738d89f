/*
 * Downloads one URL into a file chosen by the SavePathProvider, as a Runnable run on its own
 * executor. run skips the work when the target exists and overwrite is off, otherwise calls fetch
 * up to retryTimes + 1 times, and reports the start and one final code to the TaskListener. fetch
 * streams the body into a sibling .tmp file and renames it to the target only after the whole body
 * arrived, so a partial download never takes the target's name. cancel and getProgress work from
 * other threads through volatile fields.
 */
package downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * One file download over HTTP: the URL, where to save it, whether an existing file may be
 * replaced, how often to retry and who hears about it. The body goes to a ".tmp" file that is
 * renamed when complete.
 */
public class DownloadRequest implements Runnable {
    private String url;
    private boolean overwrite;
    private SavePathProvider pathProvider;
    private int retryTimes;
    private TaskListener listener;
    private Executor executor;
    /**
     * Set by cancel from another thread; run stops retrying and fetch stops copying at the next
     * buffer.
     */
    private volatile boolean cancelled;
    /**
     * Percent from 0 to 100, written by the worker and read by getProgress.
     */
    private volatile float progress;

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    public DownloadRequest setPathProvider(SavePathProvider pathProvider) {
        this.pathProvider = pathProvider;
        return this;
    }

    public DownloadRequest setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public DownloadRequest setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public String getUrl() {
        return url;
    }

    Executor getExecutor() {
        return executor;
    }

    void cancel() {
        cancelled = true;
    }

    /** Percent of the body received, 0..100. */
    float getProgress() {
        return progress;
    }

    @Override
    public void run() {
        File target = new File(pathProvider.getSavePath(url));
        if (target.exists() && !overwrite) {
            // An existing file counts as done: code 0 without any request, and no start is
            // reported.
            listener.onTaskFinished(url, 0);
            return;
        }
        listener.onTaskStarted(url);
        // Final code: 0 done, 1 network failure, 2 storage failure, 3 cancelled; only 1 leads to
        // another attempt, so retryTimes 2 allows three tries.
        int status = 1;
        for (int attempt = 0; attempt <= retryTimes && !cancelled; attempt++) {
            status = fetch(target);
            if (status != 1) {
                break;
            }
        }
        // Cancellation overrides whatever the last attempt returned.
        listener.onTaskFinished(url, cancelled ? 3 : status);
    }

    private int fetch(File target) {
        HttpURLConnection connection = null;
        File temp = new File(target.getPath() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, 206 included, counts as a network failure and may be
            // retried.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            // -1 when the server sends no length; then no progress is reported and progress stays
            // 0 until the file is complete.
            long total = connection.getContentLengthLong();
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return 2;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) {
                        return 3;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // e.g. 4096 of 16384 bytes gives 25.
                        progress = done * 100f / total;
                        listener.onTaskProgress(url, done, total);
                    }
                }
            }
            if (target.exists() && overwrite) {
                // An existing target is deleted first so that renameTo does not have to replace
                // it.
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return 2;
            }
            progress = 100f;
            return 0;
        } catch (IOException e) {
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Removes the partial .tmp file after a failure or cancel; after a successful rename
            // nothing is left under that name.
            temp.delete();
        }
    }
}
