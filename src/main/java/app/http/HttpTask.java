/*
 * HttpLoader.execute calls these hooks in order: onStart, getUrl, getCachedResult, configure,
 * parseResponse or onError, release, then shouldRetry.
 */
package app.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public interface HttpTask<T> {

    void onStart();

    void configure(HttpURLConnection connection) throws ProtocolException;

    T getCachedResult();

    T parseResponse(String url, HttpURLConnection connection) throws IOException;

    T onError(Exception e);

    boolean shouldRetry();

    String getUrl();

    void release();


}
