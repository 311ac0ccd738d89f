/*
 * Contract for running one download task and returning an int result.
 */
package app.download;

import util.CancelState;

public interface Downloader {
    int download(DownloadTask downloadTask, CancelState controller, ProgressListener listener);
}
