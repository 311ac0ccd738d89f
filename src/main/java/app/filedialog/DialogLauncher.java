/*
 * Contract for opening the accredit screen and the progress dialog with the given request
 * parameters.
 */
package app.filedialog;

import android.content.Context;

import com.prisario.file.entity.OperationParam;

public interface DialogLauncher {
    void openAccredit(Context context, int requestCode, OperationParam operationParam);
    void openProgress(Context context, int flag, int operation, int page, OperationParam operationParam);
}
