package app.imagesave;

import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A save job of an editor, run once on a background thread. It reports progress (0-100) to the
 * progress listener and the saved paths to the save listener.
 */
public abstract class BaseSaveTask implements Runnable {

    /** Set when the editor is left before saving ended; the task stops at the next photo. */
    public static class CancelSignal {
        private volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    protected final CancelSignal cancelSignal = new CancelSignal();
    protected final List<String> savedPaths = new ArrayList<>();
    protected volatile int progress;
    protected SaveProgressListener saveProgressListener;
    protected IPhotoSaveListener saveListener;

    public void setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public void setSaveProgressListener(SaveProgressListener saveProgressListener) {
        this.saveProgressListener = saveProgressListener;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getSavedPaths() {
        return savedPaths;
    }

    public void cancel() {
        cancelSignal.cancel();
    }
}
