/*
 * Finish listener for a removal task: once at least one item has succeeded, it shows a removal
 * toast and hands itself to DeleteRunnable on the IO pool.
 */
package app.hidemedia;

import android.content.Context;

import app.concurrent.ThreadPools;
import app.filedialog.PathSource;
import app.resources.StringRes;

import java.util.List;

import util.ToastUtils;

import fileop.OperationItem;
import task.OperationTask;

class DeleteCallback extends OperationTask.FinishListener {
    final Context  context;
    final int      type;
    final List items;

    DeleteCallback(Context context, int type, List items) {
        this.context = context;
        this.type = type;
        this.items = items;
    }

    /**
     * A zero count does nothing. Otherwise the whole list given to the constructor is cleaned up,
     * not only the items that succeeded.
     */
    @Override
    public void onFinished(List<OperationItem<? extends PathSource>> list, int count) {
        if (count > 0) {
            ToastUtils.show(context, StringRes.itemsRemoved);
            ThreadPools.getIoExecutor().execute(new DeleteRunnable(this));
        }
    }
}
