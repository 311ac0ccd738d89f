/*
 * Runs at most one download per name at a time on the shared IO pool, streaming each picture into
 * a temporary file that is renamed into place on success. A synchronized set of in-flight names
 * backs both the duplicate check and getState; when a name is not in flight, getState reports done
 * from the final file's presence. Start, progress and finish events are posted to the main thread,
 * sent to each registered listener and then to the per-call listener if it is not registered.
 */
package remote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.concurrent.ThreadPools;
import download.DownloadListener;
import util.FileUtils;
import util.Logger;
import util.MainThreadExecutor;

/**
 * Downloads theme pictures from the theme server into the app's Skins folder. A download is keyed
 * by its name (the picture's address); state 3 means the picture is on the device.
 */
public final class ThemeDownloader {
    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_DONE = 3;

    /**
     * Copy-on-write, so the main-thread loop in post can iterate while listeners are added or
     * removed.
     */
    private static final List<DownloadListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Names being downloaded; every access synchronizes on the set itself.
     */
    private static final Set<String> RUNNING = new HashSet<>();

    private ThemeDownloader() {
    }

    public static void addListener(DownloadListener listener) {
        // Refusing duplicates keeps a listener from hearing each event twice from the loop in
        // post.
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(DownloadListener listener) {
        LISTENERS.remove(listener);
    }

    /** Where the picture of this download name is kept. */
    public static File getFile(String name) {
        // The last path segment is prefixed with the hex hash of the whole name, so two addresses
        // ending in the same file name map to different files.
        String fileName = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
        return new File(FileUtils.getRootPath() + "Skins/wallpaper/", Integer.toHexString(String.valueOf(name).hashCode()) + "_" + fileName);
    }

    public static int getState(String name) {
        synchronized (RUNNING) {
            if (RUNNING.contains(name)) {
                return STATE_RUNNING;
            }
        }
        // Only the renamed final file counts as done; a leftover .tmp file is not seen here.
        return getFile(name).isFile() ? STATE_DONE : STATE_NONE;
    }

    /** Starts the download unless it runs already; the listener hears of it with the registered ones. */
    public static void download(final String name, final DownloadListener listener) {
        synchronized (RUNNING) {
            // Set.add returns false when the name is already in flight, so a repeat call returns
            // without posting any event.
            if (name == null || !RUNNING.add(name)) {
                return;
            }
        }
        post(l -> l.onStart(name), listener);
        ThreadPools.getIoExecutor().execute(() -> {
            boolean ok = fetch(name, listener);
            // The name is removed before onFinish is posted, so a listener reacting to finish sees
            // getState report done or none, not running.
            synchronized (RUNNING) {
                RUNNING.remove(name);
            }
            // Finish carries 1 for success and 0 for failure.
            post(l -> l.onFinish(name, ok ? 1 : 0), listener);
        });
    }

    private static boolean fetch(String name, DownloadListener listener) {
        File file = getFile(name);
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            // Creates the Skins/wallpaper folders on first use.
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(name).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Content length is -1 when the server omits it; progress then reports the bytes so
            // far as the total, e.g. 8192 of 8192.
            final long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    // A fresh final copy per chunk, because the lambda cannot capture the changing
                    // done.
                    final long downloaded = done;
                    post(l -> l.onProgress(name, downloaded, total > 0 ? total : downloaded), listener);
                }
            }
            // Writing to the temporary file first keeps a partial download away from the final
            // path that getState treats as done.
            return temp.renameTo(file);
        } catch (Exception e) {
            Logger.d("ThemeDownloader", e);
            // Drops the partial temporary file on any error, such as a bad address or a timeout.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private static void post(final Event event, final DownloadListener listener) {
        MainThreadExecutor.getInstance().post(() -> {
            for (DownloadListener l : LISTENERS) {
                event.send(l);
            }
            if (listener != null && !LISTENERS.contains(listener)) {
                event.send(listener);
            }
        });
    }
}
