/*
 * Starts several cleaners as one batch and forwards their events. Cleaners are added, one listener
 * is set, and start makes the batch the listener of each cleaner before starting it. Every
 * onStart, onProgress and onFinished from any cleaner then reaches the batch listener, tagged with
 * that cleaner's type. The listener is read on each event, so it may be set before or after start;
 * while it is null, events are dropped.
 */
package cleaner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import app.selmevio.Cleaner;
import app.selmevio.ItemSelectListener;

/**
 * Starts several cleaners together and forwards all their callbacks to one listener.
 */
public class CleanerBatch implements ItemSelectListener {

    private final List<Cleaner> cleaners = new ArrayList<>();
    private ItemSelectListener listener;

    /** Null cleaners (unknown type codes) are skipped. */
    public void add(Cleaner cleaner) {
        if (cleaner != null) {
            cleaners.add(cleaner);
        }
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public List<Cleaner> getCleaners() {
        return cleaners;
    }

    public void start() {
        for (Cleaner cleaner : cleaners) {
            // Set before start, so events sent while the cleaner starts already reach the batch.
            cleaner.setListener(this);
            cleaner.start();
        }
    }

    @Override
    public void onStart(int type) {
        if (listener != null) {
            listener.onStart(type);
        }
    }

    @Override
    public void onFinished(int type, List<? extends AppInfo> list) {
        if (listener != null) {
            listener.onFinished(type, list);
        }
    }

    @Override
    public void onProgress(int type, long fileSize, int itemCount, String path) {
        if (listener != null) {
            listener.onProgress(type, fileSize, itemCount, path);
        }
    }
}
