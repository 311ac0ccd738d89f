package fileop;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.datasave.Cancelable;
import app.datasave.SaveCallback;
import app.file.operation.FileOperationTask;
import app.filedialog.PathSource;

/**
 * A batch of OperationItems run by app.file.executor.OperationExecutor: the gallery's names for a
 * FileOperationTask. Items may still be added to the list after construction, up to the start.
 */
public class FileOperation extends FileOperationTask {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public FileOperation(Context context, List<OperationItem<? extends PathSource>> items) {
        super(context, (List) items);
    }

    /** Told before and after each item. */
    @SuppressWarnings("unchecked")
    public void setListener(operation.OperationListener listener) {
        setFileListener(new SaveCallback() {
            @Override
            public void onPrepare(Context context, app.file.operation.FileOperation<? extends PathSource> operation) {
                listener.onPrepare(context, (OperationItem<? extends PathSource>) operation);
            }

            @Override
            public void onComplete(Context context, app.file.operation.FileOperation<? extends PathSource> operation, boolean successfully) {
                listener.onComplete(context, (OperationItem<? extends PathSource>) operation, successfully);
            }
        });
    }

    /** Told once the batch ends, with the items that succeeded and their count. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setCompleteCallback(CompleteCallback callback) {
        setProgressListener(new FileOperationTask.OperationListener() {
            @Override
            public void onFinished(List<app.file.operation.FileOperation<? extends PathSource>> items, int total) {
                callback.onFinished((List) items, total);
            }
        });
    }

    /** Told of each item that could not be deleted because the app cannot read it. */
    @SuppressWarnings("unchecked")
    public void setAccessChecker(AccessChecker checker) {
        setUnreadableHandler(operation -> checker.onUnreadable((OperationItem<ImageEntity>) operation));
    }

    /** The "remember my choice" state of the confirm dialog. */
    public void setRemember(boolean remember) {
        setOperationFlag(remember);
    }

    /** Asks for all-files access before the first item (a retry after an access failure). */
    public void setAllowRetry(boolean allowRetry) {
        setRequestScopeFirst(allowRetry);
    }

    public void setOperation(int type) {
        setOperationType(type);
    }

    /** Runs when the user declines the access the batch needs. */
    public void setOnCancel(Cancelable onCancel) {
        setCancellable(onCancel);
    }

    /** Shows the progress of the batch; null shows none. */
    public FileOperation setDialogLauncher(app.filedialog.DialogLauncher launcher) {
        setProgressCallback(launcher);
        return this;
    }

    public static abstract class CompleteCallback {
        public abstract void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total);
    }

    public interface AccessChecker {
        void onUnreadable(OperationItem<ImageEntity> item);
    }
}
