/*
 * Supplies a new HttpDownloader on every getDownloader call, without caching.
 */
package app.download;

public class DefaultDownloaderFactory implements DownloaderFactory {
    @Override
    public Downloader getDownloader() {
        return new HttpDownloader();
    }

}
