/*
 * Runs one blocking HTTP fetch through an HttpTask, which supplies every step: start hook, URL,
 * optional cached result, connection setup, parsing, error fallback, cleanup and retry decision.
 * load and loadString wrap their arguments in an HttpRequest and pass it to execute, which returns
 * whatever the task produced.
 */
package app.http;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import util.Logger;

public class HttpLoader {

    public static <T> T load(String urlString, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        return execute(new HttpRequest<>(urlString, connectTimeout, readTimeout, parser));
    }

    public static String loadString(String url) {
        return execute(new HttpRequest<>(url, new StringParser()));
    }

    public static <T> T execute(HttpTask<T> task) {
        T result;
        // repeats the whole request as long as the task asks for a retry
        do {
            HttpURLConnection connection = null;
            try {
                task.onStart();
                String urlString = task.getUrl();
                if (Logger.enabled)
                    Log.i("GiftHttpManager", "loadDataFromUrl:" + urlString);
                result = task.getCachedResult();
                if (result != null) {
                    // In a do-while loop, continue jumps to the shouldRetry check, so a cached hit
                    // skips the network but still runs the finally block.
                    continue;
                }
                connection = (HttpURLConnection) new URL(urlString).openConnection();
                task.configure(connection);
                connection.connect();
                result = task.parseResponse(urlString, connection);
            } catch (Exception e) {
                Logger.e("GiftHttpManager", e);
                // A failure in any step, such as a malformed URL or a connect error, yields the
                // task's fallback value instead of throwing.
                result = task.onError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // release runs after every pass, so a retrying task gets onStart and release once
                // per attempt.
                task.release();
            }
        } while (task.shouldRetry());
        return result;
    }

}
