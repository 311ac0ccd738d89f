/*
 * Contract for building the accredit dialog's view, configuring its window, and resizing it when
 * the orientation changes.
 */
package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

public interface AccreditController {
    View createView(ActivityAccredit activity, Runnable onConfirm, Runnable onCancel);
    void setupWindow(ActivityAccredit activity, OperationParam operationParam);
    void updateWidth(ActivityAccredit activity, boolean isLandscape);
}
