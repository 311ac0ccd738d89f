/*
 * Final callback for the restore file operation. It tells the optional listener whether total is
 * above 0, then shows the restore success toast and posts data event 10, or shows the failure
 * toast.
 */
package app.gallery.ui;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.res.StringIds2;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import util.ToastUtils;
import fileop.FileOperation;
import fileop.OperationItem;
import app.filedialog.PathSource;

class CopyCompleteHandler extends FileOperation.CompleteCallback {
    final ImageOperations.OnResultListener listener;
    final BaseActivity activity;

    CopyCompleteHandler(ImageOperations.OnResultListener listener, BaseActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
        // A null listener is skipped. The listener is told before any toast shows.
        if (this.listener != null) {
            this.listener.onResult(total > 0);
        }
        if (total > 0) {
            ToastUtils.show(this.activity, StringIds2.restoreSucceeded);
            EventBus.getDefault().post(DataEvent.create(10));
            return;
        }
        ToastUtils.show(this.activity, StringIds2.restoreFailed);
    }
}
