package appwall.download;

/**
 * One download: the address and the file path it is saved to.
 */
public class GiftFetchRequest {
    private final String url;
    private final String path;

    public GiftFetchRequest(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
