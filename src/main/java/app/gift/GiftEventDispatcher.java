/*
 * Keeps three listener lists (gift callbacks, data-change listeners and shown/hidden state
 * listeners) and fans events out to them. Each notify method runs its loop only when
 * ThreadPools.isMainThread reports true, and otherwise posts itself to MainThreadExecutor to run
 * again there. Add methods skip a listener that is already registered, and the loops skip null
 * entries.
 */
package app.gift;

import appwall.bitmap.GiftCallback;

import com.prisario.appwall.GiftEntity;

import app.concurrent.ThreadPools;

import app.prinolia.GiftDataSource;

import java.util.ArrayList;
import java.util.List;

import util.MainThreadExecutor;

public class GiftEventDispatcher {
    private final List<GiftCallback> giftListeners = new ArrayList<>();
    private final List<GiftDataSource.DataChangeListener> dataListeners = new ArrayList<>();
    private final List<GiftDataSource.GiftStateListener> lifecycleListeners = new ArrayList<>();

    public void notifyShown() {
        if (ThreadPools.isMainThread()) {
            for (GiftDataSource.GiftStateListener l : lifecycleListeners) {
                if (l != null) {
                    l.onShown();
                }
            }
        } else {
            // The posted task calls the same method again, so the loop runs only after the
            // main-thread check passes.
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyShown();
                }
            });
        }
    }

    public void notifyHidden() {
        if (ThreadPools.isMainThread()) {
            for (GiftDataSource.GiftStateListener l : lifecycleListeners) {
                if (l != null) {
                    l.onHidden();
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyHidden();
                }
            });
        }
    }

    /**
     * Delivered through GiftCallback.onGiftLoaded. giftEntity is final so the posted task can
     * capture it.
     */
    public void notifyGiftClicked(final GiftEntity giftEntity) {
        if (ThreadPools.isMainThread()) {
            for (GiftCallback l : giftListeners) {
                if (l != null) {
                    l.onGiftLoaded(giftEntity);
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyGiftClicked(giftEntity);
                }
            });
        }
    }

    /**
     * Gives exactly the same delivery as notifyGiftClicked.
     */
    public void notifyGiftChanged(final GiftEntity giftEntity) {
        notifyGiftClicked(giftEntity);
    }

    public void addDataListener(GiftDataSource.DataChangeListener l) {
        // contains uses equals, so registering the same listener twice keeps one entry; remove
        // drops one occurrence and ignores unknown listeners.
        if (!dataListeners.contains(l)) {
            dataListeners.add(l);
        }
    }

    public void removeDataListener(GiftDataSource.DataChangeListener l) {
        dataListeners.remove(l);
    }

    public void notifyDataChanged() {
        if (ThreadPools.isMainThread()) {
            for (GiftDataSource.DataChangeListener l : dataListeners) {
                if (l != null) {
                    l.onDataChanged();
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    }

    public void addGiftListener(GiftCallback l) {
        if (!giftListeners.contains(l)) {
            giftListeners.add(l);
        }
    }

    public void removeGiftListener(GiftCallback l) {
        giftListeners.remove(l);
    }

    public void addLifecycleListener(GiftDataSource.GiftStateListener l) {
        if (!lifecycleListeners.contains(l)) {
            lifecycleListeners.add(l);
        }
    }

    public void removeLifecycleListener(GiftDataSource.GiftStateListener l) {
        lifecycleListeners.remove(l);
    }
}
