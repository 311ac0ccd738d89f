package cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * The cut-out tool's history: each state of the cut-out is kept as a PNG in the cache folder;
 * undo and redo hand back the file of the state to show, and the listener is told how many steps
 * each way remain.
 */
public class CutoutCacheManager {
    private static final CutoutCacheManager INSTANCE = new CutoutCacheManager();
    private final List<String> history = new ArrayList<>();
    private final List<String> redo = new ArrayList<>();
    private CacheListener listener;

    public interface CacheListener {
        void onHistoryStateChanged(int undoCount, int redoCount);
    }

    public static CutoutCacheManager getInstance() {
        return INSTANCE;
    }

    public void setCacheListener(CacheListener listener) {
        this.listener = listener;
    }

    /** Keeps a new state; the states undone before it are dropped. */
    public synchronized void add(Bitmap state) {
        File file = new File(AppContext.getInstance().getContext().getCacheDir(), "cutout_" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            state.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return;
        }
        for (String path : redo) {
            new File(path).delete();
        }
        redo.clear();
        history.add(file.getPath());
        notifyListener();
    }

    /** The state before the last one; the first state stays. */
    public synchronized String getUndoPath() {
        if (history.size() > 1) {
            redo.add(history.remove(history.size() - 1));
        }
        notifyListener();
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public synchronized String getRedoPath() {
        if (!redo.isEmpty()) {
            history.add(redo.remove(redo.size() - 1));
        }
        notifyListener();
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onHistoryStateChanged(Math.max(0, history.size() - 1), redo.size());
        }
    }

    public synchronized void clear() {
        for (String path : history) {
            new File(path).delete();
        }
        for (String path : redo) {
            new File(path).delete();
        }
        history.clear();
        redo.clear();
        listener = null;
    }
}
