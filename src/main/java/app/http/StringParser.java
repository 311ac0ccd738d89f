/*
 * Reads the response body into a String through IoUtils.readString, using the charset passed in.
 */
package app.http;

import java.io.InputStream;

import util.IoUtils;

public class StringParser implements ResponseParser<String> {

    @Override
    public String parse(InputStream inputStream, String encoding) {
        return IoUtils.readString(inputStream, encoding);
    }

}
