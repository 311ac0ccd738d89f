package app.file.operation;

import android.content.Context;

import app.filedialog.PathSource;

/**
 * One item of a FileOperationTask. execute returns 0 on success, 1 on failure and 2 when access
 * must be granted before a retry.
 */
public interface FileOperation<T extends PathSource> {

    int execute(Context context, boolean canRequestUri, FileOperationTask op);

    String getPath();

    T getData();
}
