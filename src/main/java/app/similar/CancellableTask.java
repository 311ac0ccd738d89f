package app.similar;

import android.content.Context;

import com.prisario.gallery.entity.SimilarImageEntity;

import java.util.List;

/**
 * Base for cancellable grouping and scanning work. Cancellation is cooperative: subclasses poll
 * the cancelled flag between steps, so work already started on an item runs to its end.
 */
public abstract class CancellableTask {

    /**
     * Whether cancellation of this task has been requested.
     */
    public boolean cancelled = false;

    /**
     * Request cancellation of the current task.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Callback used by tasks to report progress and results.
     */
    public interface ProgressCallback {
        /**
         * Reports a processed position and the total number of items; the total is 0 when it is not known.
         */
        void onProgress(int processed, int total);

        /**
         * Reports grouping progress as a percentage.
         */
        void onPercent(int percent);

        /**
         * Delivers the final result list.
         */
        void onResult(Object result);
    }

    /**
     * Results are delivered through callback.onResult; a null callback is allowed by the shown
     * subclasses and only suppresses reporting.
     */
    public abstract void findGroups(Context context, List<SimilarImageEntity> sourceItems, ProgressCallback callback);
}
