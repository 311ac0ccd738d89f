package download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request for a file: the URL and the headers to send with it.
 */
public class FileRequest<T> {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public FileRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public FileRequest<T> header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
