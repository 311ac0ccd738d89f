/*
 * Extends the download restorer, so one onVersionUpgrade call first runs the 170 step and then
 * clears Glide's disk cache when an upgrade crosses 196.
 */
package app.download.restore;

import util.AppContext;
import app.concurrent.ThreadPools;

public class GlideCacheUpgradeV196 extends DownloadStateRestorer {

    @Override
    public void onVersionUpgrade(int oldVersion, int newVersion) {
        super.onVersionUpgrade(oldVersion, newVersion);
        if (oldVersion < 196 && newVersion >= 196) {
            // Glide's disk cache must be cleared off the main thread.
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.get(AppContext.getInstance().getContext()).clearDiskCache();
                }

            });
        }
    }
}
