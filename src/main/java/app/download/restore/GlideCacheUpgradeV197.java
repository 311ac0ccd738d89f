/*
 * Adds a 197 step after the 196 chain: super runs the 170 and 196 steps, then Glide's disk cache
 * is cleared again on the IO executor when crossing 197.
 */
package app.download.restore;

import util.AppContext;
import app.concurrent.ThreadPools;

public class GlideCacheUpgradeV197 extends GlideCacheUpgradeV196 {

    @Override
    public void onVersionUpgrade(int oldVersion, int newVersion) {
        super.onVersionUpgrade(oldVersion, newVersion);
        // An upgrade from 190 to 200 clears the cache twice, once for 196 and once for 197.
        if (oldVersion < 197 && newVersion >= 197) {
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.get(AppContext.getInstance().getContext()).clearDiskCache();
                }

            });
        }
    }
}
