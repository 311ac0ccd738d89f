package task;

import android.content.Context;

import java.util.List;

import app.datasave.Cancelable;
import app.filedialog.DialogLauncher;
import app.filedialog.PathSource;
import fileop.FileOperation;
import fileop.OperationItem;

/**
 * The media vault's names (app.hidemedia.HiddenMediaManager) for a fileop.FileOperation batch, run by
 * app.file.executor.OperationExecutor.
 */
public class OperationTask extends FileOperation {

    public OperationTask(Context context, List<OperationItem<? extends PathSource>> items) {
        super(context, items);
    }

    /** Shows the progress of the batch; null shows none. */
    public OperationTask setLauncher(DialogLauncher launcher) {
        setDialogLauncher(launcher);
        return this;
    }

    /** Asks for all-files access before the first item (a retry after an access failure). */
    public void setCancelable(boolean cancelable) {
        setAllowRetry(cancelable);
    }

    /** Told before and after each item. */
    public void setCallback(operation.OperationListener callback) {
        setListener(callback);
    }

    /** Runs when the user declines the access the batch needs. */
    public void setCancelListener(Cancelable listener) {
        setOnCancel(listener);
    }

    /** Told once the batch ends, with the items that succeeded and their count. */
    public void setFinishListener(final FinishListener listener) {
        setCompleteCallback(new CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                listener.onFinished(succeeded, total);
            }
        });
    }

    public static abstract class FinishListener {
        public void onFinished(List<OperationItem<? extends PathSource>> list, int count) {
        }
    }
}
