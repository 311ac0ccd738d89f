/*
 * Saves an image to a local path on a background thread and reports the outcome on the main thread
 * through a ResultListener: 1 on success, -1 on failure. run first makes sure the target file
 * exists, creating parent directories if needed. It then either decodes an inline base64 jpeg, png
 * or webp data URI or streams the bytes from an HTTP connection into the file. The streams and the
 * connection are kept in fields so the catch and finally blocks can close whichever were opened.
 */
package app.download3;

import app.util.FileOpener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.MainThreadExecutor;

public class ImageDownloader implements Runnable {
    private final String url;
    private final String path;
    private final ResultListener listener;
    private InputStream inputStream;
    private FileOutputStream fileOutput;
    private BufferedOutputStream bufferedOutput;
    private HttpURLConnection connection;

    public ImageDownloader(String url, String path, ResultListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            final File file = new File(path);
            // An existing file is reused and overwritten by the FileOutputStream below.
            if (!file.exists()) {
                final File parent = file.getParentFile();
                // A path with no parent directory, such as a bare file name, fails at once with
                // -1.
                if (parent == null) {
                    MainThreadExecutor.getInstance().execute(new ResultNotifier(-1, listener));
                    return;
                }
                if (parent.exists()) {
                    if (!file.createNewFile()) {
                        MainThreadExecutor.getInstance().execute(new ResultNotifier(-1, listener));
                        return;
                    }
                } else {
                    // When mkdirs fails, the file is not created here; opening the output stream
                    // below then throws, and the catch reports -1.
                    if (parent.mkdirs()) {
                        if (!file.createNewFile()) {
                            MainThreadExecutor.getInstance().execute(new ResultNotifier(-1, listener));
                            return;
                        }
                    }
                }
            }
            // Uses contains rather than startsWith, so the marker may appear anywhere in the
            // string.
            if (url.contains("data:image/jpeg;base64,") || url.contains("data:image/png;base64,") || url.contains("data:image/webp;base64,")) {
                // Inline data URI: decode and write the bytes directly.
                fileOutput = new FileOutputStream(file);
                bufferedOutput = new BufferedOutputStream(fileOutput);
                bufferedOutput.write(FileOpener.base64ToBytes(url));
                bufferedOutput.flush();
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.connect();
                inputStream = connection.getInputStream();
                fileOutput = new FileOutputStream(file);
                // Copies in 1024-byte chunks; read returns -1 at end of stream, and the > 0 test
                // stops the loop there.
                final byte[] bytes = new byte[1024];
                int count;
                while ((count = inputStream.read(bytes)) > 0) {
                    fileOutput.write(bytes, 0, count);
                }
            }
            // Success is posted only after all bytes are written; the streams are closed
            // afterwards in finally.
            MainThreadExecutor.getInstance().execute(new ResultNotifier(1, listener));
        } catch (IOException | RuntimeException ex) {
            // Each close is wrapped separately, so a failure in one, including one caused by
            // repeating the close in finally, does not skip the others.
            try {
                if (bufferedOutput != null) {
                    bufferedOutput.flush();
                    bufferedOutput.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Failure is posted only after the cleanup above has run.
            MainThreadExecutor.getInstance().execute(new ResultNotifier(-1, listener));
        } finally {
            try {
                if (bufferedOutput != null) {
                    bufferedOutput.flush();
                    bufferedOutput.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResultListener {
        /**
         * Result of downloading. If {@code result} &lt; 0, it means something
         * went wrong.
         *
         * @param result The code of the downloading
         */
        void onResult(int result);
    }
    /**
     * Carries the result code onto the main thread; a null listener is skipped, so a download can
     * run without one.
     */
    private static class ResultNotifier implements Runnable {
        private final int result;
        private final ResultListener listener;

        public ResultNotifier(int result, ResultListener listener) {
            this.result = result;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener != null)
                listener.onResult(result);
        }
    }
}
