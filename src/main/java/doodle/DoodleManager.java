package doodle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Undo/redo history of a drawing: each finished stroke leaves a snapshot file; undo and redo
 * step through them and give the file the drawing is restored from (null: the empty drawing).
 */
public class DoodleManager {

    /** Told how many steps can be undone and redone. The screens use one of the two names. */
    public interface DoodleListener {
        default void updateUndoRedo(int undoCount, int redoCount) {
        }

        default void updateButtonStates(int undoCount, int redoCount) {
        }
    }

    private static final DoodleManager INSTANCE = new DoodleManager();
    private final List<String> history = new ArrayList<>();
    private final List<DoodleListener> listeners = new ArrayList<>();
    private int position = -1;

    public static DoodleManager getInstance() {
        return INSTANCE;
    }

    public void setListener(DoodleListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
        notifyListeners();
    }

    public void addListener(DoodleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyListeners();
    }

    /** A new snapshot after a stroke; steps that were undone are dropped. */
    public void add(String path) {
        while (history.size() > position + 1) {
            new File(history.remove(history.size() - 1)).delete();
        }
        history.add(path);
        position = history.size() - 1;
        notifyListeners();
    }

    public String undo() {
        if (position >= 0) {
            position--;
        }
        notifyListeners();
        return position >= 0 ? history.get(position) : null;
    }

    public String redo() {
        if (position < history.size() - 1) {
            position++;
        }
        notifyListeners();
        return position >= 0 ? history.get(position) : null;
    }

    public int getUndoCount() {
        return position + 1;
    }

    public int getRedoCount() {
        return history.size() - 1 - position;
    }

    /** Forgets the history and deletes its snapshot files. */
    public void clear() {
        for (String path : history) {
            new File(path).delete();
        }
        history.clear();
        position = -1;
        notifyListeners();
    }

    public void release() {
        clear();
        listeners.clear();
    }

    private void notifyListeners() {
        for (DoodleListener listener : new ArrayList<>(listeners)) {
            listener.updateUndoRedo(getUndoCount(), getRedoCount());
            listener.updateButtonStates(getUndoCount(), getRedoCount());
        }
    }
}
