/*
 * Looks up the byte length of an image on a background thread and posts it to a SizeListener on
 * the main thread. A webp base64 data URI is measured by its decoded length without any network
 * access. Any other URL is connected to and its content length read, using the long variant on API
 * 24 (N) and later. Any exception reports -1, and the connection, if one was opened, is
 * disconnected in finally.
 */
package app.download3;

import android.os.Build;

import app.util.FileOpener;

import java.net.HttpURLConnection;
import java.net.URL;

import util.MainThreadExecutor;

public class SizeFetcher implements Runnable {
    private final String url;
    private final SizeListener listener;
    private HttpURLConnection connection;

    public SizeFetcher(String url, SizeListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (url.contains("data:image/webp;base64,")) {
                MainThreadExecutor.getInstance().execute(new SizeNotifier(FileOpener.base64DecodedLength(url), listener));
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.connect();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MainThreadExecutor.getInstance().execute(new SizeNotifier(connection.getContentLengthLong(), listener));
                } else {
                    // getContentLength returns -1 when the length is unknown, the same value used
                    // for failure.
                    MainThreadExecutor.getInstance().execute(new SizeNotifier(connection.getContentLength(), listener));
                }
            }
        } catch (Exception ignored) {
            MainThreadExecutor.getInstance().execute(new SizeNotifier(-1, listener));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface SizeListener {
        /**
         * Result of fetching content's length.
         *
         * @param length The length of the fetching content
         */
        void onContentLength(long length);
    }
    private static class SizeNotifier implements Runnable {
        private final long length;
        private final SizeListener listener;

        public SizeNotifier(long length, SizeListener listener) {
            this.length = length;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener != null)
                listener.onContentLength(length);
        }
    }
}
