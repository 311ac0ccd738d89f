/*
 * Two-phase hook around a file operation that receives the context and the operation; onComplete
 * is also told whether the operation succeeded.
 */
package app.datasave;

import android.content.Context;

import app.file.operation.FileOperation;
import app.filedialog.PathSource;

public interface SaveCallback {

    void onPrepare(Context context, FileOperation<? extends PathSource> operation);

    void onComplete(Context context, FileOperation<? extends PathSource> operation, boolean successfully);
}
