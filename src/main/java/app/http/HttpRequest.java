/*
 * Default HttpTask: a plain GET with configurable timeouts, no cache, no retry and null on error.
 * On a 200 response it hands the body stream, plus the charset taken from Content-Type, to a
 * ResponseParser. Subclasses can override the hooks and reach the protected fields.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import util.IoUtils;
import util.Logger;

public class HttpRequest<T> implements HttpTask<T> {
    protected String url;
    protected int connectTimeout;
    protected int readTimeout;
    protected final ResponseParser<T> parser;

    public HttpRequest(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.parser = parser;
    }

    public HttpRequest(String urlString, ResponseParser<T> parser) {
        // Defaults are 15000 ms to connect and 5000 * 6 = 30000 ms to read.
        this(urlString, 15000, 5000 * 6, parser);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void configure(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public T getCachedResult() {
        return null;
    }

    @Override
    public T parseResponse(String url, HttpURLConnection connection) throws IOException {
        // Any status other than 200, including other 2xx codes, returns null without reading the
        // body. An IOException from getResponseCode itself propagates to execute, which passes it
        // to onError.
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = null;
            try {
                inputStream = connection.getInputStream();
                return parser.parse(inputStream, charsetOf(connection.getContentType()));
            } catch (IOException e) {
                Logger.e("DefaultHttpConnectionHandler", e);
            } finally {
                // The stream is closed whether or not parsing succeeded.
                IoUtils.close(inputStream);
            }
        }
        return null;
    }

    /**
     * Extracts the charset parameter, matching its name case-insensitively and stripping one pair
     * of surrounding quotes, e.g. text/html; Charset="UTF-8" gives UTF-8. Returns null for a null
     * header, a header without charset, or an empty value.
     */
    private static String charsetOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                String cs = p.substring(8).trim();
                // The length check stops a lone quote from counting as both opening and closing,
                // since substring(1, 0) would throw.
                if (cs.length() >= 2 && cs.startsWith("\"") && cs.endsWith("\"")) {
                    cs = cs.substring(1, cs.length() - 1);
                }
                return cs.isEmpty() ? null : cs;
            }
        }
        return null;
    }

    @Override
    public T onError(Exception e) {
        return null;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void release() {

    }

}
