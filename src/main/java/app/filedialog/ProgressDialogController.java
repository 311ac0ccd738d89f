/*
 * Contract for building the progress dialog, setting up its window and width, updating the
 * progress, and switching between the progress and result views.
 */
package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

public interface ProgressDialogController {
    void updateProgress(DialogProgress activity, int progress, int max);
    void updateWidth(DialogProgress activity, boolean isLandscape);
    void showResult();
    void setupWindow(DialogProgress activity, OperationParam operationParam);
    void showProgress();
    View createView(DialogProgress activity, OperationParam operationParam, Runnable onConfirm, Runnable onCancel);
}
