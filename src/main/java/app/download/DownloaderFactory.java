package app.download;

/**
 * Supplies the Downloader that each DownloadTaskRunner uses for its task.
 */
public interface DownloaderFactory {
    Downloader getDownloader();
}
