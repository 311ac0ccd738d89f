/*
 * Runs gift loads on new background threads, either from the local cache (loadType 0) or from the
 * network (loadType 1), and reports each start and finish to a GiftLoadCallback. markLoading sets
 * a volatile busy flag per kind, so a second request of the same kind is dropped while one runs.
 * finishLoading clears that flag on the worker thread. Both callbacks are posted to
 * MainThreadExecutor, and a network finish reports to AppWallStats before the callback runs.
 */
package app.gift;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import util.MainThreadExecutor;

import adconfig.AppWallStats;

import data.GiftCacheWriter;
import data.GiftDatabase;

import model.GiftLoadResult;

import loader.GiftLoader;

import appwall.util.DebugFlags;

public class GiftLoadHelper {
    private GiftLoadCallback callback;
    /**
     * Written on worker threads and read by callers on other threads, hence volatile.
     */
    private volatile boolean localLoading;
    private volatile boolean netLoading;

    public GiftLoadHelper(GiftLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Any loadType other than 1 is treated as local.
     */
    private void markLoading(final int loadType) {
        if (loadType == 1) {
            netLoading = true;
        } else {
            localLoading = true;
        }
        // The start callback is posted rather than called, so it arrives later even when
        // markLoading runs on the main thread.
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadStart(loadType);
                }
            }
        });
    }

    private void finishLoading(final int loadType, final GiftLoadResult result) {
        // The flag is cleared before the finish is posted, so a new load of the same kind may
        // start before onLoadFinish is delivered.
        if (loadType == 1) {
            netLoading = false;
        } else {
            localLoading = false;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (loadType == 1) {
                    AppWallStats.onNetLoadFinished();
                }
                if (callback != null) {
                    callback.onLoadFinish(loadType, result);
                }
            }
        });
    }

    // 网络加载
    public boolean isNetLoading() {
        return netLoading;
    }

    // 加载本地缓存
    public void loadFromLocal() {
        if (DebugFlags.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromLocal:");
        }
        // Returns without any callback while a local load is running.
        if (localLoading) {
            return;
        }
        markLoading(0);
        new Thread() {
            @Override
            public void run() {
                // An empty result is still delivered when there is no context or no usable
                // version, so every started local load ends with onLoadFinish.
                GiftLoadResult result = new GiftLoadResult();
                GiftLoader.GiftSourceInfo sourceConfig = GiftLoader.getSourceInfo();
                if (sourceConfig.getContext() != null) {
                    GiftCacheWriter.init(sourceConfig.getContext(), sourceConfig.getConfig());
                    String version = GiftPrefs.getVersion();
                    if (DebugFlags.isDebug()) {
                        Log.v("GiftLoadHelper", "loadFromLocal version:" + version);
                    }
                    // GiftPrefs.getVersion falls back to "0", so this skips only when an empty
                    // version was stored.
                    if (!TextUtils.isEmpty(version)) {
                        List<GiftEntity> list = result.getGiftList();
                        List<GiftEntity> dbEntities = GiftDatabase.getInstance().queryGifts(sourceConfig.getContext(), version);
                        list.addAll(dbEntities);
                        if (DebugFlags.isDebug()) {
                            Log.v("GiftLoadHelper", "loadFromLocal giftEntities:" + list.size());
                        }
                        // Slot settings are restored from prefs into result.getSlotConfigs only
                        // when the database returned gifts for that version.
                        if (!list.isEmpty()) {
                            GiftPrefs.restoreSlotConfigs(result.getSlotConfigs());
                        }
                    }
                }
                finishLoading(0, result);
            }
        }.start();
    }

    // 从网络加载
    public void loadFromNet() {
        if (DebugFlags.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (netLoading) {
            return;
        }
        markLoading(1);
        new Thread() {
            @Override
            public void run() {
                // The network call blocks this worker thread, and whatever it returns goes to
                // finishLoading.
                GiftLoadResult resultCode = GiftLoader.loadFromNet();
                finishLoading(1, resultCode);
            }
        }.start();
    }

    /**
     * Works like loadFromNet but calls GiftLoader.loadFromNetRetry. It shares the netLoading flag,
     * so a normal load and a retry load never overlap.
     */
    public void loadFromNetRetry() {
        if (DebugFlags.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (netLoading) {
            return;
        }
        markLoading(1);
        new Thread() {
            @Override
            public void run() {
                GiftLoadResult resultCode = GiftLoader.loadFromNetRetry();
                finishLoading(1, resultCode);
            }
        }.start();
    }
}
