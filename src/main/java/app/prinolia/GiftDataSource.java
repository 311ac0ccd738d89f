/*
 * Holds the current gift list and keeps it in step with loads, installs and an enabled switch.
 * GiftLoadHelper runs the local and network loads and reports back through onLoadStart and
 * onLoadFinish, which merge non-empty results and drive the dispatcher's shown, hidden and
 * data-changed notifications. While disabled, load results are ignored, update checks return at
 * once and queries see an empty list; enabling starts a local load, and an empty local result
 * leads to checkUpdate and possibly a network load.
 */
package app.prinolia;

import android.util.Log;

import app.concurrent.ThreadPools;
import appwall.util.DebugFlags;
import app.gift.GiftEventDispatcher;
import app.gift.GiftLoadCallback;
import app.gift.GiftLoadHelper;
import app.gift.GiftPrefs;
import model.GiftLoadResult;
import app.giftquery.GiftQuery;
import app.gift.select.Selector;
import app.giftquery.InstalledGiftFilter;
import app.giftquery.NextGiftQuery;

import appwall.bitmap.AppWallBitmapLoader;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftDataSource implements GiftLoadCallback {
    private final GiftEventDispatcher callback;
    private final GiftLoadHelper updater;
    /**
     * Shared by the load callbacks, queries and install updates; cleared whenever the source is
     * disabled.
     */
    private final GiftLoadResult gifts = new GiftLoadResult();
    private boolean enabled;

    public GiftDataSource(GiftEventDispatcher callback) {
        this.callback = callback;
        this.updater = new GiftLoadHelper(this);
    }

    @Override
    public void onLoadStart(int type) {
        if (DebugFlags.isDebug()) {
            Log.e("DataSource", "onGiftLoadBegin:" + type);
        }
        // type 1: load from network
        if (type == 1) {
            callback.notifyShown();
        }
    }

    @Override
    public void onLoadFinish(int type, GiftLoadResult giftResult) {
        if (DebugFlags.isDebug()) {
            Log.e("DataSource", "onGiftLoadEnd from:" + type + " giftResult:" + (giftResult == null ? "null" : giftResult.toString()));
        }
        // A disabled source drops results, and an empty network result neither merges nor triggers
        // another check.
        if (enabled && giftResult != null) {
            if (giftResult.isEmpty()) {
                // type 0: load from local storage
                if (type == 0) {
                    this.checkUpdate();
                }
            } else {
                giftResult.markValid();
                this.gifts.merge(giftResult);
                callback.notifyDataChanged();
            }
        }
        // Runs even when the result was ignored, so a network load ends with a notifyHidden that
        // matches the notifyShown from onLoadStart.
        if (type == 1) {
            this.callback.notifyHidden();
        }
    }

    public void checkInstallState() {
        if (DebugFlags.isDebug()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + this.isNetTaskRunning());
        }
        // Skipped while a network load runs; the list is copied so the background filter works on
        // a snapshot that later merges cannot change.
        if (!this.isNetTaskRunning()) {
            List<GiftEntity> installed = new ArrayList<>(this.gifts.getGifts());
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    InstalledGiftFilter filter = new InstalledGiftFilter();
                    if (!filter.filter(installed).isEmpty()) {
                        // Fires on the executor's thread, not the caller's, whenever the filter
                        // leaves any gift.
                        callback.notifyDataChanged();
                    }
                }
            });
        }
    }

    public void checkSubUpdate() {
        boolean needUpdate;
        if (!this.enabled) {
            return;
        }
        needUpdate = this.gifts.isEmpty();
        if (!needUpdate) {
            // Reloads when the list is empty or the last load is older than the sub interval; with
            // the last load 10 minutes ago and a 5-minute interval, diff exceeds it and
            // loadFromNet runs, while an exactly equal diff does not.
            long diff = System.currentTimeMillis() - GiftPrefs.getLastTime();
            long interval = GiftPrefs.getSubInterval();
            needUpdate = diff > interval;
        }
        if (DebugFlags.isDebug()) {
            Log.e("DataSource", "checkSubUpdate requestUpdate:" + needUpdate);
        }
        if (needUpdate) {
            this.updater.loadFromNet();
        }
    }

    /**
     * Same check as checkSubUpdate, but measured against GiftPrefs.getInterval.
     */
    public void checkUpdate() {
        boolean needUpdate;
        if (!this.enabled) {
            return;
        }
        needUpdate = this.gifts.isEmpty();
        if (!needUpdate) {
            long diff = System.currentTimeMillis() - GiftPrefs.getLastTime();
            long interval = GiftPrefs.getInterval();
            needUpdate = diff > interval;
        }
        if (DebugFlags.isDebug()) {
            Log.e("DataSource", "checkUpdate requestUpdate:" + needUpdate);
        }
        if (needUpdate) {
            this.updater.loadFromNet();
        }
    }

    public <T> T queryGifts(GiftQuery<T> query) {
        // When disabled, every query, selector and poster preload runs against an empty list.
        List<GiftEntity> giftList = this.enabled ? this.gifts.getGifts() : new ArrayList(0);
        return query.apply(giftList);
    }

    public <T> T queryGifts(Selector<T> selector) {
        // Adapts the selector into a GiftQuery through its select method, so both overloads share
        // the enabled check.
        return queryGifts((GiftQuery<T>) selector::select);
    }

    /** The gift the selector picks from the current list (CollageMenuDialog, MediaItemSheet). */
    public GiftEntity selectGift(Selector<GiftEntity> selector) {
        return queryGifts(selector);
    }

    /** The gift the finder picks from the current list (GiftDialog re-reads its gift). */
    public GiftEntity find(Selector<GiftEntity> selector) {
        return queryGifts(selector);
    }

    public GiftEventDispatcher getCallback() {
        return this.callback;
    }

    public int getGiftCount() {
        // Reads the count directly, without the enabled check that queries apply.
        return this.gifts.getCount();
    }

    public boolean isNetTaskRunning() {
        return this.updater.isNetLoading();
    }

    public void onInstallStateChanged(String packageName, boolean installed) {
        if (DebugFlags.isDebug()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // Listeners hear nothing unless updateInstallState reports a change.
        if (this.gifts.updateInstallState(packageName, installed)) {
            this.callback.notifyDataChanged();
        }
    }

    public void preloadNextGiftPoster(GiftEntity gift, boolean containsSelf) {
        if (DebugFlags.isDebug()) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + containsSelf);
        }
        List<GiftEntity> nextGifts = this.queryGifts(new NextGiftQuery(gift, containsSelf));
        for (GiftEntity nextGift : nextGifts) {
            String posterUrl = nextGift.getPosterUrl();
            AppWallBitmapLoader.prefetch(posterUrl);
        }
    }

    /**
     * Acts only on a real change: disabling clears the list and notifies, while enabling starts a
     * local load whose result arrives in onLoadFinish.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!enabled) {
                this.gifts.clear();
                this.callback.notifyDataChanged();
            } else {
                if (DebugFlags.isDebug()) {
                    Log.e("DataSource", "setAppWallEnable loadFromLocal");
                }
                this.updater.loadFromLocal();
            }
        }
        this.enabled = enabled;
    }

    public void refreshIfEnabled() {
        if (!this.enabled) {
            return;
        }
        // Only an enabled source starts a retrying network load; unlike checkUpdate, it ignores
        // the list contents and elapsed time.
        this.updater.loadFromNetRetry();
    }

    public interface GiftStateListener {
        void onGiftsLoaded();

        void onGiftsFailed();

        default void onShown() {
        }

        /**
         * By default, hiding counts as a successful load, while onShown does nothing.
         */
        default void onHidden() {
            onGiftsLoaded();
        }
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
}
