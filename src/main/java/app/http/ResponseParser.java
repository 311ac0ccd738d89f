/*
 * Turns a response body stream and its charset name, which may be null, into a result.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser<T> {
    T parse(InputStream inputStream, String encoding) throws IOException;
}
