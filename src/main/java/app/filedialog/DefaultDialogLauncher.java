/*
 * Default DialogLauncher that passes each request unchanged to the static start methods of
 * ActivityAccredit and DialogProgress.
 */
package app.filedialog;

import android.content.Context;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

public class DefaultDialogLauncher implements DialogLauncher {

    @Override
    public void openAccredit(Context context, int requestCode, OperationParam operationParam) {
        ActivityAccredit.start(context, requestCode, operationParam);
    }

    @Override
    public void openProgress(Context context, int flag, int operation, int page, OperationParam operationParam) {
        DialogProgress.start(context, flag, operation, page, operationParam);
    }
}
