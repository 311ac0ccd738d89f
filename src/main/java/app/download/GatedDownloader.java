/*
 * Wraps another Downloader with a VersionChecker check on (key, filePath). If checking has already
 * run, the check decides first: 2 is returned without downloading, 1 lets the delegate download,
 * and any other value returns 1. Otherwise the delegate downloads first, and a delegate result of
 * 1 becomes 2 when the check then reports 2.
 */
package app.download;

import app.update.VersionChecker;

import util.CancelState;

class GatedDownloader implements Downloader {
    private final Downloader mDelegate;
    private final int key;
    private final String filePath;

    public GatedDownloader(Downloader delegate, int key, String filePath) {
        mDelegate = delegate;
        this.key = key;
        this.filePath = filePath;
    }

    @Override
    public int download(
            DownloadTask task,
            CancelState cancelToken,
            ProgressListener listener
    ) {
        if (VersionChecker.isChecked()) {
            int result = VersionChecker.checkVersion(key, filePath);
            if(result == 2) {
                return 2;
            } else if (result == 1) {
                return mDelegate.download(task, cancelToken, listener);
            }
            return 1;
        } else {
            int result = mDelegate.download(task, cancelToken, listener);
            if (result == 1) {
                if (VersionChecker.checkVersion(key, filePath) == 2) {
                    return 2;
                }
            }
            return result;
        }
    }

}
