/*
 * Callback handed a file operation whose data is a path source.
 */
package app.datasave;

import app.file.operation.FileOperation;
import app.filedialog.PathSource;

public interface ResultCallback {
    void onResult(FileOperation<? extends PathSource> operation);
}
