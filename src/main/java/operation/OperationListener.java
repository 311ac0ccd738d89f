package operation;

import android.content.Context;

import app.filedialog.PathSource;
import fileop.OperationItem;

/**
 * Told around each item of a fileop.FileOperation: before it runs (the target path can be set
 * here), then with its outcome.
 */
public interface OperationListener {

    default void onPrepare(Context context, OperationItem<? extends PathSource> item) {
    }

    void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success);
}
