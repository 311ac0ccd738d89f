/*
 * Collapses bursts of MediaStore change callbacks into one delayed refresh of the media manager,
 * run on the main thread.
 */
package gallery.media;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bridge.PhotoEditorLauncher;

public class MediaChangeObserver extends ContentObserver
{
    /**
     * Zero until the first refresh, so the first change waits only 100 ms.
     */
    private long lastChangeTime;
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg) {
            PhotoEditorLauncher.getConfig().getMediaManager().refresh();
            lastChangeTime = System.currentTimeMillis();
        }
    };

    public MediaChangeObserver()
    {
        // A null handler lets onChange run on a binder thread; the Handler moves the refresh to
        // the main looper.
        super(null);
    }

    public void onChange(boolean selfChange) {
        // coalesce bursts of changes: refresh about 3 seconds after the last one, at least 100 ms later
        this.handler.removeMessages(1);
        // Example: last refresh 1000 ms ago gives 2000 ms; 5 s ago gives 100 ms.
        long delay = Math.max(100L, 3000L - (System.currentTimeMillis() - this.lastChangeTime));
        this.handler.sendEmptyMessageDelayed(1, delay);
    }
}
