/*
 * Supplies the Downloader that a DownloadTask2 will run.
 */
package app.download;

public interface DownloaderFactory {
    Downloader getDownloader();
}
