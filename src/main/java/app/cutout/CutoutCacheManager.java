/*
 * Keeps an undo/redo history of cutout bitmaps as temporary files, with the file paths held on two
 * stacks in one lazily created shared instance. push copies the bitmap, records a new path, drops
 * the redo history and writes the file on the IO executor, while undo and redo only move paths
 * between the stacks. Every stack change is reported to the listener as the two stack sizes. reset
 * empties both stacks, detaches the listener and deletes the whole cutout directory in the
 * background.
 */
package app.cutout;

import android.graphics.Bitmap;

import app.res.StringIds2;

import app.concurrent.ThreadPools;

import util.FileUtils;

import util.ToastUtils;

import util.AppContext;

import helper.BitmapMerger;

import app.filetools.StorageUtils;

import app.resource.ResourcePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CutoutCacheManager {

    private static volatile CutoutCacheManager instance;
    /**
     * The top of undoStack is the path of the current state; paths popped by undo wait on
     * redoStack until they are redone or discarded by a new push.
     */
    private Stack<String> undoStack = new Stack<>();
    private Stack<String> redoStack = new Stack<>();
    private OnStackChangedListener listener;

    private CutoutCacheManager() {
    }

    /**
     * The paths are copied into File objects before the stack is cleared, so the background
     * deletion works on its own list while the stack can be reused at once.
     */
    private void clearRedoFiles() {
        if (redoStack.size() == 0) {
            return;
        }
        List<File> files = new ArrayList<>();
        for (String path : redoStack) {
            files.add(new File(path));
        }
        redoStack.clear();
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File f : files) {
                    if (f.exists()) {
                        FileUtils.delete(f);
                    }
                }
            }
        });
    }

    public static CutoutCacheManager getInstance() {
        if (instance == null) {
            synchronized (CutoutCacheManager.class) {
                if (instance == null) {
                    instance = new CutoutCacheManager();
                }
            }
        }
        return instance;
    }

    private String newCutoutPath() {
        // The timestamp plus the current undo depth keeps names apart; for example, two pushes in
        // the same millisecond get the suffixes _0 and _1.
        String name = "cutout_" + System.currentTimeMillis() + "_" + undoStack.size() + ".tmp";
        return ResourcePaths.getPath("Cutout").concat(File.separator).concat(name);
    }

    public void reset() {
        undoStack.clear();
        redoStack.clear();
        setListener(null);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(new File(ResourcePaths.getPath("Cutout")));
            }
        });
    }

    public synchronized void push(Bitmap bitmap) {
        // Not enough free storage: show a message and skip saving.
        if (StorageUtils.availableBytes() <= 50000000L) {
            ToastUtils.show(AppContext.getInstance().getContext(), StringIds2.lowStorage);
            return;
        }
        // The background save gets its own mutable ARGB_8888 copy, so it never reads the caller's
        // bitmap.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final String path = newCutoutPath();
        undoStack.push(path);
        clearRedoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapMerger.save(copy, path);
            }
        });
    }

    /**
     * pop throws EmptyStackException when nothing can be redone, so callers should only redo while
     * the reported redo count is positive; the returned path is the state to show.
     */
    public String redo() {
        String path = redoStack.pop();
        undoStack.push(path);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return path;
    }

    public void setListener(OnStackChangedListener listener) {
        this.listener = listener;
    }

    public String undo() {
        // The same empty-stack rule applies here. The method returns the path now on top of
        // undoStack, which is the state before the undone edit, or null when the undone edit was
        // the first one.
        String path = undoStack.pop();
        redoStack.push(path);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        if (undoStack.size() == 0) {
            return null;
        }
        return undoStack.peek();
    }

    public interface OnStackChangedListener {
        void onStackChanged(int undoCount, int redoCount);
    }
}
