/*
 * Contract for creating the scope accredit dialog's view, resizing it by orientation, and
 * configuring its window.
 */
package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

public interface ScopeAccreditController {

    View createView(ActivityScopeAccredit activity, Runnable onConfirm, Runnable onCancel);

    void updateWidth(ActivityScopeAccredit activity, boolean isLandscape);

    void setupWindow(ActivityScopeAccredit activity, OperationParam operationParam);
}
