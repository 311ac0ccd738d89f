/*
 * Debounces content change notifications. Each external change reschedules a single main-thread
 * message, whose handler calls ImageChangeDispatcher.reset and ExportManager.refresh and then
 * records when it ran.
 */
package app.data;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaStoreObserver extends ContentObserver {
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ImageChangeDispatcher.getInstance().reset();
            ExportManager.getInstance().refresh();
            lastChangeTime = System.currentTimeMillis();
        }
    };
    private long lastChangeTime;

    public MediaStoreObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            handler.removeMessages(1);
            // Waits until 6000 ms after the last handled refresh, but at least 100 ms. For
            // example, 2000 ms since then gives 4000, 10000 ms gives 100, and the first change
            // (lastChangeTime 0) gives 100.
            long delay = Math.max(100, 6000 - (System.currentTimeMillis() - lastChangeTime));
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }
}
